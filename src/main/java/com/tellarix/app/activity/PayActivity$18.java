package com.tellarix.app.activity;

class PayActivity$18 extends Thread {
	final PayActivity activity;
	
	PayActivity$18(PayActivity payactivity) {
		super();
		activity = payactivity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(12);
	}
}
