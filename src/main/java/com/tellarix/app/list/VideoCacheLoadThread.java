/*
 * Thread that sends message 1 to the video handler at once, with no delay, after a cached list was
 * read into json.
 */
package com.tellarix.app.list;

import android.os.Message;

/**
 * 加载资讯缓存的任务
 */
class VideoCacheLoadThread extends Thread {
	final VideoListFragment fragment;
	VideoCacheLoadThread(VideoListFragment fragment) {
		this.fragment = fragment; }
	
	@Override
	public void run() {
		Message msg = fragment.handler.obtainMessage();
		msg.what = 1;
		msg.sendToTarget();
	}
		
}
