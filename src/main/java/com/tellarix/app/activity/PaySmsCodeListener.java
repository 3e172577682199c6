/*
 * Fills PayActivity's code field from an incoming SMS, but only when the message holds the
 * expected fixed text and code marker.
 */
package com.tellarix.app.activity;

import com.tellarix.app.receiver.SMSReceiver.MessageListener;

class PaySmsCodeListener implements MessageListener {
	final PayActivity activity;
	
	PaySmsCodeListener(PayActivity payactivity) {
		activity = payactivity;
	}

	public void onReceived(String message) {
		if (message.contains("比特汇")) {
			String keyCode = "短信验证码是：";
			int index = message.indexOf(keyCode);
			// This check keeps the substring below, which ends at index + 14, in range.
			if (index < 0 || message.length() < index + 14)
				return;
			String msgCode = message.substring(index + 8, index + 14);
			// Only an all-digit slice is filled in, with the cursor placed after it.
			if (msgCode.matches("[0-9]+") && activity.msgCodeInput != null) {
				activity.msgCodeInput.setText(msgCode);
				activity.msgCodeInput.setSelection(msgCode.length());
			}
		}
	}
}
