/*
 * Runs at launch and decides which login screen to open. It reads the most recently used user id
 * from the global preferences and records the launch intent's action in the static pendingAction.
 * It then posts a message from a background thread, and the handler on the main thread opens the
 * gesture login when that user's own preferences show a gesture is set and "need_new_login" is not
 * set, and opens the password login otherwise. The activity always finishes itself after opening
 * the next screen.
 */
package com.tellarix.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tellarix.app.R;
import com.tellarix.app.util.AppSharedPreferencesUtils;
import com.tellarix.app.util.StringUtil;

/**
 * 根据最近登录的用户选择手势密码登录或普通登录
 */
public class SelectLoginActivity extends Activity {

	/**
	 * Static, so it outlives this activity and can be read by the screen opened next. It is
	 * written only for the three known actions, so any other launch keeps the earlier value.
	 */
	public static int pendingAction = 0; // 启动动作：0 无  1 doBuy  2 doSell  3 doLogin
	SelectLoginActivity activity;
	String nearestUserId;
	boolean hadGesture;
	SharedPreferences userPrefs, globalPrefs;

	Handler handler = new Handler(){
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// userPrefs exists here because message 1 is sent only after the non-empty user id
				// branch opens that user's preferences.
				hadGesture = userPrefs.getBoolean("had_set_gesture", false);
				Intent intent = new Intent();
				if (hadGesture && !globalPrefs.getBoolean("need_new_login", false)) {
					intent.setClass(activity, GesturePasswordLoginActivity.class);
					intent.putExtra("nearest_user_id", nearestUserId);
				} else {
					intent.setClass(activity, LoginActivity.class);
				}
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case 2:
				Intent intent2 = new Intent();
				intent2.setClass(activity, LoginActivity.class);
				startActivity(intent2);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		globalPrefs = AppSharedPreferencesUtils.getInstance().getPreferences(activity);
		nearestUserId = globalPrefs.getString("nearest_user_id", "");
		readLaunchAction();
		if (StringUtil.isNotEmpty(nearestUserId)) {
			// Each user has a private preferences file named by their user id, which holds that
			// user's gesture flag.
			userPrefs = activity.getSharedPreferences(nearestUserId, Context.MODE_PRIVATE);
			new Thread(){
				@Override public void run() {
					handler.sendEmptyMessage(1);
				}
			}.start();
		} else {
			new Thread(){
				@Override public void run() {
					handler.sendEmptyMessage(2);
				}
			}.start();
		}
		
	}

	private void readLaunchAction() {
		String action = getIntent().getAction();
		if ("doBuy".equals(action)) {
			pendingAction = 1;
		} else if ("doSell".equals(action)) {
			pendingAction = 2;
		} else if ("doLogin".equals(action)) {
			pendingAction = 3;
		}
	}
}
