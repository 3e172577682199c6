package com.tellarix.app.list;

class NewsNoMoreDataTask implements Runnable {
	final NewsListFragment fragment;
	NewsNoMoreDataTask(NewsListFragment fragment) {this.fragment = fragment;}
	
	@Override
	public void run() {
		// Message 2 refreshes the adapter and shows the end label when hasMore is false.
		fragment.handler.sendEmptyMessage(2);
	}
}
