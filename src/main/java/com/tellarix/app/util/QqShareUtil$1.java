package com.tellarix.app.util;

import android.app.Activity;
import android.os.Bundle;

class QqShareUtil$1 implements Runnable {
	private final Activity activity;
	private final Bundle bundle;
	final QqShareUtil owner;

	QqShareUtil$1(QqShareUtil util, Activity activity, Bundle bundle)
	{
		this.owner = util;
		this.activity = activity;
		this.bundle = bundle;
	}

	@Override
	public void run()
	{
		// qqShare and listener are read from the owner when the thread runs, not when it is built.
		this.owner.qqShare.shareToQQ(this.activity, this.bundle, this.owner.listener);
	}
}
