/*
 * Common base for the app's activities. Each one registers with the ManageApplication singleton on
 * create and unregisters on destroy. The pause time is stored app-wide on pause. On resume, a gap
 * of more than ten minutes clears the current user id and opens MainTabHostActivity.
 */
package com.tellarix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tellarix.app.R;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.ManageApplication;

/**
 * 所有Activity的基类，需要加入的Activity直接继承本类
 * 
 */
public class BaseActivity extends Activity {
	private ManageApplication app;

	/**
	 * 处理Activity创建时的一些通用操作
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ManageApplication.getInstance();
		app.addActivity(this);
	}

	/**
	 * 处理Activity退出时的一些通用操作
	 */
	@Override
	protected void onDestroy() {
		app.removeActivity(this);
		// Resetting the shared pause time to 0 turns off the idle check until the next onPause.
		app.setPauseTime(0);
		super.onDestroy();
	}

	/**
	 * 处理手机上【返回】按钮按下的操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * 处理Activity进入后台时，记录时间
		 */
		app.setPauseTime(System.currentTimeMillis());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 处理Activity获取前台时，计算时间差，如果大于10分钟，则清空当前用户并跳转到MainTabHostActivity
		 */
		long interval = app.getPauseTime();
		long currentTime = System.currentTimeMillis();
		// 1000 * 60 * 10 is 600,000 ms. Resuming 11 minutes after a pause (660,000 ms) logs the
		// user out, exactly 10 minutes does not, and a stored 0 skips the check.
		if (interval != 0 && (currentTime - interval) > 1000 * 60 * 10) {
			// 清空当前用户ID
			SharedPreferences shared = DataHelper.getInstance(this).getAppPreferences();
			Editor editor = shared.edit();
			editor.putString("current_user_id", "");
			editor.commit();
			// Runs after commit, once the stored id is already empty.
			DataHelper.getInstance(this).loadCurrentUserId();

			// 跳转到MainTabHostActivity
			Intent intent = new Intent();
			intent.setClass(this, MainTabHostActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
