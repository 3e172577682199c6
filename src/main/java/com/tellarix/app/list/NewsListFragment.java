/*
 * Shows a paged news list from the listNews.action? endpoint, with pull-to-refresh and a disk
 * cache of the first page. onCreateView wires the listeners, creates the handler, loads any cached
 * JSON through NewsCacheLoadThread and then starts a refresh that NewsRefreshThread posts after
 * 500 ms. Requests go to HttpsClient with this fragment as HttpCallback, and setResult updates
 * paging state and starts small threads or tasks that report to the handler. Fields such as
 * cachedJson, newsList, hasMore and notLoading are shared with those helper classes.
 */
package com.tellarix.app.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.adpater.NewsListAdapter;
import com.tellarix.app.entity.NewsList;
import com.tellarix.app.entity.NewsList.News;
import com.tellarix.app.entity.User;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.MD5Utils;
import com.tellarix.app.util.ObjectSaveUtil;
import com.tellarix.app.util.StringUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class NewsListFragment extends Fragment implements HttpCallback {
	View loadMoreView;
	/**
	 * Set to this in onCreate and used to reach the activity.
	 */
	NewsListFragment fragment;
	PullToRefreshListView pullListView;
	ListView listView;
	NewsListAdapter adapter;
	LinearLayout errorLayout;
	LinearLayout loadingLayout;

	Gson gson;
	private ObjectSaveUtil cacheUtil;

	/**
	 * hasMore turns false after a short page or code 102; notLoading is false while a loadMore
	 * request is pending.
	 */
	boolean hasMore = true, notLoading = true;
	/**
	 * nextIndex is the index sent by the next loadMore; type stays 1 and goes into both the
	 * request and its signature.
	 */
	private int nextIndex = 0, type = 1;
	int pageSize = 15;

	/**
	 * Later pages are appended here by setResult.
	 */
	ArrayList<News> newsList = new ArrayList<News>();

	/**
	 * First-page JSON from the cache or the latest index-0 reply; whether it is empty decides
	 * which failure thread runs.
	 */
	String cachedJson;
	String errorMsg;
	TextView loadMoreText;

	NewsHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		fragment = this;
		super.onCreate(savedInstanceState);
		gson = new Gson();
		cacheUtil = new ObjectSaveUtil(fragment.getActivity(), "cache_news_list_info");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_news, null);
		pullListView = (PullToRefreshListView) view.findViewById(R.id.listView_news);
		errorLayout = (LinearLayout) view.findViewById(R.id.ll_wrong);
		errorLayout.setVisibility(View.INVISIBLE);
		errorLayout.setOnClickListener(new NewsErrorRetryListener(this));
		loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
		pullListView.setOnRefreshListener(new NewsRefreshListener(this));
		pullListView.setOnLastItemVisibleListener(new NewsLoadMoreListener(this));
		listView = pullListView.getRefreshableView();
		listView.setOnItemClickListener(new NewsItemClickListener(this));
		loadMoreView = inflater
				.inflate(R.layout.layout_load_more, null);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.tv_again);
		loadMoreText.setOnClickListener(new NewsRetryClickListener(this));
		// The handler must exist before loadCache, because the cache thread posts to it at once.
		handler = new NewsHandler(fragment);
		loadCache();
		// The cached list is posted first and the network refresh follows 500 ms later.
		triggerRefresh();
		return view;
	}

	// 保存缓存信息
	private void saveCache(String json) {
		// Empty replies are never written, so an existing cache is kept.
		if (StringUtil.isNotEmpty(json)) {
			cacheUtil.save(json);
		}
	}

	// 读取缓存信息
	private boolean loadCache() {
		try {
			// If load() returns null, toString throws and the catch makes the method return false.
			String cached = cacheUtil.load().toString();
			if (StringUtil.isNotEmpty(cached)) {
				this.cachedJson = cached;
				new NewsCacheLoadThread(this).start();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// 获取最新资讯
	private void requestNews() {
		String userId = DataHelper.getInstance(fragment.getActivity()).getAppPreferences()
				.getString("current_user_id", "");
		// signInfo is the MD5 of the type, an ampersand and a fixed string.
		String signInfo = MD5Utils.md5(type + "&" + "YOUR_SIGN_SECRET");
		// index=0 with an empty maxId asks for the first page.
		String requestData = "pagesize=" + pageSize + "&index=0&maxId=&userId="
				+ userId + "&type=" + type+"&signInfo="+signInfo;
		new HttpsClient("listNews.action?", requestData, this)
				.start();
	}

	// 获取更多数据
	final void loadMore() {
		// notLoading stays false until setResult runs, which blocks a second load-more meanwhile.
		notLoading = false;
		String userId = DataHelper.getInstance(fragment.getActivity()).getAppPreferences()
				.getString("current_user_id", "");
		int index = nextIndex;
		String signInfo = MD5Utils.md5(type + "&" + "YOUR_SIGN_SECRET");
		String requestData = "pagesize=" + pageSize + "&index=" + index
				+ "&maxId=" + "&userId=" + userId + "&type=" + type
				+ "&signInfo=" + signInfo;
		new HttpsClient("listNews.action?", requestData, this)
				.start();
	}

	@Override
	public void setResult(String result, String action) {
		// Every reply, success or failure, reopens the load-more gate.
		errorMsg = "";
		notLoading = true;
		if (action.equals("listNews.action?")) {
			if (StringUtil.isEmpty(result)) result = "{\"returnCode\":-1}"; // no reply: the request failed
			// An empty reply becomes code -1 here: not 0 and not 102, so it reaches the
			// network-error or load-failed thread depending on cachedJson.
			NewsList list = gson.fromJson(result, NewsList.class);
			if (list.getReturnCode() == 0) {
				int index = list.getIndex();
				// Example: with pageSize 15, a first page sets nextIndex to 15 and replaces the
				// cache with this reply.
				if (index == 0) {
					hasMore = true;
					nextIndex = pageSize;
					cachedJson = result;
					saveCache(cachedJson);
					new Thread(new DelayedFirstPageTask(NewsListFragment.this)).start();
				} else {
					// Example: a reply for index 15 sets nextIndex to 30; if it holds 9 items,
					// fewer than 15, hasMore turns false.
					nextIndex = index + pageSize;
					NewsList news = gson.fromJson(result, NewsList.class);
					// A page without a list appends nothing and starts no thread.
					if (news.getList() != null) {
						if (news.getList().size() < pageSize) {
							hasMore = false;
						}

						for (int i = 0; i < news.getList().size(); i++) {
							News input = news.getList().get(i);
							newsList.add(input);
						}
						new Thread(new NewsPageAppendedTask(NewsListFragment.this)).start();
					}
				}
			} else {
				// The failed reply is parsed again as User to read its code and message.
				User user = gson.fromJson(result, User.class);
				if (user.getReturnCode() == 102) {
					hasMore = false;
					new NewsNoMoreDataThread(NewsListFragment.this).start();
				} else if (StringUtil.isEmpty(cachedJson)) {
					new NewsNetworkErrorThread(NewsListFragment.this).start();
				} else {
					errorMsg = user.getMsg();
					new NewsLoadFailedThread(NewsListFragment.this).start();
				}
			}
		}
	}
	public void refresh() {
		if (listView != null) {
			listView.setSelection(0);
		}
		// A manual refresh reopens paging before the first page is requested again.
		hasMore = true;
		requestNews();
	}
	
	public void refreshAdapter(){
		// Does nothing while no adapter has been set.
		if(adapter != null){
			adapter.refreshMap();
		}
	}

	public void triggerRefresh() {
		// Does nothing before onCreateView has created the handler.
		if (handler != null) {
			new NewsRefreshThread(NewsListFragment.this).start();
		}
	}
}
