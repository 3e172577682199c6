/*
 * Button handler for the security reminder dialog on PayActivity. Confirming opens
 * SecurityActivity, dismisses the dialog and closes the payment page; cancelling does nothing
 * here.
 */
package com.tellarix.app.activity;

import android.content.Intent;

import com.tellarix.app.R;
import com.tellarix.app.util.RemindDialog;
import com.tellarix.app.util.RemindDialog.RemindDialogButtonClickListener;

class SecurityRemindListener implements RemindDialogButtonClickListener {
	final PayActivity activity;
	private final RemindDialog dialog;
	
	SecurityRemindListener(PayActivity payactivity, RemindDialog remindDialog) {
		activity = payactivity;
		dialog = remindDialog;
	}

	@Override
	public void onEnsure() {
		Intent intent = new Intent();
		intent.setClass(activity.context, SecurityActivity.class);
		activity.startActivity(intent);
		// The dialog is dismissed before the activity finishes, so it is not left attached to a
		// closing window.
		dialog.dismiss();
		activity.finish();
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	public void onCancel() {
	}
}
