/*
 * Keeps PayActivity's two BTC amount views in step with the CNY amount being typed. The amount is
 * divided by activity.rate and formatted to eight decimals before trailing zeros are removed.
 */
package com.tellarix.app.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;

class PayCnyInputWatcher implements TextWatcher {
	final PayActivity activity;

	PayCnyInputWatcher(PayActivity payactivity) {
		activity = payactivity;
	}

	public void onTextChanged(CharSequence text, int start, int before, int count) {
		String s = activity.cnyInput.getText().toString().trim();
		if (StringUtil.isNotEmpty(s) && !".".equals(s)) {
			double amount = Double.parseDouble(s);
			// Above 1,000,000 the last character is dropped. For example, "1000009" becomes
			// "100000". setText runs this watcher again, so the trimmed text is read back.
			if (amount > 1000000) {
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

	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
	}

	public void afterTextChanged(Editable editable) {
	}
}
