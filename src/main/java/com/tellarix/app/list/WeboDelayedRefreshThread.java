package com.tellarix.app.list;

class WeboDelayedRefreshThread extends Thread {
	final WeboListFragment fragment;

	WeboDelayedRefreshThread(WeboListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Message 5 after 500 ms shows the pull-to-refresh header and requests the first page.
		fragment.handler.sendEmptyMessageDelayed(5, 500);
	}
}
