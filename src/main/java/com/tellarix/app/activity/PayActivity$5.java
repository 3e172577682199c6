package com.tellarix.app.activity;

class PayActivity$5 extends Thread {
	final PayActivity activity;
	
	PayActivity$5(PayActivity payactivity) {
		super();
		activity = payactivity;
	}

	public void run() {
		super.run();
		try {
			Thread.sleep(1000L);
			activity.handler.sendEmptyMessage(8);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
