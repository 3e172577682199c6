package com.tellarix.app.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;

class PayActivity$10 implements TextWatcher {
	final PayActivity activity;

	PayActivity$10(PayActivity payactivity) {
		activity = payactivity;
	}

	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
		String s = activity.cnyInput.getText().toString().trim();
		if (StringUtil.isNotEmpty(s) && !".".equals(s)) {
			double d = Double.parseDouble(s);
			if (d > 1000000D) {
				Tools.showToast(activity.context, "输入金额过大", Tools.gravityCenter);
				s = s.substring(0, s.length() - 1);
				activity.cnyInput.setText(s);
				s = activity.cnyInput.getText().toString().trim();
			}
			activity.cnyInput.setSelection(s.length());
			activity.btcAmountView.setText(Tools.trimTrailingZeros(Tools.divideAndFormat8(s, activity.rate, activity.context)));
			activity.btcPayView.setText(Tools.trimTrailingZeros(Tools.divideAndFormat8(s, activity.rate, activity.context)));
		} else if (!".".equals(s)) {
			activity.btcAmountView.setText("0.0");
			activity.btcPayView.setText("0.0");
		}
	}

	public void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}

	public void afterTextChanged(Editable editable) {
	}
}
