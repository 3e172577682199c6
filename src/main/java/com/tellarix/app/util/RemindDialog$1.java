package com.tellarix.app.util;

import android.view.View;

class RemindDialog$1 implements View.OnClickListener {
	final RemindDialog dialog;

	RemindDialog$1(RemindDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Forwards the cancel click; the listener must already be set.
		this.dialog.listener.onCancel();
	}
}
