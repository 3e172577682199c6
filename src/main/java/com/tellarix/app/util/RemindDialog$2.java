package com.tellarix.app.util;

import android.view.View;

class RemindDialog$2 implements View.OnClickListener {
	final RemindDialog dialog;

	RemindDialog$2(RemindDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Forwards the ensure click; the listener must already be set.
		this.dialog.listener.onEnsure();
	}
}
