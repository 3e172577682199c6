/*
 * Password-settings screen that reads the cached security result (a User object stored as JSON in
 * the user preferences) to choose where each button leads. The login-password button opens
 * SetPasswordActivity with a flag saying whether a password already exists; the trade-password
 * button opens the modify screen or, when no trade password is recorded, SecurityActivity. Each
 * navigation finishes this screen.
 */
package com.tellarix.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.Tools;
import com.google.gson.Gson;

@SuppressLint("HandlerLeak")
public class PasswdManageActivity extends BaseActivity {
	
	private PasswdManageActivity activity;
	private DataHelper dataHelper;
	private ActionBarUtil actionBar;
	private TextView setPasswdView;

	/**
	 * Reads the User JSON cached under "security_result". Any flag value other than 1, or no
	 * cached result, counts as not set.
	 */
	private boolean isLoginPasswordSet() {
		SharedPreferences userPref=dataHelper.getUserPreferences(); 
        String securityResult = userPref.getString("security_result", "");
        Gson gson = new Gson();    
        User securityInfo = gson.fromJson(securityResult, User.class);  
		return (securityInfo==null?0:securityInfo.getIsSetLoginPassword())==1;
	}

	public void initView() {
		// initView uses activity, so onCreate must assign it first.
		this.dataHelper = DataHelper.getInstance(activity);
		this.actionBar = new ActionBarUtil(activity);
		this.actionBar.initTitleBar("密码管理");
		this.setPasswdView = (TextView) this.findViewById(R.id.tv_set_passwd);
		
		// The label is changed only when no login password is set; otherwise the text from the
		// layout stays.
		if(!isLoginPasswordSet()){
			setPasswdView.setText("设置登录密码");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwd_manage);
		initView();
	}
	
	/**
	 * Re-reads the cached result on each tap instead of reusing the value from initView.
	 */
	public void change_passwd(View v){
		Intent intent = new Intent(activity, SetPasswordActivity.class);
		if(isLoginPasswordSet()){
			intent.putExtra("hasSetPassword", true);	
		}else{
			intent.putExtra("hasSetPassword", false);	
		}
		startActivity(intent);
		// Finishing here means going back from the next screen does not return to this one.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	// 交易密码设置
	public void change_trapasswd(View v) {
		// A missing entry yields an empty string, which Gson parses to null, so user below can be
		// null.
		SharedPreferences userPref=dataHelper.getUserPreferences(); 
        String securityResult=userPref.getString("security_result", ""); 
         
        Gson gson = new Gson();    
        User user = gson.fromJson(securityResult, User.class);
		String hasTransPwd=user==null?null:user.getHasTransPwd();		
		
		// Only "1" counts as having a trade password. Any other value, or none, sends the user to
		// SecurityActivity to set one first.
		if("1".equals(hasTransPwd)){		
			Intent intent = new Intent(activity, ModifyTradePasswordActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
			Tools.showToast(activity,"您还未设置交易密码，正前往安全验证界面设置", Tools.gravityCenter);
			Intent intent = new Intent(activity, SecurityActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);			
		}
	}
}
