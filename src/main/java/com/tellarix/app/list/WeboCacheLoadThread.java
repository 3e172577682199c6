package com.tellarix.app.list;

import android.os.Message;

/**
 * 缓存加载线程
 */
class WeboCacheLoadThread extends Thread {
	final WeboListFragment w;

	WeboCacheLoadThread(WeboListFragment fragment) {
		w = fragment;
	}

	@Override
	public void run() {
		// Message 1 makes the handler parse cachedJson and fill the list.
		Message msg = w.handler.obtainMessage();
		msg.what = 1;
		msg.sendToTarget();
	}
}
