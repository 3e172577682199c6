package com.tellarix.app.list;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 重新加载监听器
 */
class NewsRetryListener implements OnClickListener {
	final NewsListFragment w;

	NewsRetryListener(NewsListFragment fragment) {
		w = fragment;
	}

	@Override
	public void onClick(View v) {
		// Error-layout tap: show loading, hide the error and fetch the first page again.
		w.loadingLayout.setVisibility(View.VISIBLE);
		w.errorLayout.setVisibility(View.INVISIBLE);
		w.refresh();
	}
}
