/*
 * Thread that sends message 2 to the video handler at once, after a 102 reply.
 */
package com.tellarix.app.list;

class VideoNoMoreDataThread extends Thread {
	final VideoListFragment fragment;
	VideoNoMoreDataThread (VideoListFragment fragment) {this.fragment = fragment;}

	@Override
	public void run() {
		fragment.handler.sendEmptyMessage(2);
	}
}
