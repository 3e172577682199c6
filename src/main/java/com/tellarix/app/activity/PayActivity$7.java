package com.tellarix.app.activity;

import android.view.View;

class PayActivity$7 implements android.view.View.OnFocusChangeListener {
	final PayActivity activity;
	
	PayActivity$7(PayActivity payactivity) {
		activity = payactivity;
	}

	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			activity.scrollY = activity.addressInput.getBottom();
			activity.scrollView.scrollTo(0, activity.scrollY + 80);
		}
	}
}
