/*
 * Thread that queues message 4 on the video handler after 300 ms, used when a request fails while
 * json is empty.
 */
package com.tellarix.app.list;

class VideoNetworkErrorThread extends Thread {
	final VideoListFragment fragment;
	VideoNetworkErrorThread (VideoListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.handler.sendEmptyMessageDelayed(4, 300);
	}
}
