package com.tellarix.app.activity;

class PayActivity$16 extends Thread {
	final PayActivity activity;

	PayActivity$16(PayActivity payactivity) {
		super();
		activity = payactivity;
	}

	public void run() {
		activity.handler.sendEmptyMessage(15);
	}

}
