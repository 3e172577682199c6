/*
 * Applies the news list's UI changes for numbered messages posted by the helper threads and tasks,
 * on the looper of the thread that built this handler. The fragment is held weakly, so a delayed
 * message does nothing once the fragment has been collected. Every message first hides the loading
 * layout, the error layout and the footer text. Its case then shows what it needs: 1 rebuilds the
 * list from cached JSON, 2 the end-of-list text, 4 the error layout, 5 a clickable retry text, and
 * 6 a forced refresh.
 */
package com.tellarix.app.list;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tellarix.app.R;
import com.tellarix.app.adpater.NewsListAdapter;
import com.tellarix.app.entity.NewsList;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 处理页面刷新
 */
class NewsHandler extends Handler {
	WeakReference<NewsListFragment> fragmentRef;
	NewsHandler(NewsListFragment fragment) {
		fragmentRef = new WeakReference<NewsListFragment>(fragment); //避免内存泄漏
	}

	@Override
	public void handleMessage(Message msg) {
		final NewsListFragment fragment = fragmentRef.get();
		// 页面已被回收时不再处理延迟消息
		if (fragment == null)
			return;
		// 隐藏加载中、加载错误和底部提示
		if (fragment.loadingLayout != null && fragment.loadingLayout.getVisibility() == View.VISIBLE) {
			fragment.loadingLayout.setVisibility(View.INVISIBLE);
		}
		if (fragment.errorLayout != null  && fragment.errorLayout.getVisibility() == View.VISIBLE) {
			fragment.errorLayout.setVisibility(View.INVISIBLE);
		}
		if (fragment.loadMoreText != null && fragment.loadMoreText.getVisibility() == View.VISIBLE) {
			fragment.loadMoreText.setVisibility(View.GONE);
		}
		
		// A what value other than 1, 2, 4, 5 or 6 only gets the hiding above.
		switch (msg.what) { // 更新UI数据
		case 1: // 已重新刷到最新资讯就显示缓存的第一页资讯
			if (fragment.listView != null) {
				// The footer is removed first so it is never added twice. With pageSize 15, a page
				// of 12 items ends with no footer.
				fragment.listView.removeFooterView(fragment.loadMoreView); //移除底部加载更多“加载中”
				fragment.pullListView.onRefreshComplete();
				fragment.newsList = fragment.gson.fromJson(fragment.cachedJson, NewsList.class).getList();
				if (fragment.newsList == null)
					fragment.newsList = new ArrayList<NewsList.News>();
				if (fragment.newsList.size() >= fragment.pageSize) //满一页时才添加底部加载更多
					fragment.listView.addFooterView(fragment.loadMoreView);
				// The adapter is built on the first message 1 only; later ones hand it the new
				// list.
				if (fragment.adapter == null) {
					fragment.adapter = new NewsListAdapter(fragment.fragment.getActivity(), fragment.newsList);
					fragment.listView.setAdapter(fragment.adapter);
				}else{
					fragment.adapter.refreshAdapter(fragment.newsList);
				}
			}
			break;
		case 2: //没有更多数据
			// If hasMore is still true, the case only ends the refresh and redraws the adapter.
			if ((!fragment.hasMore)) {   //资讯已被全部加载时
				fragment.loadMoreText.setVisibility(View.VISIBLE);  //显示“没有更多数据了”
				fragment.loadMoreText.setText("没有更多数据了");
				fragment.loadMoreText.setClickable(false);
			}
			if(fragment.pullListView!=null){
				fragment.pullListView.onRefreshComplete();
			}
			if (fragment.adapter != null) { //重新调整数据
				fragment.adapter.refreshAdapter(fragment.newsList);
			}
			break;
		case 4: //网络不给力
			if(fragment.pullListView!=null){
				fragment.pullListView.onRefreshComplete();
			}
			// The toast appears only when no network is reported; the error layout is shown either
			// way.
			if(!NetState.isNetworkAvailable(fragment.fragment.getActivity())) {
				Tools.showToast(fragment.fragment.getActivity(), R.string.checkNetIsConn);
			}
			fragment.errorLayout.setVisibility(View.VISIBLE);
			break;
		case 5: // 处理加载更多数据失败
			if(!NetState.isNetworkAvailable(fragment.fragment.getActivity())) { // 1.网络不给力
				Tools.showToast(fragment.fragment.getActivity(), R.string.checkNetIsConn);
			} else if (StringUtil.isNotEmpty(fragment.errorMsg) && StringUtil.isEmpty(fragment.cachedJson)) {
				if (fragment.errorMsg.contains("网络不给力")) {
					Tools.showToast(fragment.fragment.getActivity(), fragment.errorMsg);
				} else {
					Tools.showToast(fragment.fragment.getActivity(), fragment.errorMsg, Tools.gravityCenter);
				}
			}
			fragment.pullListView.onRefreshComplete();
			fragment.loadMoreText.setVisibility(View.VISIBLE);
			fragment.loadMoreText.setText("加载失败，点击重试");
			fragment.loadMoreText.setClickable(true);
			// With hasMore false the last-item listener stops loading until the retry text is
			// tapped.
			fragment.hasMore = false;  
			break;
		case 6: // 自动下拉刷新
			fragment.pullListView.setRefreshing();
			fragment.refresh(); // PullToRefresh 2.1.1 only shows the header here: it calls no refresh listener
			break;
		}
	}
}
