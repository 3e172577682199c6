package com.tellarix.app.activity;

class PayActivity$13 extends Thread {
	final PayActivity activity;
	
	PayActivity$13(PayActivity payactivity) {
		super();
		this.activity = payactivity;
	}

	public void run() {
		activity.handler.sendEmptyMessage(3);
	}
}
