/*
 * Handles a tap on the news list's error view by handing the reload back to the fragment, whose
 * loading and error layouts and refresh it drives.
 */
package com.tellarix.app.list;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 重新加载监听器
 */
class NewsErrorRetryListener implements OnClickListener {
	final NewsListFragment fragment;

	NewsErrorRetryListener(NewsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Error-layout tap: show loading, hide the error and fetch the first page again.
		fragment.loadingLayout.setVisibility(View.VISIBLE);
		fragment.errorLayout.setVisibility(View.INVISIBLE);
		fragment.refresh();
	}
}
