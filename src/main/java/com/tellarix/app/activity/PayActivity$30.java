package com.tellarix.app.activity;

class PayActivity$30 extends Thread {
	final PayActivity activity;
	
	PayActivity$30(PayActivity payactivity) {
		super();
		activity = payactivity;
	}

	public void run() {
		super.run();
		activity.handler.sendEmptyMessage(10);
	}
}
