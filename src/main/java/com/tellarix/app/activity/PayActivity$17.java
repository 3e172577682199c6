package com.tellarix.app.activity;

class PayActivity$17 extends Thread {
	final PayActivity activity;

	PayActivity$17(PayActivity payactivity) {
		super();
		activity = payactivity;
	}

	public void run() {
		activity.handler.sendEmptyMessage(4);
	}
}
