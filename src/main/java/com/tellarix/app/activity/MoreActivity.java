/*
 * Shows the signed-in user's account screen: name and contact details from a cached security-info
 * JSON, a head icon, and entries for password, gesture, security, pay settings, update check and
 * exit. When no cached result exists, it requests getSecurityInfo.action? through HttpsClient on a
 * worker thread, and the reply arrives in setResult. setResult caches a successful result in user
 * preferences and posts a message to the handler, which updates the views. manage_passwd and the
 * handler share openPasswdManageOnLoad, so a password-manage tap can wait for that request and
 * then open PasswdManageActivity.
 */
package com.tellarix.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.ManageApplication;
import com.tellarix.app.util.RemindDialog;
import com.tellarix.app.util.RemindDialog.RemindDialogButtonClickListener;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.RoundCornerImageView;
import com.google.gson.Gson;

@SuppressLint("HandlerLeak")
public class MoreActivity extends Activity implements HttpCallback {
	MoreActivity activity;
	/**
	 * False only while manage_passwd waits for a fetch; message 1 then opens PasswdManageActivity
	 * once and sets it back, and message 2 (the fetch failed) sets it back without opening.
	 */
	boolean openPasswdManageOnLoad = true;
	DataHelper dataHelper;
	/**
	 * serverMessage is the text the handler shows for message 2; securityResult is the JSON shown
	 * for message 1, read from or written to the security_result preference.
	 */
	String serverMessage, securityResult;
	private TextView realNameView, userNameView;
	/**
	 * Consumed in onRestart: when true it is cleared and the security info is requested again.
	 */
	public static boolean needSecurityCheck = false;
	private FrameLayout securityLayout, gestureLayout, securityExitLayout,
			paySettingLayout;
	private RoundCornerImageView headIcon;

	/**
	 * Built in a field initializer, so it is bound to the looper of the thread constructing the
	 * activity; the threads started in setResult post here so view changes happen on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!openPasswdManageOnLoad) {
					openPasswdManageOnLoad = true;
					Intent intent = new Intent();
					intent.setClass(activity, PasswdManageActivity.class);
					startActivity(intent);
				}
				showUserInfo(securityResult);
				break;

			case 2:
				openPasswdManageOnLoad = true;
				if (!NetState.isNetworkAvailable(activity)) {
					Tools.showToast(activity, R.string.checkNetIsConn);
				} else {
					// Messages containing that phrase get a plain toast; every other server
					// message is shown centered.
					if (serverMessage.contains("网络不给力")) {
						Tools.showToast(activity, serverMessage);
					} else {
						Tools.showToast(activity, serverMessage,
								Tools.gravityCenter);
					}
				}
				break;
			}
		}
	};

	/**
	 * Parses the JSON into a User and fills both views. Example: with empty real name, empty
	 * mobile and a set email, the login user's user name and the email are shown.
	 */
	final void showUserInfo(String result) {
		User loginUser = dataHelper.getLoginUser();
		User user = new Gson().fromJson(result, User.class);
		String realName = user.getRealName();
		if (StringUtil.isNotEmpty(realName)) {
			realNameView.setText(realName);
		} else {
			realNameView.setText(loginUser.getUserName());
		}
		String mobile = user.getMobile();
		String email = user.getEmail();
		if (StringUtil.isNotEmpty(mobile)) {
			userNameView.setText(mobile);
		} else if (StringUtil.isNotEmpty(email)) {
			userNameView.setText(email);
		} else {
			userNameView.setText("");
		}
	}

	public void initViews() {
		dataHelper = DataHelper.getInstance(activity);
		realNameView = (TextView) findViewById(R.id.tv_real_name);
		userNameView = (TextView) findViewById(R.id.tv_user_name);

		// An empty cache starts a background request whose success path shows the info through
		// message 1; a cached result is shown at once.
		securityResult = dataHelper.getUserPreferences().getString(
				"security_result", "");
		if (StringUtil.isEmpty(securityResult)) {
			new Thread(securityCheckTask).start();
		} else {
			showUserInfo(securityResult);
		}
		securityLayout = (FrameLayout) findViewById(R.id.fl_security);
		gestureLayout = (FrameLayout) findViewById(R.id.fl_gesture);
		securityExitLayout = (FrameLayout) findViewById(R.id.fl_security_exit);
		paySettingLayout = (FrameLayout) findViewById(R.id.fl_pay_setting);
		headIcon = (RoundCornerImageView) findViewById(R.id.iv_headicon);
		securityExitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
		gestureLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The isQQUser flag picks the screen: true goes straight to gesture setup, false
				// goes to password verification first.
				if (dataHelper.getUserPreferences().getBoolean("isQQUser",
						false)) {
					intent.setClass(activity, SetGesturePasswordActivity.class);
				} else {
					intent.setClass(activity, VerifyPasswordActivity.class);
				}
				activity.startActivity(intent);
			}
		});
		securityLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, SecurityActivity.class);
				activity.startActivity(intent);
			}
		});
		paySettingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, SmallPaySettingActivity.class);
				activity.startActivity(intent);
			}
		});
	}

	public void showExitDialog() {
		final RemindDialog dialog = new RemindDialog(activity, R.style.MyDialogStyle,
				"示例通温馨提示", "您确定要退出示例通吗？", "确定", "取消");
		dialog.setButtonClickListener(new RemindDialogButtonClickListener() {
			@Override
			public void onEnsure() {
				// need_new_login feeds the login-button check in
				// MainTabHostActivity.selectPriceTab; the process then ends via System.exit.
				dataHelper.getAppPreferences().edit()
						.putBoolean("need_new_login", true).commit();
				activity.finish();
				System.exit(0);
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void check_update(View view) {
		startActivity(new Intent(activity, VersionCheckActivity.class));
	}

	public void manage_passwd(View view) {
		securityResult = dataHelper.getUserPreferences().getString(
				"security_result", "");
		if (StringUtil.isEmpty(securityResult)) {
			// Marks that the request came from here, so message 1 opens PasswdManageActivity once
			// the result arrives.
			openPasswdManageOnLoad = false;
			new Thread(securityCheckTask).start();
		} else {
			startActivity(new Intent(activity, PasswdManageActivity.class));
		}
	}

	private Runnable securityCheckTask = new Runnable() {
		@Override
		public void run() {
			String queryString = dataHelper.buildSessionQuery();
			new HttpsClient("getSecurityInfo.action?",
					queryString, activity).start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(null);
		setContentView(R.layout.activity_more);
		initViews();
		ManageApplication.getInstance().addActivity(activity);
	}

	private long lastBackPressTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// lastBackPressTime starts at 0, so the first press always shows the toast. Example:
			// presses at t and t+1500 ms exit through exitApp, while presses 2500 ms apart just
			// show the toast again. The exiting press still falls through to super.onKeyDown.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Tools.showToast(activity, R.string.exitClickAgain,
						Tools.gravityCenter);
				lastBackPressTime = System.currentTimeMillis();
				return true;
			} else {
				ManageApplication.getInstance().exitApp();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (needSecurityCheck) {
			needSecurityCheck = false;
			new Thread(securityCheckTask).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so a changed stored icon appears on return; a null bitmap keeps
		// the current image.
		Bitmap headIconBitmap = Tools.loadUserIcon(
				dataHelper.getUserPreferences(), 1.0F);
		if (headIconBitmap != null) {
			headIcon.setImageBitmap(headIconBitmap);
		}
	}

	public void personal_set(View view) {
		startActivity(new Intent(activity, SetHeadiconActivity.class));
	}

	/**
	 * An empty result sends message 2 with the no-network text. Otherwise, return code 888, or any
	 * nonzero code for getSecurityInfo.action?, sends message 2 with the server's msg. Code 0
	 * caches the JSON and sends message 1, and results for other actions send nothing.
	 */
	@Override
	public void setResult(String result, String action) {
		if (StringUtil.isEmpty(result)) {
			serverMessage = getResources().getString(R.string.checkNetIsConn);
			handler.sendEmptyMessage(2);
			return;
		} else {
			User user = new Gson().fromJson(result, User.class);
			serverMessage = user.getMsg();
			if (user.getReturnCode() == 888) {
				new Thread() {
					@Override
					public void run() {
						handler.sendEmptyMessage(2);
					}
				}.start();
			} else {
				if (action.equals("getSecurityInfo.action?")) {
					if (user.getReturnCode() == 0) {
						// Cached before message 1 is sent, so later initViews and manage_passwd
						// calls skip the request.
						securityResult = result;
						dataHelper.getUserPreferences().edit()
								.putString("security_result", securityResult)
								.commit();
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

}
