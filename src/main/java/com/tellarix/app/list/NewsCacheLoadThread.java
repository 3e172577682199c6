/*
 * Posts message 1 to the fragment's handler from a background thread; NewsListFragment starts it
 * right after storing cached list JSON.
 */
package com.tellarix.app.list;

import android.os.Message;

/**
 * 缓存加载线程
 */
class NewsCacheLoadThread extends Thread {
	final NewsListFragment fragment;

	NewsCacheLoadThread(NewsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Message msg = fragment.handler.obtainMessage();
		msg.what = 1;
		msg.sendToTarget();
	}
}
