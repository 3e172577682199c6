package com.tellarix.app.activity;

class PayActivity$15 extends Thread {
	final PayActivity activity;

	PayActivity$15(PayActivity payactivity) {
		super();
		activity = payactivity;
	}

	public void run() {
		activity.handler.sendEmptyMessage(6);
	}
}
