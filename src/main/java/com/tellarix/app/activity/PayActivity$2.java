package com.tellarix.app.activity;

import com.tellarix.app.net.HttpsClient;

class PayActivity$2 implements Runnable {
	final PayActivity activity;
	
	PayActivity$2(PayActivity payactivity) {
		activity = payactivity;
	}

	public void run() {
		String mobile = activity.phoneNumber;
		String params = activity.dataHelper.buildUserMobileQuery(mobile);
		HttpsClient httpsclient = new HttpsClient("getMsgCode.action?", params,activity.context);
		httpsclient.start();
	}
}
