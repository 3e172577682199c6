/*
 * Handles the confirm button of a pay dialog that asks for a verification code along with the
 * transaction password. It checks the inputs in a fixed order and starts the payment through
 * PayActivity.doPay with type 1, using the dialog's address, remark, displayed amount and CNY
 * amount and the activity's current rate.
 */
package com.tellarix.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;

import java.util.regex.Pattern;

class GooglePayConfirmListener implements View.OnClickListener {
	final PayActivity activity;
	private final String address;
	private final String remark;
	private final TextView amountView;
	private final String rmbAmount;
	private final EditText codeInput;
	
	GooglePayConfirmListener(PayActivity payactivity, EditText googleInput, String payAddress,
			String payRemark, TextView amountTextView, String payRmbAmount) {
		activity = payactivity;
		codeInput = googleInput;
		address = payAddress;
		remark = payRemark;
		amountView = amountTextView;
		rmbAmount = payRmbAmount;
	}

	public void onClick(View view) {
		String rateStr = String.valueOf(activity.rate);
		String password = activity.passwordInput.getText().toString().trim();
		String googleCode = codeInput.getText().toString().trim();
		// Accepts 6 to 20 characters of any kind. A 5-character password does not call doPay and
		// starts WrongPasswordThread instead.
		boolean rightPwdPattern = Pattern.matches("^.{6,20}$", password);
		if (StringUtil.isNotEmpty(password)) {
			// A code shorter than six characters is refused before the password pattern is
			// checked. An empty code asks for input, and 1 to 5 characters report a wrong code.
			if (googleCode.length() < 6) {
				if (googleCode.length() == 0)
					Tools.showToast(activity.context, "请输入验证码", Tools.gravityCenter);
				else
					Tools.showToast(activity.context, "验证码错误", Tools.gravityCenter);
			} else if (!rightPwdPattern)
				new PayActivity.WrongPasswordThread(activity).start();
			else if (activity.paying)
				Tools.showToast(activity.context, "操作中，请稍候", Tools.gravityCenter);
			else
				activity.doPay(password, address, remark, googleCode, amountView
						.getText().toString(), rateStr, rmbAmount, 1, activity.anonymous);
		} else {
			Tools.showToast(activity.context, "请输入交易密码", Tools.gravityCenter);
		}
	}
}
