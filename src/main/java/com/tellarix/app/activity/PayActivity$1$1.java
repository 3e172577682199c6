package com.tellarix.app.activity;

class PayActivity$1$1 extends Thread {
	final PayActivity$1 handler;

	PayActivity$1$1(PayActivity$1 handler) {
    	super();
        this.handler = handler;
    }

    @Override
	public void run() {
		handler.activity.handler.sendEmptyMessage(3);
	}
}
