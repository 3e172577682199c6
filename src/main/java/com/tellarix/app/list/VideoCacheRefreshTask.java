/*
 * Runnable that queues message 1 on the video handler after 600 ms, once a fresh first page is
 * stored.
 */
package com.tellarix.app.list;

/**
 * 加载资讯缓存的任务
 */
class VideoCacheRefreshTask implements Runnable {
	final VideoListFragment fragment;
	VideoCacheRefreshTask(VideoListFragment fragment) {this.fragment = fragment;}
	
	@Override
	public void run() {
		fragment.handler.sendEmptyMessageDelayed(1, 600);
	}
	
}
