/*
 * Handles the buttons of the dialog shown after too many wrong transaction passwords. The ensure
 * button logs the user out: it marks need_new_login, clears current_user_id, reloads DataHelper's
 * user id, opens LoginActivity and closes the pay screen. Cancel does nothing.
 */
package com.tellarix.app.activity;

import android.content.Intent;

import com.tellarix.app.R;
import com.tellarix.app.util.RemindDialog.RemindDialogButtonClickListener;

class PasswordLockListener implements RemindDialogButtonClickListener {
	final PayActivity activity;
	
	PasswordLockListener(PayActivity payactivity) {
		activity = payactivity;
	}

	@Override
	public void onEnsure() {
		activity.dataHelper.getAppPreferences().edit().putBoolean("need_new_login", true).commit();
		activity.dataHelper.getAppPreferences().edit().putString("current_user_id", "").commit();
		// Runs after both commits, so DataHelper picks up the cleared id.
		activity.dataHelper.loadCurrentUserId();
		Intent intent = new Intent();
		intent.setClass(activity.context, LoginActivity.class);
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onCancel() {
	}
}
