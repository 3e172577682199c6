package com.tellarix.app.list;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 重新加载监听器
 */
class WeboRetryClickListener implements OnClickListener {
	final WeboListFragment w;

	WeboRetryClickListener(WeboListFragment fragment) {
		w = fragment;
	}

	/**
	 * Error-layout tap: show loading, hide the error and fetch the first page again.
	 */
	@Override
	public void onClick(View v) {
		w.loadingLayout.setVisibility(View.VISIBLE);
		w.errorLayout.setVisibility(View.INVISIBLE);
		w.refresh();
	}
}
