package com.tellarix.app.activity;

import android.view.View;

class PayActivity$12 implements android.view.View.OnClickListener {
	final PayActivity activity;

	PayActivity$12(PayActivity payactivity) {
		activity = payactivity;
	}

	public void onClick(View view) {
		activity.submitPay();
	}
}
