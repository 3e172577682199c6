/*
 * Runnable that queues message 1 on the news handler after 600 ms, so it rebuilds the list from
 * cachedJson.
 */
package com.tellarix.app.list;

/**
 * 延迟显示第一页资讯数据
 */
class DelayedFirstPageTask implements Runnable {
	final NewsListFragment fragment;
	DelayedFirstPageTask(NewsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.handler.sendEmptyMessageDelayed(1, 600);
	}
}
