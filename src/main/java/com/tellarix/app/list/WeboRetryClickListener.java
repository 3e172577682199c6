/*
 * Handles a tap on the load-more retry text: it sets hasMore back to true, hides the text and
 * requests the next page.
 */
package com.tellarix.app.list;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 重新加载监听器
 */
class WeboRetryClickListener implements OnClickListener {
    final WeboListFragment fragment;

    WeboRetryClickListener(WeboListFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.hasMore = true;
        fragment.loadMoreText.setVisibility(View.GONE);
        // Unlike the last-item listener, this call does not check notLoading.
        fragment.loadMore();
    }
}
