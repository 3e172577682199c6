/*
 * Sends an SMS code to the number in the "mobile" extra as soon as the screen opens. It counts 120
 * seconds down on the resend button and binds the number to the current user once a six-digit code
 * is submitted. Worker threads built from requestCodeTask and bindTask start HttpsClient requests,
 * and their answers come back through setResult. setResult only stores the server message and
 * posts a numbered message, so every view change happens in handler on the main thread. An SMS
 * receiver that exists between onStart and onStop can fill the code in by itself, and the idle
 * flag refuses a second bind while one is pending.
 */
package com.tellarix.app.activity;

import android.annotation.SuppressLint;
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
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.DefineLoadingDialog;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机绑定第二步（BindMobileCheckActivity 传入 "mobile"）：进入即向该手机发送短信验证码，120 秒倒计时，
 * 收到短信自动填入验证码，然后绑定；成功后返回安全验证界面。
 */
@SuppressLint("HandlerLeak")
public class BindMobileVerifyCodeActivity extends BaseActivity implements
		HttpCallback {
	BindMobileVerifyCodeActivity activity;
	private ActionBarUtil actionBar;
	DataHelper dataHelper;
	DefineLoadingDialog loadingDialog;
	private SMSReceiver smsReceiver;

	String mobile;
	TextView mobileText;
	EditText verifyCodeInput;
	ImageView clearCodeIcon;
	Button getCodeButton;
	Button bindButton;

	Timer timer;
	/**
	 * Seconds left on the resend button. startCountdown sets it to 120 and each what-1 message
	 * lowers it by one.
	 */
	int countdown;
	String verifyCode;
	/**
	 * The msg field of the last parsed reply, written in setResult and shown by handler case 2.
	 */
	String serverMessage;
	/**
	 * True while no bind request is outstanding. do_bind_mobile clears it, and setResult sets it
	 * back for any bindMobile reply, empty or not.
	 */
	private boolean idle = true;

	/**
	 * Message codes: 1 is a countdown tick, 2 shows the server message, 3 is bind success, 4 shows
	 * the loading dialog and 5 is a network failure.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 倒计时显示效果
				countdown--;
				getCodeButton.setText(countdown + "秒后重新获取");
				// At zero the timer is cancelled and nulled so the next startCountdown builds a
				// fresh Timer, and the button gets back its click, text and background.
				if (countdown <= 0) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					getCodeButton.setClickable(true);
					getCodeButton.setText("获取短信验证码");
					getCodeButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.getmsgcode_button_selector));
				}
				break;
			case 2:// 关闭加载框，弹出提示
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				if (!NetState.isNetworkAvailable(activity)) {
					Tools.showToast(activity, R.string.checkNetIsConn);
				} else if (StringUtil.isNotEmpty(serverMessage)) {
					// Messages with this text get a default toast, and all others are centred.
					if (serverMessage.contains("网络不给力")) {
						Tools.showToast(activity, serverMessage);
					} else {
						Tools.showToast(activity, serverMessage, Tools.gravityCenter);
					}
				}
				break;
			case 3:// 绑定成功，返回安全验证界面
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				Tools.showToast(activity, "手机绑定成功", Tools.gravityCenter);
				// The flag is set before finish, so it already holds when the screen underneath
				// resumes.
				MoreActivity.needSecurityCheck = true;
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case 4:// 显示加载框
				// Every what-4 creates a new dialog and replaces the reference. Cases 2, 3 and 5
				// cancel whichever dialog is current.
				loadingDialog = new DefineLoadingDialog(activity);
				loadingDialog.show();
				break;
			case 5:// 网络请求失败
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				Tools.showToast(activity, R.string.checkNetIsConn);
				break;
			}
		}
	};

	Runnable requestCodeTask = new Runnable() {
		@Override
		public void run() {
			// Runs on the thread started by startCountdown. The reply reaches setResult with
			// action "getMsgCode.action?".
			String param = dataHelper.buildUserMobileQuery(mobile);
			new HttpsClient("getMsgCode.action?", param, activity).start();
		}
	};

	Runnable bindTask = new Runnable() {
		@Override
		public void run() {
			// The dialog is requested through handler because this runs on a worker thread and
			// must not touch views.
			handler.sendEmptyMessage(4);
			// verifyCode was captured by do_bind_mobile on the main thread before this thread
			// started.
			String param = dataHelper.buildVerifyCodeQuery(
					dataHelper.getUserId(), mobile, verifyCode);
			new HttpsClient("bindMobile.action?", param, activity).start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile_verify_code);
		initViews();
		// A code is requested on entry, so the get-code button starts disabled and counting down.
		startCountdown();
	}

	private void initViews() {
		dataHelper = DataHelper.getInstance(activity);
		actionBar = new ActionBarUtil(activity);
		actionBar.initTitleBar("手机绑定");
		mobile = getIntent().getStringExtra("mobile");
		mobileText = (TextView) findViewById(R.id.tv_bind_mobile);
		verifyCodeInput = (EditText) findViewById(R.id.et_bind_code);
		clearCodeIcon = (ImageView) findViewById(R.id.iv_clear_bind_code);
		getCodeButton = (Button) findViewById(R.id.btn_get_bind_code);
		bindButton = (Button) findViewById(R.id.btn_bind_mobile);
		mobileText.setText(mobile);

		verifyCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String inputCode = verifyCodeInput.getText().toString();
				// Only exactly six characters enable binding. Five digits, or seven, leave the
				// button grey and unclickable.
				if (inputCode.length() == 6) {
					bindButton.setClickable(true);
					bindButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.orange_button_color_selector));
				} else {
					bindButton.setClickable(false);
					bindButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.unclickable_button_color_selector));
				}
				if (StringUtil.isEmpty(inputCode)) {
					clearCodeIcon.setVisibility(View.GONE);
				} else {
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
				// Starts a new 120-second count and a new code request. The button stays disabled
				// until handler re-enables it at zero.
				startCountdown();
				getCodeButton.setClickable(false);
				getCodeButton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.getmsgcode_button_unclickable));
			}
		});
		// Both buttons start disabled: the get-code button because onCreate begins a countdown,
		// the bind button until six characters are typed.
		getCodeButton.setClickable(false);
		bindButton.setClickable(false);
	}

	// 开始倒计时并请求验证码
	public void startCountdown() {
		countdown = 120;
		// The Timer runs as a daemon thread. It first fires after one second and then every
		// second, so the button shows 119 first and reaches 0 after 120 ticks.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 1000, 1000);
		new Thread(requestCodeTask).start();
	}

	public void do_bind_mobile(View v) {
		// The code is copied into a field here because bindTask reads verifyCode from its own
		// thread.
		verifyCode = verifyCodeInput.getText().toString();
		// The idle check comes before the network check, so a pending request always answers
		// "正在处理中" even when offline.
		if (idle) {
			if (NetState.isNetworkAvailable(activity)) {
				idle = false;
				new Thread(bindTask).start();
			} else {
				Tools.showToast(activity, R.string.checkNetIsConn);
			}
		} else {
			Tools.showToast(activity, "正在处理中，请稍候", Tools.gravityCenter);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		smsReceiver = new SMSReceiver();
		// 注册短信广播接收器
		IntentFilter intentFilter = new IntentFilter(
				SMSReceiver.SMS_RECEIVED_ACTION);
		// The highest priority lets this receiver see the SMS broadcast before receivers with
		// lower priority.
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(smsReceiver, intentFilter);
		// 从短信内容中取出验证码
		smsReceiver.setOnReceivedMessageListener(new MessageListener() {
			@Override
			public void onReceived(String message) {
				// Only messages that contain this marker text are parsed.
				if (message.contains("比特汇")) {
					int index = message.indexOf("短信验证码是：");
					// The code is read as six characters starting one character after the
					// seven-character marker ends, so it spans index+8 to index+14. For example, a
					// marker at 10 needs a message of at least 24 characters.
					if (index < 0 || message.length() < index + 14) {
						return;
					}
					String code = message.substring(index + 8, index + 14);
					verifyCodeInput.setText(code);
					verifyCodeInput.setSelection(code.length());
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStart registers a new receiver each time, so each one is unregistered in the matching
		// onStop.
		unregisterReceiver(smsReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the daemon timer so no tick messages are posted after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void setResult(String result, String action) {
		// An empty result counts as a network failure. idle is reset only for the bind action, so
		// a failed code request leaves a pending bind untouched.
		if (StringUtil.isEmpty(result)) {
			if (action.equals("bindMobile.action?")) {
				idle = true;
			}
			handler.sendEmptyMessage(5);
			return;
		}
		User user = new Gson().fromJson(result, User.class);
		serverMessage = user.getMsg();
		if (action.equals("getMsgCode.action?")) {
			// A successful code request posts nothing, and only a nonzero return code shows the
			// server message.
			if (user.getReturnCode() != 0) {
				handler.sendEmptyMessage(2);
			}
		} else if (action.equals("bindMobile.action?")) {
			idle = true;
			if (user.getReturnCode() == 0) {
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}
}
