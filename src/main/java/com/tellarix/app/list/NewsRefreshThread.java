package com.tellarix.app.list;

class NewsRefreshThread extends Thread {
	final NewsListFragment w;

	NewsRefreshThread(NewsListFragment fragment) {
		w = fragment;
	}

	@Override
	public void run() {
		// Message 6 is posted after a 500 ms delay rather than at once.
		w.handler.sendEmptyMessageDelayed(6, 500);
	}
}
