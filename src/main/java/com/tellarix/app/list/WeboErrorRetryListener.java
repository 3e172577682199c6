/*
 * Handles a tap on the microblog list's error view by handing the reload back to the fragment,
 * whose loading and error layouts and refresh it drives.
 */
package com.tellarix.app.list;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 重新加载监听器
 */
class WeboErrorRetryListener implements OnClickListener {
	final WeboListFragment fragment;

	WeboErrorRetryListener(WeboListFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Error-layout tap: show loading, hide the error and fetch the first page again.
	 */
	@Override
	public void onClick(View v) {
		fragment.loadingLayout.setVisibility(View.VISIBLE);
		fragment.errorLayout.setVisibility(View.INVISIBLE);
		fragment.refresh();
	}
}
