/*
 * Asks the fragment's handler, from a background thread, to handle message 6 after 500 ms.
 */
package com.tellarix.app.list;

class NewsRefreshThread extends Thread {
	final NewsListFragment fragment;

	NewsRefreshThread(NewsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.handler.sendEmptyMessageDelayed(6, 500);
	}
}
