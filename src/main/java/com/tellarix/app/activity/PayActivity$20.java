package com.tellarix.app.activity;

class PayActivity$20 extends Thread {
	final PayActivity activity;
	
	PayActivity$20(PayActivity payactivity) {
		super();
		activity = payactivity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(14);
	}
}
