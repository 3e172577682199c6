package com.tellarix.app.activity;

import android.view.View;

class PayActivity$22 implements View.OnClickListener {
	final PayActivity activity;
	
	PayActivity$22(PayActivity payactivity) {
		activity = payactivity;
	}

	public void onClick(View view) {
		activity.dialog.dismiss();
	}
}
