/*
 * Thread that queues message 6 on the video handler after 500 ms; startRefreshing starts it.
 */
package com.tellarix.app.list;

class VideoRefreshDelayThread extends Thread {
	final VideoListFragment fragment;
	VideoRefreshDelayThread(VideoListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void run() {
		 fragment.handler.sendEmptyMessageDelayed(6, 500);
	}
}
