/*
 * Tapping the error layout shows the loading layout, hides the error layout and requests page one
 * again through refresh.
 */
package com.tellarix.app.list;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 点击重试时，重新刷新第一页
 */
class VideoErrorRetryListener implements OnClickListener { 
	final VideoListFragment fragment;
	VideoErrorRetryListener(VideoListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		fragment.loadingLayout.setVisibility(View.VISIBLE);
		fragment.errorLayout.setVisibility(View.INVISIBLE);
		fragment.refresh();
	}
}
