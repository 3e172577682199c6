/*
 * Collects and confirms a trade password as the last registration step, then submits the phone
 * number, login password and trade password to the server. Both inputs are watched, so the next
 * button is only clickable while both meet the 6-to-20 character rule. do_next4 then checks that
 * they match and differ from the login password before it starts registerTask on a worker thread.
 * Results come back through setResult, which turns them into handler codes: 3 shows the loading
 * dialog, 1 opens the success screen and 2 shows an error. The requestIdle flag blocks a second
 * submission until a response arrives.
 */
package com.tellarix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.ActionBarUtil.GoBackListener;
import com.tellarix.app.util.MD5Utils;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.DefineLoadingDialog;
import com.google.gson.Gson;

import java.util.regex.Pattern;

public class RegisterSetTradePasswordActivity extends BaseActivity implements HttpCallback{

	RegisterSetTradePasswordActivity activity;
	ActionBarUtil actionBar;
	EditText tradePwdInput;
	EditText confirmPwdInput;
	ImageView clearFirstIcon;
	ImageView clearSecondIcon;
	Button nextButton;
	DefineLoadingDialog loadingDialog;
	String tradePassword;
	/**
	 * Taken from the "password" extra; it is hashed and sent with the trade password, and compared
	 * against it so the two can't be equal.
	 */
	String loginPassword; //登录密码
	String phoneNum;
	/**
	 * Written by setResult and read in handler case 2 to choose the toast text.
	 */
	String message;//http请求返回的消息
	
	/**
	 * Cleared when a request starts in do_next4 and set again in setResult, for both empty and
	 * parsed responses to the registration action.
	 */
	private boolean requestIdle = true;
	/**
	 * Runs on the thread that created the activity, so the dialog and navigation work done here
	 * stays on the UI thread even when messages are posted from worker threads.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 注册成功
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				Intent intent = new Intent();
				intent.setClass(activity, RegisterSuccessActivity.class);
				intent.putExtra("newUserName", phoneNum);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case 2: //注册失败
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				// With no network the fixed resource text is shown instead of message; an empty
				// message with a working network shows nothing.
				if (!NetState.isNetworkAvailable(activity)) {
					Tools.showToast(activity, R.string.checkNetIsConn);
				}else if (StringUtil.isNotEmpty(message)){
					// Messages containing this phrase keep the default toast position; all other
					// server messages are centered.
					if (message.contains("网络不给力")) {
						Tools.showToast(activity, message);
					}else{
						Tools.showToast(activity, message, Tools.gravityCenter);
					}
				}
				break;

			case 3:
				loadingDialog = new DefineLoadingDialog(activity);
				loadingDialog.show();
				break;

			}

		}
	};
	
	Runnable registerTask = new Runnable() {
		
	
		@Override
		public void run() {
			// The loading dialog is created in handler case 3 rather than here because this
			// runnable runs off the UI thread.
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				}
			}.start();
			String passwordMD5 = MD5Utils.md5(loginPassword);
			String tradePassMd5 = MD5Utils.md5(tradePassword);
			// The signature is the MD5 of the phone, both hashes and a fixed suffix, joined by "&"
			// in the same order as the request parameters, e.g.
			// phone&md5(login)&md5(trade)&suffix.
			String signInfo = MD5Utils.md5(phoneNum+"&"+passwordMD5+"&"+tradePassMd5+"&"+"YOUR_SIGN_SALT");
			String params = "mobile="+phoneNum+"&passwd="+passwordMD5+"&trapasswd="+tradePassMd5+"&signInfo="+signInfo;
			// The action string passed here is the one setResult compares against, so both must
			// change together.
			new HttpsClient("reg.action?", params, activity).start();
			
			
		}
	}; 
	
	
	private void initViews(){
		activity = this;
		loginPassword = getIntent().getStringExtra("password");
		phoneNum = getIntent().getStringExtra("current_phone_num");
		actionBar = new ActionBarUtil(this);
		actionBar.initTitleBar("设置交易密码");
		
		tradePwdInput = (EditText) findViewById(R.id.et_tradeword_set1);
		confirmPwdInput = (EditText) findViewById(R.id.et_tradeword_set2);
		clearFirstIcon = (ImageView) findViewById(R.id.iv_clear_tradeword1);
		clearSecondIcon = (ImageView) findViewById(R.id.iv_clear_tradeword2);
		nextButton = (Button) findViewById(R.id.btn_next4);
		
		tradePwdInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String tradePwd1 = tradePwdInput.getText().toString();
				String tradePwd2 = confirmPwdInput.getText().toString();
				if (StringUtil.isEmpty(tradePwdInput.getText().toString())) {
					clearFirstIcon.setVisibility(View.GONE);
				}else {
					clearFirstIcon.setVisibility(View.VISIBLE);
				}
				// Both fields are rechecked on every change to either, so emptying one input
				// disables the button even if the other is valid.
				if (isValidPassword(tradePwd1) && isValidPassword(tradePwd2)) {
					nextButton.setClickable(true);
					nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_button_color_selector));
				}else {
					nextButton.setClickable(false);
					nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.unclickable_button_color_selector));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		confirmPwdInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String tradePwd1 = tradePwdInput.getText().toString();
				String tradePwd2 = confirmPwdInput.getText().toString();
				
				if (StringUtil.isEmpty(confirmPwdInput.getText().toString())) {
					clearSecondIcon.setVisibility(View.GONE);
				}else {
					clearSecondIcon.setVisibility(View.VISIBLE);
				}
				if (isValidPassword(tradePwd1) && isValidPassword(tradePwd2)) {
					nextButton.setClickable(true);
					nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_button_color_selector));
				}else {
					nextButton.setClickable(false);
					nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.unclickable_button_color_selector));
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		/**
		 * 点击此处清除按钮，清空输入内容
		 */
		clearFirstIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tradePwdInput.setText("");
			}
		});
		
		/**
		 * 点击此处清除按钮，清空输入内容
		 */
		clearSecondIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmPwdInput.setText("");
			}
		});
	}
			/************************************
			 * 检测输入交易密码是否合法
			 * 密码长度必须为6到20位
			 ************************************/
	public boolean isValidPassword(String password) {
		// Length is counted after trimming, so "  12345  " (five characters once trimmed) fails
		// and "123456" passes; any characters are allowed.
		return Pattern.matches("^.{6,20}$", password.trim());
	}
	
	public void do_next4(View v){

		String tradePwd1 = tradePwdInput.getText().toString();
		String tradePwd2 = confirmPwdInput.getText().toString();
			
		// If the first entry fails the length rule, nothing is shown and no request starts.
		if (isValidPassword(tradePwd1)) {
			// Compares the untrimmed text, so entries that differ only in surrounding spaces count
			// as different.
			if (!tradePwd1.equals(tradePwd2)) {
				Tools.showToast(activity, "两次密码输入不相同，请重新设置", Tools.gravityCenter);
			}else {
				tradePassword = tradePwd1;
				// Both values are compared as plain text before any hashing.
				if (loginPassword.equals(tradePassword)) {
					Tools.showToast(activity, "交易密码不能和登录密码相同", Tools.gravityCenter);
				}else {
					if (requestIdle) {
						requestIdle = false;
						new Thread(registerTask).start();
					}else {
						Tools.showToast(activity, "正在处理中，请稍候", Tools.gravityCenter);
					}
				}
				
			}
		}
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_set_tradeword);
		initViews();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Going back returns to the login-password step, passing only the phone number.
		actionBar.setGoBackListener(new GoBackListener() {
			
			@Override
			public void goBack(Activity activity) {
				Intent intent = new Intent();
				intent.setClass(activity, RegisterSetPasswordActivity.class);
				intent.putExtra("current_phone_num", phoneNum);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	@Override
	public void setResult(String result, String action) {
		Gson gson = new Gson();
		// An empty result is treated as a network failure and reported through code 2 with the
		// connection resource text.
		if (StringUtil.isEmpty(result)) { // 网络异常
			requestIdle = true;
			message = getResources().getString(R.string.checkNetIsConn);
			handler.sendEmptyMessage(2);
			return;
		}
		User user = gson.fromJson(result, User.class);
		message = user.getMsg();
		// Responses for any other action are parsed but otherwise ignored, and requestIdle stays
		// unchanged.
		if (action.equals("reg.action?")) {
			requestIdle = true;
			// A return code of 0 means success; any other code reports the server's message,
			// stored above, through code 2.
			if (user.getReturnCode()==0) {
				new Thread(){
		    		public void run() {
		    			Message msg = new Message();
		    			msg.what = 1;
		    			handler.sendMessage(msg);
		    		}
		    	}.start();
			}else {
				new Thread(){
		    		public void run() {
		    			Message msg = new Message();
		    			msg.what = 2;
		    			handler.sendMessage(msg);
		    		}
		    	}.start();
			}
		}
	
	}
}
