package com.tellarix.app.activity;

import android.view.View;
import android.widget.TextView;

import com.tellarix.app.util.Tools;

class PayActivity$23 implements View.OnClickListener {
	final PayActivity activity;
	private final String address;
	private final String remark;
	private final TextView amountView;
	private final String signInfo;
	
	PayActivity$23(PayActivity payactivity, String payAddress, String payRemark, TextView amountTextView,
			String paySignInfo) {
		activity = payactivity;
		address = payAddress;
		remark = payRemark;
		amountView = amountTextView;
		signInfo = paySignInfo;
	}

	public void onClick(View view) {
		String rateStr = (new StringBuilder(String.valueOf(activity.rate)))
				.toString();
		String password = "";
		String code = "";
		if (activity.paying)
			Tools.showToast(activity.context, "正在操作中，请稍候", Tools.gravityCenter);
		else
			activity.doPay(password, address, remark, code, amountView
					.getText().toString(), rateStr, signInfo, 2, activity.anonymous);
	}
}
