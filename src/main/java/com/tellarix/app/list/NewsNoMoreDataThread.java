package com.tellarix.app.list;

/**
 * Posts the same message 2 as NewsPageAppendedTask, but runs as its own Thread.
 */
class NewsNoMoreDataThread extends Thread {
	final NewsListFragment fragment;
	NewsNoMoreDataThread(NewsListFragment fragment) {this.fragment = fragment;}

	@Override
	public void run() {
		fragment.handler.sendEmptyMessage(2);
	}
}
