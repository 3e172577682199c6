package com.tellarix.app.list;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 重新加载监听器
 */
class WeboRetryListener implements OnClickListener {
    final WeboListFragment w;

    WeboRetryListener(WeboListFragment fragment) {
        w = fragment;
    }


    @Override
    public void onClick(View v) {
        // Paging is re-enabled because a load failure (message 2) turned it off.
        w.hasMore = true;
        w.loadMoreText.setVisibility(View.GONE);
        w.loadMore();
    }
}
