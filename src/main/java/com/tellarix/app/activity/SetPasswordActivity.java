/*
 * Sets or changes a password. One watcher keeps submit disabled until every visible field holds 6
 * to 20 characters. do_set_password then checks that the two new entries match and that no request
 * is running, and starts submitTask on a new thread. submitTask posts message 3 to show the
 * loading dialog and sends the request. setResult turns the JSON reply into message 1, 2 or 4,
 * which close the page or report the problem. Subclasses override readHasSetPassword,
 * passwordName, action and buildQuery to reuse this flow for another password.
 */
package com.tellarix.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

import java.util.regex.Pattern;

/**
 * 修改/设置登录密码。PasswdManageActivity 传入 hasSetPassword：true 时输入原密码、新密码和确认密码，
 * false 时只输入新密码和确认密码（原密码以 "" 发送）。ModifyTradePasswordActivity 以同样的方式设置交易密码。
 */
@SuppressLint("HandlerLeak")
public class SetPasswordActivity extends BaseActivity implements HttpCallback {
	SetPasswordActivity activity;
	private ActionBarUtil actionBar;
	DataHelper dataHelper;
	DefineLoadingDialog loadingDialog;

	boolean hasSetPassword;
	LinearLayout oldPasswordLayout;
	EditText oldPasswordInput, password1Input, password2Input;
	ImageView clearOldIcon, clearPassword1Icon, clearPassword2Icon;
	Button submitButton;

	/**
	 * Copied from the inputs before the thread starts, so the request uses the values as they were
	 * at the tap.
	 */
	String oldPassword, newPassword;
	/**
	 * The server message from the latest reply; the handler's case 2 reads it.
	 */
	String message;
	/**
	 * False from submit until a reply arrives, which blocks a second request. setResult resets it
	 * for every reply, empty ones included.
	 */
	private boolean idle = true;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 成功
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				Tools.showToast(activity, passwordName()
						+ (hasSetPassword ? "修改成功" : "设置成功"), Tools.gravityCenter);
				// 安全信息已变，回到设置页时重新获取
				MoreActivity.needSecurityCheck = true;
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case 2: // 失败
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				// If the network is down at failure time, the network toast replaces the server
				// message.
				if (!NetState.isNetworkAvailable(activity)) {
					Tools.showToast(activity, R.string.checkNetIsConn);
					break;
				}
				if (StringUtil.isNotEmpty(message)) {
					// Messages containing the poor-network phrase use the default toast position;
					// all others are centred.
					if (message.contains("网络不给力")) {
						Tools.showToast(activity, message);
					} else {
						Tools.showToast(activity, message, Tools.gravityCenter);
					}
				}
				break;
			case 3: // 显示加载框
				loadingDialog = new DefineLoadingDialog(activity);
				loadingDialog.show();
				break;
			case 4: // 网络请求失败
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				Tools.showToast(activity, R.string.checkNetIsConn);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		initViews();
	}

	private void initViews() {
		dataHelper = DataHelper.getInstance(activity);
		// Read first because the title and the old-password row both depend on it.
		hasSetPassword = readHasSetPassword();
		actionBar = new ActionBarUtil(activity);
		actionBar.initTitleBar((hasSetPassword ? "修改" : "设置") + passwordName());

		oldPasswordLayout = (LinearLayout) findViewById(R.id.ll_old_password);
		oldPasswordInput = (EditText) findViewById(R.id.et_old_password);
		password1Input = (EditText) findViewById(R.id.et_new_password1);
		password2Input = (EditText) findViewById(R.id.et_new_password2);
		clearOldIcon = (ImageView) findViewById(R.id.iv_clear_old_password);
		clearPassword1Icon = (ImageView) findViewById(R.id.iv_clear_new_password1);
		clearPassword2Icon = (ImageView) findViewById(R.id.iv_clear_new_password2);
		submitButton = (Button) findViewById(R.id.btn_set_password);

		// With no existing password, the old-password row is hidden, and the watcher and submit
		// both ignore that field.
		if (!hasSetPassword) {
			oldPasswordLayout.setVisibility(View.GONE);
		}

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				showClearIcon(oldPasswordInput, clearOldIcon);
				showClearIcon(password1Input, clearPassword1Icon);
				showClearIcon(password2Input, clearPassword2Icon);
				// All three fields share this watcher, so any edit rechecks every field. It checks
				// length only; whether the new entries match is left to do_set_password.
				boolean oldValid = !hasSetPassword
						|| isValidPassword(oldPasswordInput.getText().toString());
				if (oldValid
						&& isValidPassword(password1Input.getText().toString())
						&& isValidPassword(password2Input.getText().toString())) {
					submitButton.setClickable(true);
					submitButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.orange_button_color_selector));
				} else {
					submitButton.setClickable(false);
					submitButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.unclickable_button_color_selector));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		oldPasswordInput.addTextChangedListener(watcher);
		password1Input.addTextChangedListener(watcher);
		password2Input.addTextChangedListener(watcher);

		setClearListener(clearOldIcon, oldPasswordInput);
		setClearListener(clearPassword1Icon, password1Input);
		setClearListener(clearPassword2Icon, password2Input);
		// 布局的 onClick 使按钮可点，输入有效后才可点
		submitButton.setClickable(false);
	}

	/** 是否已设置该密码：决定是否输入原密码 */
	protected boolean readHasSetPassword() {
		return getIntent().getBooleanExtra("hasSetPassword", false);
	}

	protected String passwordName() {
		return "登录密码";
	}

	protected String action() {
		return "modifyPassword.action?";
	}

	protected String buildQuery(String newPsw, String oldPsw) {
		return dataHelper.buildModifyPasswordQuery(dataHelper.getUserId(),
				newPsw, oldPsw);
	}

	private void showClearIcon(EditText input, ImageView icon) {
		if (StringUtil.isEmpty(input.getText().toString())) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setVisibility(View.VISIBLE);
		}
	}

	private void setClearListener(ImageView icon, final EditText input) {
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				input.setText("");
			}
		});
	}

	public boolean isValidPassword(String inputString) {
		// Length is counted after trimming, so " abcdef " passes with 6. do_set_password still
		// sends the text untrimmed.
		return Pattern.matches("^.{6,20}$", inputString.trim());
	}

	public void do_set_password(View view) {
		String old = hasSetPassword ? oldPasswordInput.getText().toString() : "";
		String password1 = password1Input.getText().toString();
		String password2 = password2Input.getText().toString();
		// An invalid old or new password returns here without a message; only a mismatch between
		// the two new entries is reported.
		if (hasSetPassword && !isValidPassword(old)) {
			return;
		}
		if (isValidPassword(password1)) {
			if (password1.equals(password2)) {
				if (!idle) {
					Tools.showToast(activity, "正在处理中，请稍候", Tools.gravityCenter);
				} else if (NetState.isNetworkAvailable(activity)) {
					idle = false;
					oldPassword = old;
					newPassword = password1;
					// The request runs off the main thread, so the loading dialog is shown through
					// the handler.
					new Thread(submitTask).start();
				} else {
					Tools.showToast(activity, R.string.checkNetIsConn);
				}
			} else {
				Tools.showToast(activity, "两次密码输入不相同，请重新设置",
						Tools.gravityCenter);
			}
		}
	}

	Runnable submitTask = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(3);
			new HttpsClient(action(), buildQuery(newPassword, oldPassword),
					activity).start();
		}
	};

	@Override
	public void setResult(String result, String action) {
		idle = true;
		// An empty result is treated as a network failure.
		if (StringUtil.isEmpty(result)) {
			handler.sendEmptyMessage(4);
			return;
		}
		User user = new Gson().fromJson(result, User.class);
		message = user.getMsg();
		// A reply for another action still updates message but posts nothing.
		if (action.equals(action())) {
			// Only returnCode 0 counts as success.
			if (user.getReturnCode() == 0) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}
}
