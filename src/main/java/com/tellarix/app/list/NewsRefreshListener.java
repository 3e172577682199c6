/*
 * Pull-down listener for the news list; each pull calls the fragment's refresh, the same method
 * the handler's message 6 calls.
 */
package com.tellarix.app.list;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

class NewsRefreshListener implements OnRefreshListener<ListView> {
	final NewsListFragment fragment;
	NewsRefreshListener(NewsListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.refresh();
	}
}
