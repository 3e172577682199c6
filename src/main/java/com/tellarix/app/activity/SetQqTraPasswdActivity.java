/*
 * Collects a new trade password twice and submits it when both entries match. Two text watchers
 * keep the submit button enabled only while both fields hold 6 to 20 characters after trimming,
 * and each toggles its field's clear icon. do_set_trapasswd checks the entries, blocks double
 * submission with idle and runs submitTask on a background thread. HttpsClient reports to
 * setResult, which resets idle and sends handler code 1 for success, 2 for failure or 3 for the
 * loading dialog. On success the screen finishes, opening gesture setup first if no gesture
 * password has been recorded.
 */
package com.tellarix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetQqTraPasswdActivity extends BaseActivity implements
		HttpCallback {
	SetQqTraPasswdActivity activity;
	private ActionBarUtil actionBar;

	EditText passwordInput, confirmInput;
	ImageView clearButton1, clearButton2;

	Button submitButton;

	DataHelper dataHelper;

	DefineLoadingDialog loadingDialog;

	/**
	 * Passed from do_set_trapasswd to submitTask; it is only set after both entries match.
	 */
	String password;
	String message;

	/**
	 * False from the moment a submission starts until setResult runs, so taps while a request is
	 * in flight only show a toast.
	 */
	private boolean idle = true;

	private void initView() {

		dataHelper = DataHelper.getInstance(activity);

		// 设置交易密码
		actionBar = new ActionBarUtil(this);
		actionBar.initTitleBar("设置交易密码");

		passwordInput = (EditText) findViewById(R.id.et_trapasswd1);
		confirmInput = (EditText) findViewById(R.id.et_trapasswd2);
		clearButton1 = (ImageView) findViewById(R.id.iv_clear1);
		clearButton2 = (ImageView) findViewById(R.id.iv_clear2);
		submitButton = (Button) findViewById(R.id.btn_set_trapasswd);

		// Each watcher recomputes the button state from both fields, so editing either field
		// re-evaluates the pair; whether they match is checked only on submit.
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String password1 = passwordInput.getText().toString();
				String password2 = confirmInput.getText().toString();

				if (StringUtil.isEmpty(passwordInput.getText().toString())) {
					clearButton1.setVisibility(View.GONE);
				} else {
					clearButton1.setVisibility(View.VISIBLE);
				}

				// For example, "abc123" with "xyz" leaves the button disabled, while "abc123" with
				// "zzzzzz" enables it even though they differ.
				if (isValidPassword(password1) && isValidPassword(password2)) {

					// 设置提交按钮
					submitButton.setClickable(true);
					submitButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.orange_button_color_selector));

				} else {

					// 设置提交按钮
					submitButton.setClickable(false);
					submitButton
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.unclickable_button_color_selector));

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

		// Mirrors the first watcher but controls clearButton2.
		confirmInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String password1 = passwordInput.getText().toString();
				String password2 = confirmInput.getText().toString();

				if (StringUtil.isEmpty(confirmInput.getText().toString())) {
					clearButton2.setVisibility(View.GONE);
				} else {
					clearButton2.setVisibility(View.VISIBLE);
				}

				if (isValidPassword(password1) && isValidPassword(password2)) {

					// 设置提交按钮
					submitButton.setClickable(true);
					submitButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.orange_button_color_selector));

				} else {

					// 设置提交按钮
					submitButton.setClickable(false);
					submitButton
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.unclickable_button_color_selector));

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

		clearButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordInput.setText("");

			}
		});

		clearButton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmInput.setText("");

			}
		});
	}

	/**
	 * Accepts any characters, 6 to 20 of them, after leading and trailing whitespace is trimmed: "
	 * abcde " trims to 5 characters and fails. Callers always pass EditText text, so the argument
	 * is never null.
	 */
	public boolean isValidPassword(String userPassword) {
		// 密码格式校验
		Pattern pattern = Pattern.compile("^.{6,20}$");
		Matcher matcher = pattern.matcher(userPassword.trim());
		return matcher.matches();
	}

	/**
	 * Click handler for the submit button. An invalid first entry does nothing at all. The second
	 * entry is only compared for equality, which is enough because equal strings pass or fail
	 * validation together.
	 */
	public void do_set_trapasswd(View view) {

		String password1 = passwordInput.getText().toString();
		String password2 = confirmInput.getText().toString();

		if (isValidPassword(password1)) {

			if (password1.equals(password2)) { // 密码相符

				password = password1;

				if (!idle) {
					Tools.showToast(activity, "正在处理中，请稍候",
							Tools.gravityCenter);

				} else {

					idle = false;
					new Thread(submitTask).start();

				}

			} else {
				Tools.showToast(activity, "两次密码输入不同，请重新输入",
						Tools.gravityCenter);

			}

		}

	}

	/**
	 * Message codes are 1 for success, 2 for failure with message and 3 for showing the loading
	 * dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// On success, the had_set_gesture preference decides whether to simply finish or to
			// move on to SetGesturePasswordActivity.
			case 1: // 设置交易密码成功

				if (loadingDialog != null) {
					loadingDialog.cancel();
				}

				// 2、跳转到下一个页面，判断是否有设置手势密码
				if (dataHelper.getUserPreferences().getBoolean(
						"had_set_gesture", false)) { // 已经设置手势

					// 完毕
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);

				} else {

					// 加载到设置手势页面
					Intent intent = new Intent();
					intent.setClass(activity, SetGesturePasswordActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);

				}

				break;

			case 2: // 操作失败

				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				// No connection overrides the server message, as in the avatar screen's failure
				// case.
				if (!NetState.isNetworkAvailable(activity)) {
					Tools.showToast(activity, R.string.checkNetIsConn);
					return;
				}
				if (StringUtil.isNotEmpty(message)) {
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

			}
		}
	};

	/**
	 * Runs on its own thread. It posts code 3 for the dialog, builds the query with an empty old
	 * password and starts the request, whose reply comes to setResult.
	 */
	Runnable submitTask = new Runnable() {

		@Override
		public void run() {

			// 显示加载提示框
			handler.sendEmptyMessage(3);

			String userId = dataHelper.getUserId();
			String oldPassword = "";

			// 设置交易密码
			String queryString = dataHelper.buildChangeTradePasswordQuery(userId,
					password, oldPassword);

			new HttpsClient("setTranPassword.action?", queryString, activity)
					.start();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_qq_trapasswd);
		initView();
	}

	/**
	 * idle is reset on every reply, including empty ones, so the user can retry after any outcome.
	 */
	@Override
	public void setResult(String result, String action) {

		// 当返回为空时，网络异常
		if (StringUtil.isEmpty(result)) {
			idle = true;
			message = getResources().getString(R.string.checkNetIsConn);
			handler.sendEmptyMessage(2);
		} else {
			Gson gson = new Gson();
			User user = gson.fromJson(result, User.class);
			message = user.getMsg();
			idle = true; // 空闲

			// Replies for other actions are parsed but otherwise ignored.
			if (action.equals("setTranPassword.action?")) { // 设置交易密码

				if (user.getReturnCode() == 0) {
					new Thread() {
						@Override
						public void run() {
							handler.sendEmptyMessage(1);
						}
					}.start();
				} else {
					new Thread() {
						@Override
						public void run() {
							handler.sendEmptyMessage(2);
						}
					}.start();
				}

			}
		}

	}

}
