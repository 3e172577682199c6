/*
 * Applies WeboListFragment's results to the list on the handler's thread and picks a case by
 * message number. Case 1 shows the first page from cachedJson, 2 marks a failed load with a
 * clickable retry text, 3 shows the error layout, 4 refreshes the list and may mark the end of
 * data, and 5 starts a refresh. The helper threads in this package post these numbers, some after
 * a delay. Every message first hides the loading layout, the error layout and the load-more text,
 * so each case shows only what it sets.
 */
package com.tellarix.app.list;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tellarix.app.R;
import com.tellarix.app.adpater.WeboListAdapter;
import com.tellarix.app.entity.WeboList;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class WeboHandler extends Handler {
    WeakReference<WeboListFragment> fragmentRef;

    /**
     * Leaves fragmentRef null, and handleMessage reads it first, so message handling needs the
     * one-argument constructor.
     */
    WeboHandler() {
    }

    WeboHandler(WeboListFragment fragment) {
        fragmentRef = new WeakReference<WeboListFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        WeboListFragment fragment = fragmentRef.get();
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
        if (fragment.loadMoreText != null
                && fragment.loadMoreText.getVisibility() == View.VISIBLE) {
            fragment.loadMoreText.setVisibility(View.GONE);
        }
        switch (msg.what) {
            case 1:
                if (fragment.listView != null) {
                    // Removing the footer first keeps a repeated first page from adding it twice.
                    fragment.listView.removeFooterView(fragment.loadMoreView);
                    fragment.pullListView.onRefreshComplete();
                    WeboList list = fragment.gson.fromJson(fragment.cachedJson,WeboList.class);
                    // The first page replaces weboList, and setResult appends later pages to this
                    // new list.
                    fragment.weboList = list.getList();
                    if (fragment.weboList == null)
                        fragment.weboList = new ArrayList<WeboList.Webo>();
                    // Example: with pageSize 20, a first page of 20 items adds the load-more
                    // footer; 12 items leave it off.
                    if (fragment.weboList.size() >= fragment.pageSize) {
                        fragment.listView.addFooterView(fragment.loadMoreView);
                    }
                    if (fragment.adapter == null) {
                        fragment.adapter = new WeboListAdapter(fragment.fragment.getActivity(), fragment.weboList);
                        fragment.listView.setAdapter(fragment.adapter);
                    } else {
                        fragment.adapter.refreshAdapter(fragment.weboList);
                    }
                    // lastId takes the first item's id and loadMore sends it as maxId; an empty
                    // page keeps the previous lastId.
                    if (!fragment.weboList.isEmpty()) {
                        fragment.lastId = fragment.weboList.get(0).getId();
                    }
                }
                break;
            case 2:
                if (!NetState.isNetworkAvailable(fragment.fragment.getActivity())) {
                    Tools.showToast(fragment.fragment.getActivity(),
                            R.string.checkNetIsConn);
                } else {
                    // The server message is toasted only when no cached list exists; one
                    // containing 网络不给力 uses the default toast, others are centred.
                    if (StringUtil.isNotEmpty(fragment.errorMsg)
                            && StringUtil.isEmpty(fragment.cachedJson)) {
                        if (fragment.errorMsg.contains("网络不给力")) {
                            Tools.showToast(fragment.fragment.getActivity(),
                                    fragment.errorMsg);
                        } else {
                            Tools.showToast(fragment.fragment.getActivity(),
                                    fragment.errorMsg, Tools.gravityCenter);
                        }

                    }
                }
                fragment.pullListView.onRefreshComplete();
                fragment.loadMoreText.setVisibility(View.VISIBLE);
                fragment.loadMoreText.setText("加载失败，点击重试");
                fragment.loadMoreText.setClickable(true);
                // hasMore false stops WeboLastItemListener from loading until
                // WeboRetryClickListener sets it true.
                fragment.hasMore = false;
                break;
            case 3:
                if (fragment.pullListView != null) {
                    fragment.pullListView.onRefreshComplete();
                }
                if (!NetState.isNetworkAvailable(fragment.fragment.getActivity())) {
                    Tools.showToast(fragment.fragment.getActivity(),
                            R.string.checkNetIsConn);
                }
                // The error layout stays until the next message hides it at the top of
                // handleMessage.
                fragment.errorLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                // WeboNoMoreDataThread posts this after hasMore is cleared, so the text becomes a
                // non-clickable end marker; with hasMore true only the list is refreshed.
                if (!fragment.hasMore) {
                    fragment.loadMoreText.setVisibility(View.VISIBLE);
                    fragment.loadMoreText.setText("没有更多数据了");
                    fragment.loadMoreText.setClickable(false);
                }
                if (fragment.pullListView != null) {
                    fragment.pullListView.onRefreshComplete();
                }
                if (fragment.adapter != null) {
                    fragment.adapter.refreshAdapter(fragment.weboList);
                }
                break;
            case 5:
                fragment.pullListView.setRefreshing();
                fragment.refresh(); // PullToRefresh 2.1.1 only shows the header here: it calls no refresh listener
                break;

            default:
                break;
        }
    }
}
