package com.tellarix.app.activity;

class PayActivity$4 extends Thread {
	final PayActivity activity;
	
	PayActivity$4(PayActivity payactivity) {
		super();
		activity = payactivity;
	}

	public void run() {
		activity.handler.sendEmptyMessage(5);
	}
}
