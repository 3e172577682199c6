/*
 * Handles taps on PayActivity's get-code button. Without a network it only shows a toast.
 * Otherwise it starts the activity's 120-second countdown and greys out the button.
 */
package com.tellarix.app.activity;

import android.view.View;

import com.tellarix.app.R;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.Tools;

class PayMsgCodeClickListener implements View.OnClickListener {
	final PayActivity activity;
	
	PayMsgCodeClickListener(PayActivity payactivity) {
		activity = payactivity;
	}

	public void onClick(View view) {
		if (!NetState.isNetworkAvailable(activity.context)) {
			Tools.showToast(activity.context, R.string.checkNetIsConn);
		} else {
			activity.msgCodeButton.setText("120秒后重新获取");
			activity.startMsgCodeCountdown();
			// The button stays unclickable until the countdown re-enables it, so a second code
			// cannot be requested meanwhile.
			activity.msgCodeButton.setClickable(false);
			activity.msgCodeButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.getmsgcode_button_unclickable));
		}
	}
}
