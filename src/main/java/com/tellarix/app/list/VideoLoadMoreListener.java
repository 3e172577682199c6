/*
 * Loads the next video page when the last row shows. notLoading turns true again on each setResult
 * reply, and hasMore clears on a short page or code 102.
 */
package com.tellarix.app.list;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;

class VideoLoadMoreListener implements OnLastItemVisibleListener {

	final VideoListFragment fragment;

	VideoLoadMoreListener (VideoListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLastItemVisible() {
		// Both flags block duplicate or needless requests.
		if (fragment.notLoading && fragment.hasMore) {
			fragment.loadNextPage(); // 从服务器加载数据显示到底部
		}
	}


}
