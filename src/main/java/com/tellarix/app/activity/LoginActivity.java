/*
 * Logs a user in with username and password, or through the QQ login SDK, and stores the result as
 * the current user. doLogin and doQQLogin validate, clear idle and start an HttpsClient request.
 * setResult parses the reply into User and posts to handler, which saves the login or shows the
 * error on the main thread. A QQ user without a transaction password is sent on to
 * SetQqTraPasswdActivity, and every other success just closes the screen.
 */
package com.tellarix.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 登录界面：用户名+登录密码登录，或QQ登录
 */
public class LoginActivity extends BaseActivity implements HttpCallback {

	LoginActivity activity;
	DataHelper dataHelper;
	private ActionBarUtil actionBar;
	EditText userNameInput, passwordInput;
	Button loginButton, qqLoginButton;
	TextView registerView;
	DefineLoadingDialog loadingDialog;
	Tencent tencent;

	/**
	 * Server message of the last reply, set to "" when the reply was empty.
	 */
	String message;
	/**
	 * Raw JSON of the successful login, saved as is into the user's preferences.
	 */
	String loginResult;
	User loginUser;
	/**
	 * Set in setResult from the action, so saveLoginUser and handler case 2 know which kind of
	 * login succeeded.
	 */
	boolean isQQLogin;
	/**
	 * False from the start of a request until setResult runs, whatever the outcome.
	 */
	private boolean idle = true;

	/**
	 * Message codes: 1 shows the loading dialog, 2 is login success and 3 is login failure.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 显示加载框
				loadingDialog = new DefineLoadingDialog(activity);
				loadingDialog.show();
				break;
			case 2: // 登录成功
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				saveLoginUser();
				// Any hasTransPwd other than "1", including null, counts as no transaction
				// password.
				if (isQQLogin && !"1".equals(loginUser.getHasTransPwd())) {
					// QQ用户还未设置交易密码
					Intent intent = new Intent();
					intent.setClass(activity, SetQqTraPasswdActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
				break;
			case 3: // 登录失败
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				// An empty message, which setResult sets for an empty reply, falls back to the
				// network toast.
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
		actionBar.initTitleBar("登录");

		userNameInput = (EditText) findViewById(R.id.et_user_name);
		passwordInput = (EditText) findViewById(R.id.et_login_password);
		loginButton = (Button) findViewById(R.id.btn_login);
		qqLoginButton = (Button) findViewById(R.id.btn_qq_login);
		registerView = (TextView) findViewById(R.id.tv_register);

		// The cursor is moved to the end of the prefilled name.
		userNameInput.setText(readUserName());
		userNameInput.setSelection(userNameInput.getText().length());

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		qqLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doQQLogin();
			}
		});
		registerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, RegisterActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	/**
	 * 注册成功后填入新用户名；切换账号时留空；其余情况填入最近登录的用户名
	 */
	private String readUserName() {
		Intent intent = getIntent();
		if ("newUserLogin".equals(intent.getAction())) {
			String newUserName = intent.getStringExtra("newUserName");
			return newUserName == null ? "" : newUserName;
		}
		// Switching accounts starts with an empty field.
		if ("change_user".equals(intent.getAction())) {
			return "";
		}
		// nearest_user_id names the SharedPreferences file that holds that user's saved login
		// JSON.
		String nearestUserId = dataHelper.getAppPreferences().getString(
				"nearest_user_id", "");
		if (StringUtil.isEmpty(nearestUserId)) {
			return "";
		}
		SharedPreferences preferences = getSharedPreferences(nearestUserId,
				Context.MODE_PRIVATE);
		String jsonString = preferences.getString("loginUserResult", "");
		// QQ users have no username to show, so nothing is filled in for them.
		if (preferences.getBoolean("isQQUser", false)
				|| StringUtil.isEmpty(jsonString)) {
			return "";
		}
		User user = new Gson().fromJson(jsonString, User.class);
		return user.getUserName() == null ? "" : user.getUserName();
	}

	void doLogin() {
		final String userName = userNameInput.getText().toString().trim();
		final String password = passwordInput.getText().toString();
		if (StringUtil.isEmpty(userName)) {
			Tools.showToast(activity, "请输入用户名", Tools.gravityCenter);
			return;
		}
		if (StringUtil.isEmpty(password)) {
			Tools.showToast(activity, "请输入登录密码", Tools.gravityCenter);
			return;
		}
		// Empty inputs are reported before a pending request, and a pending request before a
		// missing network.
		if (!idle) {
			Tools.showToast(activity, "正在处理中，请稍候", Tools.gravityCenter);
			return;
		}
		if (!NetState.isNetworkAvailable(activity)) {
			Tools.showToast(activity, R.string.checkNetIsConn);
			return;
		}
		// idle is cleared on the main thread before the worker starts, so a second tap is refused
		// at once.
		idle = false;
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

	void doQQLogin() {
		if (!idle) {
			Tools.showToast(activity, "正在处理中，请稍候", Tools.gravityCenter);
			return;
		}
		if (!NetState.isNetworkAvailable(activity)) {
			Tools.showToast(activity, R.string.checkNetIsConn);
			return;
		}
		if (tencent == null) {
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		}
		tencent.login(activity, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				final String openId = json.optString("openid");
				final String nickname = json.optString("nickname");
				// Without an openid nothing is sent and idle stays true.
				if (StringUtil.isEmpty(openId)) {
					return;
				}
				// idle is cleared only once the SDK has returned an openid. While the QQ screen is
				// open, a password login can still start.
				idle = false;
				new Thread() {
					@Override
					public void run() {
						handler.sendEmptyMessage(1);
						String queryString = dataHelper.buildNicknameQuery(
								openId, nickname);
						new HttpsClient("qqLogin.action?", queryString,
								activity).start();
					}
				}.start();
			}

			@Override
			public void onError(UiError error) {
				Tools.showToast(activity, "QQ登录失败", Tools.gravityCenter);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 把登录结果保存为当前用户
	 */
	void saveLoginUser() {
		String userId = loginUser.getUserId();
		// Each user's data lives in a preferences file named after the user id.
		SharedPreferences.Editor userEditor = getSharedPreferences(userId,
				Context.MODE_PRIVATE).edit();
		userEditor.putString("loginUserResult", loginResult);
		if (isQQLogin) {
			userEditor.putBoolean("isQQUser", true);
		}
		userEditor.commit();
		// current_user_id and nearest_user_id both point at the new user. loadCurrentUserId runs
		// after the commit so DataHelper reads the new id.
		dataHelper.getAppPreferences().edit()
				.putString("current_user_id", userId)
				.putString("nearest_user_id", userId)
				.putBoolean("need_new_login", false).commit();
		dataHelper.loadCurrentUserId();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	@Override
	public void setResult(String result, String action) {
		// idle is reset for every reply, success or failure, before anything is parsed.
		idle = true;
		if (StringUtil.isEmpty(result)) {
			message = "";
			handler.sendEmptyMessage(3);
			return;
		}
		User user = new Gson().fromJson(result, User.class);
		message = user.getMsg();
		if (user.getReturnCode() == 0) {
			loginResult = result;
			loginUser = user;
			// Only the action shows whether this reply came from a QQ login or a password login.
			isQQLogin = action.equals("qqLogin.action?");
			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(3);
		}
	}
}
