package com.tellarix.app.activity;

class PayActivity$19 extends Thread {
	final PayActivity activity;

	PayActivity$19(PayActivity payactivity) {
		super();
		activity = payactivity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(13);
	}
}
