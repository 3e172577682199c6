/*
 * Tapping the retry text sets hasMore back to true, which message 5 cleared, then hides the text
 * and loads the next page.
 */
package com.tellarix.app.list;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 点击"加载失败"后，重试读取提示点击事件
 */
class NewsRetryClickListener implements OnClickListener {
	final NewsListFragment fragment;
	NewsRetryClickListener(NewsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.hasMore = true;
		fragment.loadMoreText.setVisibility(View.GONE);
		fragment.loadMore(); // 加载更多
	}
}
