/*
 * Shows three swipeable list pages (video, news, broadcast) under a row of text tabs, with an
 * image indicator that slides under the tabs as the pager moves. onCreate sizes each tab to a
 * third of the screen width, builds the tab row, then builds the pager, whose adapter serves a
 * fixed list of fragments. The page-change listener reads and writes the activity's
 * package-private fields (indicatorOffset, lastIndicatorOffset, currentIndex, settling,
 * selectedIndex), so the indicator math depends on the order in which ViewPager calls it. onResume
 * uses static flags set by detail screens to decide whether the selected list must redraw or
 * reload.
 */
package com.tellarix.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.list.NewsListFragment;
import com.tellarix.app.list.VideoListFragment;
import com.tellarix.app.list.WeboListFragment;
import com.tellarix.app.util.ManageApplication;
import com.tellarix.app.util.Tools;

import java.util.ArrayList;

public class NewsListActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Same object as this, kept so the nested listener and helper calls can pass the activity
	 * explicitly.
	 */
	private NewsListActivity activity;
    HorizontalScrollView hsvView;
    LinearLayout contentLayout;
    ViewPager pager;

    ImageView indicator;

    /**
     * Measured once in onCreate; the tab widths and the indicator width all derive from it.
     */
    private int screenWidth;
    int tabWidth;
    /**
     * Left-edge x, in pixels, that the indicator is being moved to; updated continuously while a
     * page is dragged.
     */
    int indicatorOffset;
    /**
     * Start x of the next indicator animation, so each drag step animates from where the previous
     * step ended.
     */
    int lastIndicatorOffset;
    /**
     * Page the indicator treats as home; only onPageSelected changes it.
     */
    int currentIndex;
    /**
     * True from a settle until the next drag starts; see the listener for how it gates animation.
     */
    boolean settling;

    private ArrayList<Fragment> fragments;
    
    VideoListFragment videoFragment;
    NewsListFragment newsFragment;
    WeboListFragment microBroadcastFragment;
    
    /**
     * Copy of the selected page index, read by onResume to decide which list to refresh.
     */
    int selectedIndex;
    int tabCount = 3;
    
    private boolean restarted=false;
    
    private long lastBackPressTime = 0;
    
    /**
     * Fragment order in the list fixes the page index: 0 video, 1 news, 2 broadcast, matching the
     * tab labels and the branches in onPageSelected and onResume.
     */
    private void setupPager() {
		fragments = new ArrayList<Fragment>();

		videoFragment = new VideoListFragment();
		fragments.add(videoFragment);
		
		newsFragment = new NewsListFragment();
		fragments.add(newsFragment);
		
		microBroadcastFragment=new WeboListFragment();
		fragments.add(microBroadcastFragment);
		
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(this, getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new MyOnPageChangeListener(this));
        // The pager opens on page 1, the news tab.
        pager.setCurrentItem(1);
        // With 3 pages and a limit of 3, every page stays within the limit of the current one, so
        // no fragment view is dropped while swiping.
        pager.setOffscreenPageLimit(tabCount);
    }

    private void createTabs() {
        for (int i = 0; i < tabCount; i++) {
            RelativeLayout rl = new RelativeLayout(this);
            TextView tv = new TextView(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            
            if(i==0){
            	tv.setText("视 频");
            }else if(i==1){
            	tv.setText("新 闻");
            }else if(i==2){
            	tv.setText("微 播");
            }            
            // The id equals the tab index so onPageSelected can find each label again with
            // findViewById(i); ids 0 to 2 must stay unique within contentLayout.
            tv.setId(i);
            tv.setTextSize(15);
            tv.setTextColor(getResources().getColor(R.color.menu_text_color));
            tv.setTag(i);
            tv.setOnClickListener(this);
            rl.addView(tv, lp);
            // Each tab cell gets an equal share of the screen, e.g. 1080 / 3 = 360 px, the same
            // width given to the indicator.
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(screenWidth / tabCount, RelativeLayout.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(rl, lp2);
            // Both the cell and its label carry the index as tag and share this listener, so a tap
            // on either selects that page.
            rl.setOnClickListener(this);
            rl.setTag(i);
        }
    }
    
	@Override
	public void onClick(View v) {
		// Tags are set only in createTabs, so the cast assumes a tab view; the resulting page
		// change flows through onPageSelected.
		int i = (Integer) v.getTag();
		pager.setCurrentItem(i);
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
          this.activity=this;
	      // Passing null hands no saved state to the framework, so the fragments shown are always
	      // the new ones built in setupPager.
	      super.onCreate(null);
		  setContentView(R.layout.activity_newslist);	  
		  ManageApplication.getInstance().addActivity(this.activity);	       
	      screenWidth = Tools.getScreenWidth(activity);
	      hsvView=(HorizontalScrollView)findViewById(R.id.hsv_view);
	      contentLayout = (LinearLayout)findViewById(R.id.hsv_content);
	      indicator = (ImageView)findViewById(R.id.img1);
	      tabWidth = screenWidth / tabCount;
	      // The indicator is one tab wide, so an offset of index * tabWidth puts it exactly under
	      // that tab.
	      indicator.getLayoutParams().width = tabWidth;
	      pager = (ViewPager)findViewById(R.id.pager);
	        
	      // Tabs must exist before setupPager, because selecting a page restyles the labels looked
	      // up by id.
	      createTabs();
	      setupPager();
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
    
    @Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
   		if (keyCode == KeyEvent.KEYCODE_BACK) {
   			// First press, or any press more than 2000 ms after the last one, only shows a toast
   			// and consumes the key; lastBackPressTime starts at 0, so the first press always lands
   			// here. A second press within 2000 ms, e.g. at 1500 ms, exits the app.
   			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
   				Tools.showToast(activity, R.string.exitClickAgain,Tools.gravityCenter);
   				lastBackPressTime = System.currentTimeMillis();
   				return true;
   			} 
   			
   			ManageApplication.getInstance().exitApp();
   		}
   		return super.onKeyDown(keyCode, event);
   	}

    @Override
	protected void onRestart() {
		super.onRestart();
        
        // onRestart runs before onResume only when returning from the stopped state, so this marks
        // a return from another screen.
        restarted=true;
	}
    
    @Override
	protected void onResume() {
		super.onResume();
        
        if(selectedIndex==0){
        	// Static flag set elsewhere when a video item is read; it is cleared here so the
        	// adapter redraws once per change.
        	if(VideoNewsActivity.newsMarkedRead){
        		videoFragment.refreshAdapter();
        		VideoNewsActivity.newsMarkedRead=false;
        	}
        }else if(selectedIndex==1){
        	if(NewsDetailActivity.newsRead){
        		newsFragment.refreshAdapter();
        		NewsDetailActivity.newsRead=false;
        	}
        	
        	// The news list reloads on first creation or a resume without a stop, but not on
        	// return from a stopped state; the flag is then cleared for the next cycle.
        	if(!restarted){
        		newsFragment.triggerRefresh();
        	}
        	
        	restarted=false;
        }
	}
    
	/**
	 * Serves the shared fragment list by position; the list is built once and never changed.
	 */
	static class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	    
		private FragmentManager fragmentManager;
	    private ArrayList<Fragment> fragments;
		final NewsListActivity activity;

		
	    public MyFragmentPagerAdapter(NewsListActivity activity, FragmentManager fm, ArrayList fragments) {
	        super(fm);
	        this.activity = activity;
	        fragmentManager = fm;
	        this.fragments = fragments;
	    }
	    
	    @Override
	    public int getCount() {
	        return fragments.size();
	    }
	    
	    @Override
	    public Fragment getItem(int position) {
	    	return fragments.get(position);
	    }
	    
	    @Override  
	    public int getItemPosition(Object object) {
	        // Returning POSITION_NONE makes ViewPager treat every page as removed on
	        // notifyDataSetChanged and rebuild it.
	        return POSITION_NONE;
	    }
	    
	}

	public static class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		final NewsListActivity activity;

	    
		public MyOnPageChangeListener(NewsListActivity activity) {
	         this.activity = activity;
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
	         // settling is true from a settle until the next drag starts. onPageScrolled animates the
	         // indicator only while it is false, as during a drag.
	         if (state == ViewPager.SCROLL_STATE_DRAGGING) {// 正在滑动  
	             activity.settling = false;  
	         } else if (state == ViewPager.SCROLL_STATE_SETTLING) {// 滑动结束  
	        	 activity.settling = true;  
	        	 // Whatever was dragged, the next drag animation starts from the home tab's x.
	        	 activity.lastIndicatorOffset = activity.currentIndex * activity.tabWidth;
	             // The drag was released without reaching another page, so the indicator snaps
	             // back over 50 ms to the home tab.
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
			// position equals currentIndex while the page moves toward the next index; e.g.
			// tabWidth 360, currentIndex 1, offset 0.5 gives 360 + 180 = 540.
			if (activity.currentIndex == position) {
				/**
				 * 滑向左边
				 */
				activity.indicatorOffset = activity.tabWidth * activity.currentIndex + (int) (activity.tabWidth * positionOffset);
			}
			// position is one below currentIndex while moving toward the previous page; e.g.
			// currentIndex 1, position 0, offset 0.25 gives 360 - (int)(360 * 0.75) = 90.
			if (activity.currentIndex == position + 1) {
				/**
				 * 滑向右边
				 */
				activity.indicatorOffset = activity.tabWidth * activity.currentIndex - (int) (activity.tabWidth * (1 - positionOffset));
			}

			// During settling the indicator is left to onPageSelected or the snap-back animation
			// instead of following each scroll step.
			if (!activity.settling) {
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
			
			// Animates from wherever the drag left the indicator to the new tab, e.g. from 540 to
			// 360 * 2 = 720.
			TranslateAnimation animation = new TranslateAnimation(activity.indicatorOffset, activity.tabWidth * position, 0, 0);
	        activity.lastIndicatorOffset = activity.tabWidth * position;
	        // Updating both values here makes later drag math start from the newly selected tab.
	        activity.currentIndex = position;
	        if (animation != null) {
	            animation.setFillAfter(true);// True:图片停在动画结束位置
	            animation.setDuration(100);
	            activity.indicator.startAnimation(animation);
	            // Scrolls the tab strip so its left edge sits one tab left of the selected tab.
	            activity.hsvView.smoothScrollTo((activity.currentIndex - 1) * activity.tabWidth, 0);  
	        }

	        // 改变字体的颜色.
	        for (int i = 0; i < activity.tabCount; i++) {
	            // Relies on the label ids 0 to tabCount-1 set in createTabs.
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
	        
	        // Each selection asks the matching fragment to reload, using the page order set in
	        // setupPager.
	        if(position==0){
	        	activity.videoFragment.startRefreshing();
	        }else if(position==1){
	        	activity.newsFragment.triggerRefresh();
	        }else if(position==2){
	        	activity.microBroadcastFragment.triggerRefresh();
	        }
		}

	}
}
