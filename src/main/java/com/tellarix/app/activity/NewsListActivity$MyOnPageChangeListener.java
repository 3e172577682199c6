package com.tellarix.app.activity;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.tellarix.app.R;

public class NewsListActivity$MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
	final NewsListActivity activity;

    
	public NewsListActivity$MyOnPageChangeListener(NewsListActivity activity) {
         this.activity = activity;
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
         // State 1 is dragging and 2 is settling. The flag is false while the finger drags, and
         // onPageScrolled animates the indicator only then.
         if (arg0 == 1) {// 正在滑动  
             activity.dragging = false;  
         } else if (arg0 == 2) {// 滑动结束  
        	 activity.dragging = true;  
        	 activity.lastIndicatorOffset = activity.currentIndex * activity.tabWidth;
             // The page settled back on the same tab, so the indicator snaps back to currentIndex
             // * tabWidth in 50 ms.
             if (activity.pager.getCurrentItem() == activity.currentIndex) {// 未跳入下一个页面  
            	 activity.indicator.clearAnimation();  
                 TranslateAnimation animation = new TranslateAnimation(activity.indicatorOffset, activity.currentIndex * activity.tabWidth, 0, 0);  
                 animation.setFillAfter(true);// True:图片停在动画结束位置  
                 animation.setDuration(50);  
                 activity.indicator.startAnimation(animation);  
                 activity.hsvView.invalidate();  
                 activity.indicatorOffset = activity.currentIndex * activity.tabWidth;  
             }  
         }  
     } 
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Example with tabWidth 360 and currentIndex 1: position 1 at offset 0.25 gives 360 + 90 =
		// 450.
		if (activity.currentIndex == position) {
			/**
			 * 滑向左边
			 */
			activity.indicatorOffset = activity.tabWidth * activity.currentIndex + (int) (activity.tabWidth * positionOffset);
		}
		// Example with currentIndex 1: position 0 at offset 0.75 gives 360 - 90 = 270.
		if (activity.currentIndex == position + 1) {
			/**
			 * 滑向右边
			 */
			activity.indicatorOffset = activity.tabWidth * activity.currentIndex - (int) (activity.tabWidth * (1 - positionOffset));
		}

		if (!activity.dragging) {
			TranslateAnimation animation = new TranslateAnimation(activity.lastIndicatorOffset, activity.indicatorOffset, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(100);
			activity.indicator.startAnimation(animation);
			activity.hsvView.invalidate();
			activity.lastIndicatorOffset = activity.indicatorOffset;
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		activity.selectedIndex=position;
		
		TranslateAnimation animation = new TranslateAnimation(activity.indicatorOffset, activity.tabWidth * position, 0, 0);
        activity.lastIndicatorOffset = activity.tabWidth * position;
        activity.currentIndex = position;
        if (animation != null) {
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(100);
            activity.indicator.startAnimation(animation);
            // Keeps the previous tab at the left edge. For index 0 the target -360 is clamped to 0
            // by the scroll view.
            activity.hsvView.smoothScrollTo((activity.currentIndex - 1) * activity.tabWidth, 0);  
        }

        // 改变字体的颜色.
        for (int i = 0; i < activity.tabCount; i++) {
            // Labels are found by the index ids set in createTabs.
            TextView tv = (TextView) activity.contentLayout.findViewById(i);
            if (i == position) {
                tv.setTextColor(activity.getResources().getColor(R.color.menu_text_select_color));
                tv.setTextSize(16);
                tv.getPaint().setFakeBoldText(true);
            } else {
                tv.setTextColor(Color.GRAY);
                tv.setTextSize(15);
                tv.getPaint().setFakeBoldText(false);
            }
        }
        
        // Every selection, including the first setCurrentItem, refreshes that tab's list.
        if(position==0){
        	activity.videoFragment.startRefreshing();
        }else if(position==1){
        	activity.newsFragment.triggerRefresh();
        }else if(position==2){
        	activity.microBroadcastFragment.triggerRefresh();
        }
	}

}
