package com.tellarix.app.activity;

import android.view.View;

import com.tellarix.app.R;

class PayActivity$8 implements android.view.View.OnClickListener {
	final PayActivity activity;
	
	PayActivity$8(PayActivity payactivity) {
		activity = payactivity;
	}

	public void onClick(View view) {
		activity.btcInput.setText("");
		activity.cnyMode = true;
		activity.cnyButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_button_color));
		activity.btcButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_cnybtc_button_false));
		activity.cnyLayout.setVisibility(View.VISIBLE);
		activity.btcLayout.setVisibility(View.GONE);
	}
}
