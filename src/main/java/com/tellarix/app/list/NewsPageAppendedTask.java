/*
 * Signals the news fragment's handler that a new page of items has been appended to the list.
 */
package com.tellarix.app.list;

class NewsPageAppendedTask implements Runnable {
	final NewsListFragment fragment;
	NewsPageAppendedTask(NewsListFragment fragment) {this.fragment = fragment;}
	
	@Override
	public void run() {
		// Message 2 refreshes the adapter and shows the end label when hasMore is false.
		fragment.handler.sendEmptyMessage(2);
	}
}
