/*
 * Handles the confirm tap for a small password-free payment on PayActivity. If a payment is
 * already under way it only shows a toast. Otherwise it calls doPay with empty password and code,
 * the amount currently shown in amountView, the activity's rate as text, the RMB amount given at
 * construction, mode 2, and the anonymous flag.
 */
package com.tellarix.app.activity;

import android.view.View;
import android.widget.TextView;

import com.tellarix.app.util.Tools;

class SmallPayConfirmListener implements View.OnClickListener {
	final PayActivity activity;
	private final String address;
	private final String remark;
	private final TextView amountView;
	private final String rmbAmount;
	
	SmallPayConfirmListener(PayActivity payactivity, String payAddress, String payRemark, TextView amountTextView,
			String payRmbAmount) {
		activity = payactivity;
		address = payAddress;
		remark = payRemark;
		amountView = amountTextView;
		rmbAmount = payRmbAmount;
	}

	public void onClick(View view) {
		// Read on every click, so the rate PayActivity holds at that moment is the one sent.
		String rateStr = String.valueOf(activity.rate);
		String password = "";
		String code = "";
		if (activity.paying)
			Tools.showToast(activity.context, "正在操作中，请稍候", Tools.gravityCenter);
		else
			activity.doPay(password, address, remark, code, amountView
					.getText().toString(), rateStr, rmbAmount, 2, activity.anonymous);
	}
}
