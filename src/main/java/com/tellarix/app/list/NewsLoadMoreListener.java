/*
 * Loads the next news page when the last row comes into view, but only while no load is running
 * and more pages remain.
 */
package com.tellarix.app.list;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;

class NewsLoadMoreListener implements OnLastItemVisibleListener {
	final NewsListFragment fragment;
	NewsLoadMoreListener(NewsListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onLastItemVisible() {
		if (fragment.notLoading && fragment.hasMore) {
			fragment.loadMore(); // 从服务器加载数据显示到底部
		}
	}
}
