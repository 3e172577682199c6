/*
 * Shows a gesture-pattern unlock screen for one saved user and, on a match, makes that user
 * current and closes. initViews reads the user id from the launching intent, opens that user's
 * private preferences, and fills in the name and head icon from them; every later check and
 * counter uses the same preferences. Each completed pattern is hashed with MD5 and compared with
 * the stored hash, and failures are counted persistently under gesture_put_times. The fifth
 * consecutive failure resets the count, turns off the user's gesture flag and sends the user back
 * to the password login screen.
 */
package com.tellarix.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.MD5Utils;
import com.tellarix.app.util.ManageApplication;
import com.tellarix.app.util.RemindDialog;
import com.tellarix.app.util.RemindDialog.RemindDialogButtonClickListener;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.CircleImageView;
import com.tellarix.app.view.LocusPassWordView;
import com.tellarix.app.view.LocusPassWordView.OnCompleteListener;
import com.google.gson.Gson;

/**
 * 手势解锁登录界面
 */
public class GesturePasswordLoginActivity extends Activity{

	private ManageApplication manageApplication;
	LocusPassWordView passwordView;
	TextView userNameText;
	GesturePasswordLoginActivity activity;
	DataHelper dataHelper;
	
	private Button forgetPasswordButton;
	private Button changeUserButton;
	private CircleImageView headIcon;
	
	SharedPreferences preferences;
	String gesturePassword;
	/**
	 * Consecutive wrong patterns, loaded from and saved back to preferences so the count survives
	 * restarts.
	 */
	int errorTimes;
	String userId;
	private User user;
	/**
	 * Set by a background thread after 800 ms; until then onKeyDown swallows the back key.
	 */
	boolean backKeyEnabled = false;
	
	public void initViews(){
		dataHelper = DataHelper.getInstance(activity);
		
		userId=getIntent().getStringExtra("nearest_user_id");
		// The preferences file is named after the user id, so each user keeps a separate gesture
		// hash, error count and icon data.
		preferences = activity.getSharedPreferences(userId,Context.MODE_PRIVATE);
		String jsonString = preferences.getString("loginUserResult", "");
		Gson gson=new Gson();
		// Expects a user record saved under loginUserResult, since user is used directly below.
		user = gson.fromJson(jsonString, User.class);
		errorTimes = getErrorTimes();
		passwordView = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		forgetPasswordButton=(Button) findViewById(R.id.btn_forget_password);
		userNameText=(TextView) findViewById(R.id.tv_user_name);
		// The real name wins over the user name; if both are empty, the layout's default text
		// stays.
		if(StringUtil.isNotEmpty(user.getRealName()))
		{
			userNameText.setText(user.getRealName());
		}else if(StringUtil.isNotEmpty(user.getUserName()))
		{
			userNameText.setText(user.getUserName());
		}
		// Captured once so the touch listener can bring the name back after an error message has
		// replaced it.
		final String shownName=userNameText.getText().toString();
		changeUserButton=(Button) findViewById(R.id.btn_change_user);
		headIcon=(CircleImageView) findViewById(R.id.iv_headicon);
		//根据屏幕宽度确定压缩比例
		float compressProportion = 1.2f;
		int screenWidth = Tools.getScreenWidth(activity);
		// For example, a 720 px wide screen loads the icon at 0.7, and a 1080 px one at 1.2.
		if (screenWidth <= 1000) {
			compressProportion = 0.7f;
		}
		Bitmap bitmap = Tools.loadUserIcon(preferences,compressProportion);
		if(bitmap!=null){
			headIcon.setImageBitmap(bitmap);
		}
		
		/** 输入前 ，更改提示文字提示文字的前景色*/
		passwordView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				userNameText.setText(shownName);
				userNameText.setTextColor(Color.WHITE);
				// Returning false leaves the touch for the pattern view itself to handle.
				return false;
			}
		});
		
		/** 切换账号登录*/
		changeUserButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(GesturePasswordLoginActivity.this, LoginActivity.class);
				intent.setAction("change_user");
				startActivity(intent);
				// finish() removes this screen so back does not return to it.
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		/** 输入手势密码完成后的操作*/
		passwordView.setOnCompleteListener(new OnCompleteListener() {
			
			@Override
			public void onComplete(String password) {
				gesturePassword=password;
				String passwordMd5=MD5Utils.md5(gesturePassword);
				// Stored counts 0 to 3 allow another try; for example, the first failure stores 1
				// and shows 5 - 1 = 4 tries left, and the fourth shows 1.
				if(errorTimes<4){
					if(checkGesturePassword(passwordMd5)){
						//本次登录成功之后才加载用户数据，等于把用户设置为nearest
						dataHelper.getAppPreferences().edit().putString("current_user_id", userId).commit();
						dataHelper.loadCurrentUserId();
						// A success clears the stored failure count.
						saveErrorTimes(0);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}else{
						errorTimes++;
						saveErrorTimes(errorTimes);
						userNameText.setText(getResources().getString(R.string.passwordErrorTimes)+(5-errorTimes)+getResources().getString(R.string.times));
						userNameText.setTextColor(Color.RED);
						passwordView.clearPassword();
					}
				}else{
					// Reached with four stored failures, so this attempt is the fifth and last.
					if(checkGesturePassword(passwordMd5)){
						//本次登录成功之后才加载用户数据，等于把用户设置为nearest
						
						dataHelper.getAppPreferences().edit().putString("current_user_id", userId).commit();
						dataHelper.loadCurrentUserId();
						saveErrorTimes(0);
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}else{
						// The count restarts at zero and had_set_gesture is cleared, so gesture
						// login is switched off for this user.
						saveErrorTimes(0);
						passwordView.clearPassword();
						//手势错误5次后取消手势
						preferences.edit().putBoolean("had_set_gesture", false).commit();
						
						// Cancel is hidden here, leaving only the button that goes to
						// LoginActivity.
						showRemindDialog(getResources().getString(R.string.passwordFiveTimes),false);
						
					}
				}
				
			}
		});	
		
		forgetPasswordButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel stays visible here so the user can dismiss the dialog and keep trying
				// patterns.
				showRemindDialog(getResources().getString(R.string.forgetGestureAndLoginAgain),true);
			}
		});
		
		//800毫秒后才允许使用返回键
		new Thread(){
			public void run() {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				backKeyEnabled = true;
			}
		}.start();
		
	}
	
	/** 记录手势次数 */
	public void saveErrorTimes(int errorTimes) {
		preferences.edit().putInt("gesture_put_times", errorTimes)
				.commit();
	}
	
	
	public void showRemindDialog(String message,boolean cancelVisible){
		final RemindDialog dialog = new RemindDialog(activity,R.style.MyDialogStyle,"云杉温馨提示",message,"确定","取消");
		dialog.setButtonClickListener(new RemindDialogButtonClickListener() {
			
			@Override
			public void onEnsure() {
				// The ensure button always opens LoginActivity and closes this screen, for both
				// the forgotten-gesture and the five-failure case.
				Intent intent = new Intent(activity,LoginActivity.class);
				startActivity(intent);
             	finish();
             	
             	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setCancelButtonVisible(cancelVisible);
	}
	
	public boolean checkGesturePassword(String passwordMd5){
		// The argument must already be an MD5 hash; it is matched against the hash stored for this
		// user.
		return passwordMd5.equals(preferences.getString("gesture_password", ""));
	}
	
	/**获取历史错误手势次数*/
	public int getErrorTimes() {
		return preferences.getInt("gesture_put_times", 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before initViews, which uses activity as its Context.
		activity=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_login);
		initViews();
		manageApplication = ManageApplication.getInstance();
		manageApplication.addActivity(activity);
	}
	
	@Override
	protected void onDestroy() {
		manageApplication.removeActivity(this);
		manageApplication.setPauseTime(0);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!backKeyEnabled){
				// Back presses within the first 800 ms are consumed and do nothing.
				return true;
			}
			
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		
		// After finish(), the back key still reaches the default handler.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 在onPause()方法中记录当前的时间
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Records when this screen leaves the foreground; onDestroy sets the value back to 0.
		manageApplication.setPauseTime(System.currentTimeMillis());
	}

}
