/*
 * Shows a paged list from the newsflash.action? endpoint, with pull-to-refresh and a disk cache of
 * the first page. onCreateView wires the listeners, creates WeboHandler and loads the cached JSON,
 * whose thread then asks the handler to display it. Requests go to HttpsClient with this fragment
 * as HttpCallback, and setResult updates paging state and starts small threads that post numbered
 * messages to WeboHandler. Shared fields such as cachedJson, weboList, hasMore, notLoading and
 * lastId are read and written by both the fragment and the handler.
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
import com.tellarix.app.adpater.WeboListAdapter;
import com.tellarix.app.entity.User;
import com.tellarix.app.entity.WeboList;
import com.tellarix.app.entity.WeboList.Webo;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.MD5Utils;
import com.tellarix.app.util.ObjectSaveUtil;
import com.tellarix.app.util.StringUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 微博快讯界面
 */
public class WeboListFragment extends Fragment implements HttpCallback {
	View loadMoreView;
	/**
	 * Set to this in onCreate and used to reach the activity.
	 */
	WeboListFragment fragment;
	PullToRefreshListView pullListView;
	ListView listView;
	WeboListAdapter adapter;
	LinearLayout errorLayout;
	LinearLayout loadingLayout;

	Gson gson;
	private ObjectSaveUtil cacheUtil;

	/**
	 * hasMore turns false after a short page, code 102 or a failed load; notLoading is false while
	 * a loadMore request is pending.
	 */
	boolean hasMore = true, notLoading = true;
	/**
	 * Set to pageSize after a first page and to index + pageSize after each later page.
	 */
	private int nextIndex = 0;
	int pageSize = 20;

	ArrayList<Webo> weboList = new ArrayList<Webo>();

	/**
	 * First-page JSON from the cache or the latest index-0 reply; whether it is empty decides how
	 * failures are shown.
	 */
	String cachedJson;
	String errorMsg;
	/**
	 * Id of the first item of the shown first page, set by WeboHandler and sent as maxId.
	 */
	String lastId;
	TextView loadMoreText;

	WeboHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		fragment = this;
		super.onCreate(savedInstanceState);
		gson = new Gson();
		cacheUtil = new ObjectSaveUtil(fragment.getActivity(), "cache_webo_list_info");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_webos, null);
		pullListView = (PullToRefreshListView) view.findViewById(R.id.listView_webos);
		errorLayout = (LinearLayout) view.findViewById(R.id.ll_wrong);
		errorLayout.setVisibility(View.INVISIBLE);
		errorLayout.setOnClickListener(new WeboErrorRetryListener(this));
		loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
		pullListView.setOnRefreshListener(new WeboRefreshListener(this));
		pullListView.setOnLastItemVisibleListener(new WeboLastItemListener(this));
		listView = pullListView.getRefreshableView();
		listView.setOnItemClickListener(new WeboItemClickListener(this));
		loadMoreView = inflater
				.inflate(R.layout.layout_load_more, null);
		loadMoreText = (TextView) loadMoreView.findViewById(R.id.tv_again);
		loadMoreText.setOnClickListener(new WeboRetryClickListener(this));
		// The handler must exist before loadCache, because the cache thread posts to it at once.
		handler = new WeboHandler(fragment);
		//获取缓存信息
		loadCache();
		// No network request starts here; one starts on a pull gesture or through triggerRefresh.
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
			// A non-String result throws ClassCastException, which the catch turns into false.
			String cached = (String) cacheUtil.load();
			if (StringUtil.isNotEmpty(cached)) {
				this.cachedJson = cached;
				new WeboCacheLoadThread(this).start();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	// 获取最新资讯
	private void requestWebos() {
		String userId = DataHelper.getInstance(fragment.getActivity()).getAppPreferences()
				.getString("current_user_id", "");
		// signInfo is the MD5 of the user id, an ampersand and a fixed string.
		String signInfo = MD5Utils.md5(userId + "&" + "YOUR_SIGN_SECRET");
		// index=0 with an empty maxId asks for the first page.
		String requestData = "pagesize=" + pageSize + "&index=0&maxId=&userId="
				+ userId + "&signInfo="+signInfo;
		new HttpsClient("newsflash.action?", requestData, this)
				.start();
	}

	// 获取更多数据
	final void loadMore() {
		// notLoading stays false until setResult runs, so WeboLastItemListener sends no second
		// request meanwhile.
		notLoading = false;
		int index = nextIndex;
		String userId = DataHelper.getInstance(fragment.getActivity()).getAppPreferences()
				.getString("current_user_id", "");
		String signInfo = MD5Utils.md5(userId + "&" + "YOUR_SIGN_SECRET");
		String requestData = "pagesize=" + pageSize + "&index=" + index + "&maxId=" + lastId + "&userId=" + userId +
				"&signInfo=" + signInfo;
		new HttpsClient("newsflash.action?", requestData, this)
				.start();
	}

	@Override
	public void setResult(String result, String action) {
		errorMsg = "";
		// Every reply, success or failure, reopens the load-more gate.
		notLoading = true;
		if (action.equals("newsflash.action?")) {
			if (StringUtil.isEmpty(result)) result = "{\"returnCode\":-1}"; // no reply: the request failed
			// An empty reply parses as code -1 here: not 0 and not 102, so it reaches the error or
			// load-fail thread depending on cachedJson.
			WeboList list = gson.fromJson(result, WeboList.class);
			if (list.getReturnCode() == 0) {
				int index = list.getIndex();
				// Example: with pageSize 20, a first page sets nextIndex to 20, is cached, and
				// WeboShowListRunnable has the handler show it.
				if (index == 0) {
					hasMore = true;
					nextIndex = pageSize;
					cachedJson = result;
					saveCache(cachedJson);
					new Thread(new WeboShowListRunnable(WeboListFragment.this)).start();
				} else {
					// Example: a reply for index 20 sets nextIndex to 40; if it holds 7 items,
					// fewer than 20, hasMore turns false.
					nextIndex = index + pageSize;
					WeboList webo = gson.fromJson(result, WeboList.class);
					// A page without a list appends nothing and starts no thread.
					if (webo.getList() != null) {
						if (webo.getList().size() < pageSize) {
							hasMore = false;
						}

						for (int i = 0; i < webo.getList().size(); i++) {
							Webo input = webo.getList().get(i);
							weboList.add(input);
						}
						new Thread(new WeboPageAppendedRunnable(WeboListFragment.this)).start();
					}
				}
			} else {
				// The failed reply is parsed again as User to read its code and message.
				User user = gson.fromJson(result, User.class);
				if (user.getReturnCode() == 102) {
					hasMore = false;
					new WeboNoMoreDataThread(WeboListFragment.this).start();
				} else if (StringUtil.isEmpty(cachedJson)) {
					new WeboErrorThread(WeboListFragment.this).start();
				} else {
					errorMsg = user.getMsg();
					new WeboLoadFailThread(WeboListFragment.this).start();
				}
			}
		}
	}
	
	public void refresh() {
		// Scrolls to the top before asking for the first page again.
		if (listView != null) {
			listView.setSelection(0);
		}
		hasMore = true;
		requestWebos();
	}

	public void triggerRefresh() {
		// Does nothing before onCreateView has created the handler.
		if (handler != null) {
			new WeboDelayedRefreshThread(WeboListFragment.this).start();
		}
	}
}
