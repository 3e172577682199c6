/*
 * Requests the next page when the last row scrolls into view, but only while no load-more request
 * is pending (notLoading) and paging has not ended (hasMore).
 */
package com.tellarix.app.list;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;

/**
 * 加载更多监听器
 */
class WeboLastItemListener implements OnLastItemVisibleListener {
    final WeboListFragment fragment;

    WeboLastItemListener(WeboListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLastItemVisible() {
        if (fragment.notLoading && fragment.hasMore) {
            fragment.loadMore();
        }
    }
}
