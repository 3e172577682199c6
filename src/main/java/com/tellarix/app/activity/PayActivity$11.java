package com.tellarix.app.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;

class PayActivity$11 implements TextWatcher {
	final PayActivity activity;

	PayActivity$11(PayActivity payactivity) {
		activity = payactivity;
	}

	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
		String s = activity.btcInput.getText().toString().trim();
		if (StringUtil.isNotEmpty(s) && !".".equals(s)) {
			double d = Double.parseDouble(s);
			if (d > 1000D) {
				Tools.showToast(activity.context, "输入金额过大", Tools.gravityCenter);
				s = s.substring(0, s.length() - 1);
				activity.btcInput.setText(s);
				s = activity.btcInput.getText().toString().trim();
			}
			activity.cnyAmountView.setText(Tools.trimTrailingZeros(Tools.multiplyAndFormat2(s, activity.rate, activity.context)));
			activity.btcToPayView.setText(Tools.trimTrailingZeros(s));
			activity.btcInput.setSelection(s.length());
		} else if (!".".equals(s)) {
			activity.cnyAmountView.setText("0.0");
			activity.btcToPayView.setText("0.0");
		}
	}

	public void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}

	public void afterTextChanged(Editable editable) {
	}
}
