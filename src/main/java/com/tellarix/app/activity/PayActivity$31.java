package com.tellarix.app.activity;

class PayActivity$31 extends Thread {
	final PayActivity activity;
	
	PayActivity$31(PayActivity payactivity) {
		super();
		activity = payactivity;
	}

	public void run() {
		activity.handler.sendEmptyMessage(5);
	}
}
