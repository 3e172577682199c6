package com.tellarix.app.util;

import android.app.Activity;
import android.os.Bundle;

class QZoneShareUtil$1 implements Runnable {
	private final Activity activity;
	private final Bundle bundle;
	final QZoneShareUtil owner;

	QZoneShareUtil$1(QZoneShareUtil util, Activity activity, Bundle bundle)
	{
		this.owner = util;
		this.activity = activity;
		this.bundle = bundle;
	}

	@Override
	public void run()
	{
		// tencent and listener are read from the owner when the thread runs, not when it is built.
		this.owner.tencent.shareToQzone(this.activity, this.bundle, this.owner.listener);
	}
}
