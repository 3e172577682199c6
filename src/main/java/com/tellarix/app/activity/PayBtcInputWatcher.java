/*
 * Keeps PayActivity's CNY amount and BTC-to-pay views in step with the BTC amount being typed,
 * converting with activity.rate and trimming trailing zeros.
 */
package com.tellarix.app.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;

class PayBtcInputWatcher implements TextWatcher {
	final PayActivity activity;

	PayBtcInputWatcher(PayActivity payactivity) {
		activity = payactivity;
	}

	public void onTextChanged(CharSequence text, int start, int before, int count) {
		String s = activity.btcInput.getText().toString().trim();
		if (StringUtil.isNotEmpty(s) && !".".equals(s)) {
			double amount = Double.parseDouble(s);
			// Above 1000 the last typed character is dropped. For example, "10005" becomes "1000".
			// setText runs this watcher again, so the text is read back before use.
			if (amount > 1000) {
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

	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
	}

	public void afterTextChanged(Editable editable) {
	}
}
