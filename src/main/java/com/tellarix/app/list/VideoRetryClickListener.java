/*
 * Tapping the retry text in the load-more footer sets hasMore to true, hides the text and requests
 * the page at the stored nextIndex.
 */
package com.tellarix.app.list;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 点击"加载失败"后，重试读取提示点击事件
 */
class VideoRetryClickListener implements OnClickListener {
	final VideoListFragment fragment;
	VideoRetryClickListener(VideoListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		fragment.hasMore = true;
		fragment.retryView.setVisibility(View.GONE);
		fragment.loadNextPage(); // 加载更多
	}
}
