package com.tellarix.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;

import java.util.regex.Pattern;

class PayActivity$28 implements View.OnClickListener {
	final PayActivity activity;
	private final String address;
	private final String remark;
	private final TextView amountView;
	private final String signInfo;
	private final EditText codeInput;
	
	PayActivity$28(PayActivity payactivity, EditText edittext, String payAddress,
			String payRemark, TextView amountTextView, String paySignInfo) {
		activity = payactivity;
		codeInput = edittext;
		address = payAddress;
		remark = payRemark;
		amountView = amountTextView;
		signInfo = paySignInfo;
	}

	public void onClick(View view) {
		String rateStr = (new StringBuilder(String.valueOf(activity.rate)))
				.toString();
		String password = activity.passwordInput.getText().toString().trim();
		String googleCode = codeInput.getText().toString().trim();
		boolean rightPwdPattern = Pattern.matches("^.{6,20}$", password);
		if (StringUtil.isNotEmpty(password)) {
			if (googleCode.length() < 6) {
				if (googleCode.length() == 0)
					Tools.showToast(activity.context, "请输入验证码", Tools.gravityCenter);
				else
					Tools.showToast(activity.context, "验证码错误", Tools.gravityCenter);
			} else if (!rightPwdPattern)
				new PayActivity$28$1(this).start();
			else if (activity.paying)
				Tools.showToast(activity.context, "操作中，请稍候", Tools.gravityCenter);
			else
				activity.doPay(password, address, remark, googleCode, amountView
						.getText().toString(), rateStr, signInfo, 1, activity.anonymous);
		} else {
			Tools.showToast(activity.context, "请输入交易密码", Tools.gravityCenter);
		}
	}
}
