package com.tellarix.app.activity;

class PayActivity$25$1 extends Thread {
	final PayActivity$25 listener;
	
	PayActivity$25$1(PayActivity$25 listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.activity.handler.sendEmptyMessage(15);
	}
}
