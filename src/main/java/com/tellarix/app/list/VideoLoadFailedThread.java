/*
 * Thread that queues message 5 on the video handler after 300 ms, once a request has failed.
 */
package com.tellarix.app.list;

class VideoLoadFailedThread extends Thread {
	final VideoListFragment fragment;
	VideoLoadFailedThread(VideoListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.handler.sendEmptyMessageDelayed(5, 300);
	}
}
