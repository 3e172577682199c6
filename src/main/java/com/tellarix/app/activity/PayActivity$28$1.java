package com.tellarix.app.activity;

class PayActivity$28$1 extends Thread {
	final PayActivity$28 listener;
	
	PayActivity$28$1(PayActivity$28 listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.handler.sendEmptyMessage(15);
	}
}
