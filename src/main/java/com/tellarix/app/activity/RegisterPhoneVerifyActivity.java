/*
 * Runs the SMS-verification step of registration: it requests a code for the phone number passed
 * in, blocks new requests during a countdown, and checks the typed code with the server. Requests
 * run on background threads, and HttpsClient reports back through setResult with the action
 * string, which picks the handler message to send. The handler then shows toasts or the loading
 * dialog, or moves on to the password screen. Countdown ticks come from a Timer through
 * GetMsgTimerTask as message 1. An SMS receiver registered between onStart and onStop copies the
 * code from an incoming text into the input, and the idle flag keeps one code check in flight at a
 * time.
 */
package com.tellarix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.net.NetState;
import com.tellarix.app.receiver.SMSReceiver;
import com.tellarix.app.receiver.SMSReceiver.MessageListener;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.ActionBarUtil.GoBackListener;
import com.tellarix.app.util.MD5Utils;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.DefineLoadingDialog;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterPhoneVerifyActivity extends BaseActivity implements HttpCallback {
	private String tag = "RegisterPhoneVerifyActivity";
	RegisterPhoneVerifyActivity activity;
	String inputCode="";
	/**
	 * True when no code check is running. do_next2 clears it before starting a check, and
	 * setResult sets it again when the check's response or an empty result arrives.
	 */
	private boolean idle = true;
	private SMSReceiver smsReceiver;
	private TextView phoneNumText;
	String phoneNum;
	EditText verifyCodeInput;
	String verifyCode;
	ImageView clearCodeIcon;
	Button getCodeButton;
	Button nextButton;
	private ActionBarUtil actionBar;
	Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left before another code can be requested. startCountdown sets it to 120, and each
	 * message 1 lowers it by one.
	 */
	int countdown;
	/**
	 * Text from the last server response, or the connection text. setResult writes it before
	 * sending message 2, and the handler reads it when that message runs.
	 */
	String serverMessage;

	DefineLoadingDialog loadingDialog;
	/**
	 * Built as a field with the no-argument constructor, so it is bound to the thread that creates
	 * the activity and does all UI work posted from timer and network threads. Its what values are
	 * 1 for a countdown tick, 2 to hide the dialog and toast, 3 to go to the password screen and 4
	 * to show the loading dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 倒计时显示效果
				// Example: starting from 120, the first tick shows 119, and the 120th tick reaches
				// 0, stops the timer and makes the button usable again.
				countdown--;
				getCodeButton.setText(countdown + "秒后重新获取");
				if (countdown <= 0) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					getCodeButton.setClickable(true);
					getCodeButton.setText("获取短信验证码");
					getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.getmsgcode_button_selector));
				}
				break;
			case 2:// 关闭加载框，弹出提示
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				// When the device is offline, a generic connection toast replaces whatever
				// serverMessage holds.
				if (!NetState.isNetworkAvailable(activity)) {
					Tools.showToast(activity, R.string.checkNetIsConn);

				} else {
					if (StringUtil.isNotEmpty(serverMessage)) {
						// Messages containing this network phrase use the default toast position;
						// all others are centered.
						if(serverMessage.contains("网络不给力")){
							Tools.showToast(activity, serverMessage);
						}else{
							Tools.showToast(activity, serverMessage,Tools.gravityCenter);
						}
						
					}
				}
				break;
			case 3:
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				// Passes the verified phone number on under current_phone_num, the key
				// RegisterSetPasswordActivity reads, then finishes this screen.
				Intent setPasswordIntent=new Intent();
				setPasswordIntent.setClass(activity, RegisterSetPasswordActivity.class);
				setPasswordIntent.putExtra("current_phone_num", phoneNum);
				startActivity(setPasswordIntent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case 4:
				//显示加载进度条
				loadingDialog = new DefineLoadingDialog(activity);
				loadingDialog.show();
				break;
			}
		}
	};

	/**
	 * Requests a new SMS code. The sign is the MD5 of the phone number, an ampersand and a fixed
	 * key, so phone 13800000000 signs "13800000000&" followed by the key. The reply comes back
	 * through setResult with action getRegCode.action?.
	 */
	Runnable requestCodeTask = new Runnable() {

		@Override
		public void run() {
			String signString = phoneNum + "&" + "SIGN_KEY_PLACEHOLDER";
			String signInfo = MD5Utils.md5(signString);
			String param = "mobile=" + phoneNum + "&signInfo=" + signInfo;
			new HttpsClient("getRegCode.action?", param, activity).start();
		}

	};
	/**
	 * Posts message 4 to show the loading dialog, then sends the code check. The sign joins phone,
	 * code and the fixed key with ampersands in that order, for example "13800000000&123456&"
	 * followed by the key.
	 */
	Runnable checkCodeTask = new Runnable() {

		@Override
		public void run() {
			handler.sendEmptyMessage(4);
			String signString = phoneNum + "&" + verifyCode + "&"
					+ "SIGN_KEY_PLACEHOLDER";
			String signInfo = MD5Utils.md5(signString);
			String param = "mobile=" + phoneNum + "&msgCode=" + verifyCode
					+ "&signInfo=" + signInfo;
			new HttpsClient("checkCode.action?", param, activity).start();
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else so the handler, the runnables and the HttpsClient callbacks can
		// all use it.
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_verify_phone);
		initViews();
		// The screen opens with a code request already sent and the countdown already running.
		startCountdown();
	}

	private void initViews() {
		actionBar = new ActionBarUtil(this);
		actionBar.initTitleBar("短信验证");
		phoneNum = getIntent().getStringExtra("phoneNum");
		verifyCodeInput = (EditText) findViewById(R.id.et_verify_code);
		clearCodeIcon = (ImageView) findViewById(R.id.iv_clear_phone_code);
		nextButton = (Button) findViewById(R.id.btn_next2);
		getCodeButton = (Button) findViewById(R.id.btn_get_phone_code);
		phoneNumText = (TextView) findViewById(R.id.tv_current_phone_num);
		phoneNumText.setText(phoneNum);
		// Next is enabled only at exactly six characters; any other length greys it out and
		// disables it.
		verifyCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				inputCode = verifyCodeInput.getText().toString();
				if (inputCode.length() == 6) {
					nextButton.setClickable(true);
					nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_button_color_selector));
				} else {
					nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.unclickable_button_color_selector));
					nextButton.setClickable(false);
				}
				if(StringUtil.isEmpty(inputCode)){
			    	clearCodeIcon.setVisibility(View.GONE);
			    }else{
			    	clearCodeIcon.setVisibility(View.VISIBLE);
			    }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		clearCodeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyCodeInput.setText("");
			}
		});
		getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startCountdown();
				getCodeButton.setClickable(false);
				getCodeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.getmsgcode_button_unclickable));
				
			}
		});
		// setOnClickListener makes a view clickable, so disabling must come after it. The button
		// starts disabled because onCreate begins a countdown right after initViews, and message 1
		// re-enables it when the count reaches zero.
		getCodeButton.setClickable(false);

	}
	
	// 开始倒计时
		public void startCountdown() {
			// Each call makes a new daemon Timer that ticks every second after a one-second delay
			// and sends a fresh code request on a new thread. The button stays unclickable while a
			// count runs, so only one timer is active at a time.
			countdown = 120;
			timerTask = new GetMsgTimerTask(this);
			timer = new Timer(true);
			timer.schedule(timerTask, 1000, 1000);
			new Thread(requestCodeTask).start();
		}

	public void do_next2(View v){
		// Reads the field at click time so checkCodeTask sends what is typed now.
		verifyCode=verifyCodeInput.getText().toString();
		// A second tap while a check is pending only shows a please-wait toast.
		if(idle){
			if(NetState.isNetworkAvailable(activity)){
				idle=false;
				new Thread(checkCodeTask).start();
			}else{
				 Tools.showToast(activity, R.string.checkNetIsConn);
			}
			
		}else{
			Tools.showToast(activity, "正在处理中，请稍候",Tools.gravityCenter);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so no countdown messages are posted after the activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new receiver is made on every start and unregistered in onStop, so registration stays
		// paired with the visible lifetime.
		smsReceiver = new SMSReceiver();
		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter(
				SMSReceiver.SMS_RECEIVED_ACTION);
		// Uses the highest priority so this receiver is among the first to get the SMS broadcast.
		intentFilter.setPriority(Integer.MAX_VALUE);
		this.registerReceiver(smsReceiver, intentFilter);
		// 接收短信内容广播
		smsReceiver
				.setOnReceivedMessageListener(new MessageListener() {

					@Override
					public void onReceived(String message) {
						// Only texts containing the fixed phrase checked here are parsed.
						if (message.contains("比特汇")) {
							
							int index = message.indexOf("短信验证码是：");
							// Skips texts that lack the code marker or are too short to hold
							// characters up to offset 14 from it.
							if (index < 0 || message.length() < index + 14) {
								return;
							}
							
							// Takes six characters starting eight past where the marker begins: a
							// marker at index 10 gives substring(18, 24). Filling the field fires
							// the watcher, which enables next for a six-character code.
							String code = message.substring(index+8, index+14);
							verifyCodeInput.setText(code);
							// Puts the cursor after the filled-in code.
							verifyCodeInput.setSelection(code.length());
						}
					}
				});

		// Back in the title bar opens RegisterActivity explicitly and finishes this screen.
		actionBar.setGoBackListener(new GoBackListener() {

			@Override
			public void goBack(Activity activity) {
				Intent intent = new Intent();
				intent.setClass(activity,
						RegisterActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(smsReceiver);
	}



	@Override
	public void setResult(String result, String action) {
		// An empty result gets the connection text. idle is reset so the user can tap again, and
		// message 2 shows the text.
		if(StringUtil.isEmpty(result)){
			idle = true;
			serverMessage=getResources().getString(R.string.checkNetIsConn);
			// Handler messages are sent from short-lived threads, and the handler itself runs the
			// UI work.
			new Thread(){
				public void run() {
					handler.sendEmptyMessage(2);
				}
			}.start();
			return;
		}else{
			Gson gson = new Gson();
			// Both actions parse into User, where getMsg gives the text to show and a
			// getReturnCode of 0 means success.
			User user = gson.fromJson(result, User.class);
			serverMessage=user.getMsg();
			if(action.equals("getRegCode.action?")){
				// A successful code request shows nothing; only a failure surfaces the server
				// message.
				if(user.getReturnCode()!=0){
					new Thread(){
						public void run() {
							handler.sendEmptyMessage(2);
						}
					}.start();
				}
			}else if(action.equals("checkCode.action?")){
				// Any check response frees the screen for another try. Code 0 moves on to setting
				// a password; any other code shows the server message.
				idle = true;
				if(user.getReturnCode()==0){
					new Thread(){
						public void run() {
							handler.sendEmptyMessage(3);
						}
					}.start();
				}else{
					new Thread(){
						public void run() {
							handler.sendEmptyMessage(2);
						}
					}.start();
				}
			}
			
		}
		
	}
}
