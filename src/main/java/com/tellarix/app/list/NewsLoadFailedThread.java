/*
 * Thread that queues message 5, the retry state, on the news handler after 300 ms.
 */
package com.tellarix.app.list;

class NewsLoadFailedThread extends Thread {
	final NewsListFragment fragment;
	NewsLoadFailedThread(NewsListFragment fragment) {this.fragment = fragment;}

	@Override
	public void run() {
		fragment.handler.sendEmptyMessageDelayed(5, 300);
	}
}
