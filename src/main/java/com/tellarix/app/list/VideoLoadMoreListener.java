package com.tellarix.app.list;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;

class VideoLoadMoreListener implements OnLastItemVisibleListener {

	final VideoListFragment fragment;

	VideoLoadMoreListener (VideoListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLastItemVisible() {
		// Here loading true means idle; both flags block duplicate or needless requests.
		if (fragment.loading && fragment.hasMore) {
			fragment.loadNextPage(); // 从服务器加载数据显示到底部
		}
	}


}
