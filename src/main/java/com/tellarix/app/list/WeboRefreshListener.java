/*
 * Connects the pull-down gesture to WeboListFragment.refresh, which scrolls to the top, resets
 * hasMore and requests the first page again.
 */
package com.tellarix.app.list;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

/**
 * 下拉刷新监听器
 */
class WeboRefreshListener implements OnRefreshListener<ListView> {
    final WeboListFragment fragment;

    WeboRefreshListener(WeboListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.refresh();
    }
}
