/*
 * Asks for the login password before the gesture password can be set. It sends the stored user
 * name and the typed password to login.action?, and returnCode 0 counts as a match. A match opens
 * SetGesturePasswordActivity and closes this screen; anything else shows a toast. The idle flag
 * blocks a second request until setResult runs, and setResult leaves message ready for the
 * handler.
 */
package com.tellarix.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.DefineLoadingDialog;
import com.google.gson.Gson;

/**
 * 设置手势密码前验证登录密码
 */
public class VerifyPasswordActivity extends BaseActivity implements
		HttpCallback {

	VerifyPasswordActivity activity;
	DataHelper dataHelper;
	private ActionBarUtil actionBar;
	EditText passwordInput;
	Button verifyButton;
	DefineLoadingDialog loadingDialog;
	String message;
	/**
	 * false from the moment a request starts until setResult runs, whatever the outcome.
	 */
	private boolean idle = true;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 显示加载框
				loadingDialog = new DefineLoadingDialog(activity);
				loadingDialog.show();
				break;
			case 2: // 验证通过，设置手势密码
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				Intent intent = new Intent();
				intent.setClass(activity, SetGesturePasswordActivity.class);
				startActivity(intent);
				// Finishing means Back from the gesture screen does not return here.
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case 3: // 验证失败
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				// An empty message comes from an empty reply (setResult clears it), so it shows
				// the network toast rather than an old text.
				if (!NetState.isNetworkAvailable(activity)
						|| StringUtil.isEmpty(message)) {
					Tools.showToast(activity, R.string.checkNetIsConn);
				} else if (message.contains("网络不给力")) {
					Tools.showToast(activity, message);
				} else {
					Tools.showToast(activity, message, Tools.gravityCenter);
				}
				break;
			}
		}
	};

	private void initViews() {
		dataHelper = DataHelper.getInstance(activity);
		actionBar = new ActionBarUtil(activity);
		actionBar.initTitleBar("验证登录密码");
		passwordInput = (EditText) findViewById(R.id.et_verify_password);
		verifyButton = (Button) findViewById(R.id.btn_verify_password);
		verifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doVerify();
			}
		});
	}

	void doVerify() {
		// Not trimmed, so leading and trailing spaces are sent as part of the password.
		final String password = passwordInput.getText().toString();
		if (StringUtil.isEmpty(password)) {
			Tools.showToast(activity, "请输入登录密码", Tools.gravityCenter);
			return;
		}
		if (!idle) {
			Tools.showToast(activity, "正在处理中，请稍候", Tools.gravityCenter);
			return;
		}
		if (!NetState.isNetworkAvailable(activity)) {
			Tools.showToast(activity, R.string.checkNetIsConn);
			return;
		}
		idle = false;
		// Only the password comes from the user. The user name is taken from the stored login
		// user.
		final String userName = dataHelper.getLoginUser().getUserName();
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
				String queryString = dataHelper.buildLoginQuery(userName,
						password);
				new HttpsClient("login.action?", queryString, activity).start();
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_password);
		initViews();
	}

	@Override
	public void setResult(String result, String action) {
		// Reset before anything else, so any reply, including a failure, allows another try.
		idle = true;
		if (StringUtil.isEmpty(result)) {
			message = "";
			handler.sendEmptyMessage(3);
			return;
		}
		User user = new Gson().fromJson(result, User.class);
		message = user.getMsg();
		if (user.getReturnCode() == 0) {
			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(3);
		}
	}
}
