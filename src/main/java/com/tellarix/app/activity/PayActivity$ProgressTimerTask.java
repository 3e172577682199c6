package com.tellarix.app.activity;

import java.util.TimerTask;

class PayActivity$ProgressTimerTask extends TimerTask {
	final PayActivity activity;
	
	PayActivity$ProgressTimerTask(PayActivity payactivity) {
		super();
		activity = payactivity;
	}

	public void run() {
		activity.handler.sendEmptyMessage(1);
	}
}
