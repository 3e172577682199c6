package com.tellarix.app.activity;

import java.util.TimerTask;

class PayActivity$GetMsgTimerTask extends TimerTask {
	final PayActivity activity;
	
	PayActivity$GetMsgTimerTask(PayActivity payactivity) {
		super();
		activity = payactivity;
	}

	public void run() {
		activity.handler.sendEmptyMessage(2);
	}
}
