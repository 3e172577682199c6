/*
 * Timer task that posts a what=1 message to the verify activity's handler on each tick, so
 * countdown UI work runs on the handler's thread.
 */
package com.tellarix.app.activity;

import android.os.Message;

import java.util.TimerTask;

class GetMsgTimerTask extends TimerTask {
	private final RegisterPhoneVerifyActivity activity;
	GetMsgTimerTask(RegisterPhoneVerifyActivity activity) {
        this.activity = activity;
    }
     
	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 1;
		activity.handler.sendMessage(msg);
	}
}
