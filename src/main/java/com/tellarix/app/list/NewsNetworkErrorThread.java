/*
 * Thread that queues message 4, which shows the error layout, on the news handler after 300 ms.
 */
package com.tellarix.app.list;

class NewsNetworkErrorThread extends Thread {
	final NewsListFragment fragment;
	NewsNetworkErrorThread(NewsListFragment fragment) {this.fragment = fragment;}

	@Override
	public void run() {
		fragment.handler.sendEmptyMessageDelayed(4, 300);
	}
}
