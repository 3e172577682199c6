/*
 * A ViewPager for a looping banner driven by MainActivity's handler: a touch pauses auto-paging by
 * setting the activity's flag and dropping pending message 3, and releasing schedules it again.
 * setInfiniteAdapter must be called first; until then touches just pass through.
 */
package com.tellarix.app.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tellarix.app.activity.MainActivity;
import com.tellarix.app.adpater.InfiniteLoopViewPagerAdapter;

/**
 * 可以循环滑动的轮播ViewPager，手指按住时暂停自动翻页，松开后重新开始
 */
public class InfiniteLoopViewPager extends ViewPager {

	/** 松开后再过多久翻下一页，与MainActivity的翻页间隔相同 */
	private static final int RESTART_DELAY = 3000;

	private MainActivity activity;
	private Handler handler;

	public InfiniteLoopViewPager(Context context) {
		super(context);
	}

	public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置循环adapter，从中间开始，左右都能滑动；handler的3号消息是自动翻页
	 */
	public void setInfiniteAdapter(Activity activity, Handler handler, InfiniteLoopViewPagerAdapter adapter) {
		// The cast fails unless the activity is a MainActivity.
		this.activity = (MainActivity) activity;
		this.handler = handler;
		setAdapter(adapter);
		int realCount = adapter.getRealCount();
		if (realCount > 0) {
			int middle = adapter.getCount() / 2;
			// Starts on a multiple of the real count so the first real page shows, e.g. count 1000
			// with 3 pages: middle 500, 500 - 2 = 498.
			setCurrentItem(middle - middle % realCount, false);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (activity != null) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:	// 按下：停止自动翻页
				activity.autoScrollDisabled = true;
				handler.removeMessages(3);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:	// 松开：重新开始自动翻页
				activity.autoScrollDisabled = false;
				// Removed first so repeated releases leave only one pending message.
				handler.removeMessages(3);
				handler.sendEmptyMessageDelayed(3, RESTART_DELAY);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
