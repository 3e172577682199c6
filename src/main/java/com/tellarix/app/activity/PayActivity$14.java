package com.tellarix.app.activity;

class PayActivity$14 extends Thread {
	final PayActivity activity;
	
	PayActivity$14(PayActivity payactivity) {
		super();
		activity = payactivity;
	}

	public void run() {
		activity.handler.sendEmptyMessage(4);
	}
}
