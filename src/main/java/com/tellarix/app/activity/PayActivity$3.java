package com.tellarix.app.activity;

import com.tellarix.app.net.HttpsClient;

class PayActivity$3 implements Runnable {
	final PayActivity activity;
	
	PayActivity$3(PayActivity payactivity) {
		activity = payactivity;
	}

	public void run() {
		activity.loadingPayInfo = true;
		String params = activity.dataHelper.buildSessionQuery();
		HttpsClient httpsclient = new HttpsClient("getPayInfo.action?", params,activity.context);
		httpsclient.start();
	}
}
