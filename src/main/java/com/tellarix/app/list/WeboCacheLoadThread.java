/*
 * Posts message 1 to WeboHandler from a background thread, so WeboHandler parses the fragment's
 * cachedJson and shows it as the list.
 */
package com.tellarix.app.list;

import android.os.Message;

/**
 * 缓存加载线程
 */
class WeboCacheLoadThread extends Thread {
	final WeboListFragment fragment;

	WeboCacheLoadThread(WeboListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Message msg = fragment.handler.obtainMessage();
		msg.what = 1;
		msg.sendToTarget();
	}
}
