package com.tellarix.app.activity;

class PayActivity$21 extends Thread {
	final PayActivity activity;
	
	PayActivity$21(PayActivity payactivity) {
		super();
		activity = payactivity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(4);
	}
}
