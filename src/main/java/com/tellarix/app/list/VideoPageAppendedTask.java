/*
 * The message is handled on the handler's own thread, whichever thread runs this task.
 */
package com.tellarix.app.list;

class VideoPageAppendedTask implements Runnable {
	final VideoListFragment fragment;
	VideoPageAppendedTask (VideoListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Message 2 is posted after each appended page, full or short.
		fragment.handler.sendEmptyMessage(2);
	}

}
