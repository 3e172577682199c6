package com.tellarix.app.list;

class WeboDelayedRefreshThread extends Thread {
	final WeboListFragment w;

	WeboDelayedRefreshThread(WeboListFragment fragment) {
		w = fragment;
	}

	@Override
	public void run() {
		// Message 5 after 500 ms shows the pull-to-refresh header and requests the first page.
		w.handler.sendEmptyMessageDelayed(5, 500);
	}
}
