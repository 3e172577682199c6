/*
 * Applies list results to VideoListFragment on the handler's thread and picks a case by message
 * number. Case 1 shows the first page parsed from the fragment's json, 2 refreshes the list and
 * may mark the end, 4 shows the error layout, 5 shows a clickable retry text and 6 starts a
 * refresh. Before any case it hides the loading layout, the error layout and the retry text, so
 * each message shows only what its case sets.
 */
package com.tellarix.app.list;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tellarix.app.R;
import com.tellarix.app.adpater.VideoListAdapter;
import com.tellarix.app.entity.NewsList;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class VideoListHandler extends Handler {
	WeakReference<VideoListFragment> fragmentRef;

	/**
	 * Leaves fragmentRef null, and handleMessage reads fragmentRef first, so message handling
	 * needs the one-argument constructor.
	 */
	VideoListHandler() {
	}

	VideoListHandler(VideoListFragment fragment) {
		fragmentRef = new WeakReference<VideoListFragment>(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		VideoListFragment fragment = fragmentRef.get();
		// 页面已被回收时不再处理延迟消息
		if (fragment == null)
			return;
		if (fragment.loadingLayout != null
				&& fragment.loadingLayout.getVisibility() == View.VISIBLE) {
			fragment.loadingLayout.setVisibility(View.INVISIBLE);
		}
		if (fragment.errorLayout != null
				&& fragment.errorLayout.getVisibility() == View.VISIBLE) {
			fragment.errorLayout.setVisibility(View.INVISIBLE);
		}
		if (fragment.retryView != null
				&& fragment.retryView.getVisibility() == View.VISIBLE) {
			fragment.retryView.setVisibility(View.GONE);
		}
		switch (msg.what) {
		case 1:// 第一页数据
			if (fragment.listView != null) {
				// Removing the footer first keeps a repeated first page from adding it twice.
				fragment.listView.removeFooterView(fragment.loadMoreView);
				fragment.refreshListView.onRefreshComplete();
				NewsList list = fragment.gson.fromJson(fragment.json,NewsList.class);
				fragment.newsList = list.getList();
				// A reply without a list becomes an empty list, so the size check and the adapter
				// get a non-null list.
				if (fragment.newsList == null)
					fragment.newsList = new ArrayList<NewsList.News>();
				// A first page of pageSize items or more adds the load-more footer; a shorter one
				// leaves it off.
				if (fragment.newsList.size() >= fragment.pageSize) {
					fragment.listView.addFooterView(fragment.loadMoreView);
				}
				if (fragment.adapter == null) {
					fragment.adapter = new VideoListAdapter(fragment.self.getActivity(),fragment.newsList);
					fragment.listView.setAdapter(fragment.adapter);
				} else {
					fragment.adapter.refreshAdapter(fragment.newsList);
				}
			}
			break;
		case 2://更多数据
			// With hasMore false the retry text becomes a non-clickable end marker.
			if (!fragment.hasMore) {
				fragment.retryView.setVisibility(View.VISIBLE);
				fragment.retryView.setText("没有更多数据了");
				fragment.retryView.setClickable(false);
			}
			if (fragment.refreshListView != null) {
				fragment.refreshListView.onRefreshComplete();
			}
			if (fragment.adapter != null) {
				fragment.adapter.refreshAdapter(fragment.newsList);
			}
			break;
		case 4:// 没有数据
			if (fragment.refreshListView != null) {
				fragment.refreshListView.onRefreshComplete();
			}
			if (!NetState.isNetworkAvailable(fragment.self.getActivity())) {
				Tools.showToast(fragment.self.getActivity(),
						R.string.checkNetIsConn);
			}
			fragment.errorLayout.setVisibility(View.VISIBLE);
			break;
		case 5:// 加载失败，点击重试
			if (!NetState.isNetworkAvailable(fragment.self.getActivity())) {
				Tools.showToast(fragment.self.getActivity(),
						R.string.checkNetIsConn);
			} else {
				// The server message is toasted only when no json has been shown; one containing
				// 网络不给力 uses the default toast, others are centred.
				if (StringUtil.isNotEmpty(fragment.errorMessage)
						&& StringUtil.isEmpty(fragment.json)) {
					if (fragment.errorMessage.contains("网络不给力")) {
						Tools.showToast(fragment.self.getActivity(),
								fragment.errorMessage);
					} else {
						Tools.showToast(fragment.self.getActivity(),
								fragment.errorMessage, Tools.gravityCenter);
					}
				}
			}
			fragment.refreshListView.onRefreshComplete();
			fragment.retryView.setVisibility(View.VISIBLE);
			fragment.retryView.setText("加载失败，点击重试");
			fragment.retryView.setClickable(true);
			// A failure ends paging.
			fragment.hasMore = false;
			break;
		case 6:// 触发下拉刷新
			fragment.refreshListView.setRefreshing();
			fragment.refresh(); // PullToRefresh 2.1.1 only shows the header here: it calls no refresh listener
			break;

		default:
			break;
		}
	}

}
