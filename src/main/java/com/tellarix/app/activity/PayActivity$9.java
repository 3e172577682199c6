package com.tellarix.app.activity;

import android.view.View;

import com.tellarix.app.R;

class PayActivity$9 implements android.view.View.OnClickListener {
	final PayActivity activity;
	
	PayActivity$9(PayActivity payactivity) {
		activity = payactivity;
	}

	public void onClick(View view) {
		activity.cnyInput.setText("");
		activity.btcInput.setFocusable(true);
		activity.btcInput.requestFocus();
		activity.cnyMode = false;
		activity.cnyButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_cnybtc_button_false));
		activity.btcButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_button_color));
		activity.cnyLayout.setVisibility(View.GONE);
		activity.btcLayout.setVisibility(View.VISIBLE);
	}
}
