/*
 * Makes a PagerAdapter look like it loops by reporting 10000 times the wrapped adapter's page
 * count. Each position is mapped back to a real page with position % real count, and the call is
 * passed to the wrapped adapter. Page views therefore come and go through the wrapped adapter,
 * which does the real work.
 */
package com.tellarix.app.adpater;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环轮播的PagerAdapter：包装真正的adapter，页数放大，位置按真实页数取模
 */
public class InfiniteLoopViewPagerAdapter extends PagerAdapter {

	/** 真实页数放大的倍数 */
	private static final int LOOP_TIMES = 10000;

	private PagerAdapter adapter;

	public InfiniteLoopViewPagerAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
	}

	/** 真实的页数 */
	public int getRealCount() {
		return adapter.getCount();
	}

	@Override
	public int getCount() {
		// For example, 3 real pages give a count of 30000. An empty wrapped adapter gives 0.
		return getRealCount() * LOOP_TIMES;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with 3 real pages, position 10004 maps to real page 2.
		return adapter.instantiateItem(container, position % getRealCount());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		adapter.destroyItem(container, position % getRealCount(), object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Passed straight through, since instantiateItem returns the wrapped adapter's own object.
		return adapter.isViewFromObject(view, object);
	}
}
