/*
 * Pull-down listener for the video list. Each pull calls refresh, which scrolls to the top, sets
 * hasMore and requests page one at index 0.
 */
package com.tellarix.app.list;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

class VideoRefreshListener implements OnRefreshListener<ListView> {
	final VideoListFragment fragment;
	VideoRefreshListener(VideoListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.refresh();
	}
}
