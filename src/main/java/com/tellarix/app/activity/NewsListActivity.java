package com.tellarix.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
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

/**
 * Three-tab screen: a horizontal strip of labels over a ViewPager, with an indicator image that
 * slides under the selected tab.
 */
public class NewsListActivity extends FragmentActivity implements View.OnClickListener {
	private NewsListActivity activity;
    HorizontalScrollView hsvView;
    LinearLayout contentLayout;
    ViewPager pager;

    ImageView indicator;

    private int screenWidth;
    int tabWidth;
    int indicatorOffset;
    int lastIndicatorOffset;
    int currentIndex;
    boolean dragging;

    private ArrayList<Fragment> fragments;
    
    VideoListFragment videoFragment;
    NewsListFragment newsFragment;
    WeboListFragment microBroadcastFragment;
    
    int selectedIndex;
    int tabCount = 3;
    
    private boolean restarted=false;
    
    private long lastBackPressTime = 0;
    
    private void setupPager() {
		fragments = new ArrayList<Fragment>();

		videoFragment = new VideoListFragment();
		fragments.add(videoFragment);
		
		newsFragment = new NewsListFragment();
		fragments.add(newsFragment);
		
		microBroadcastFragment=new WeboListFragment();
		fragments.add(microBroadcastFragment);
		
        NewsListActivity$MyFragmentPagerAdapter adapter = new NewsListActivity$MyFragmentPagerAdapter(this, getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new NewsListActivity$MyOnPageChangeListener(this));
        // The screen opens on the middle tab. An offscreen limit of tabCount keeps all three
        // fragments alive while switching.
        pager.setCurrentItem(1);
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
            // The id equals the tab index. The page listener finds labels with findViewById(i), so
            // ids must stay 0..tabCount-1.
            tv.setId(i);
            tv.setTextSize(15);
            tv.setTextColor(getResources().getColor(R.color.menu_text_color));
            tv.setTag(i);
            tv.setOnClickListener(this);
            rl.addView(tv, lp);
            // Each tab cell is screenWidth / tabCount wide, so three tabs fill the screen: 1080 px
            // gives 360 px cells, matching tabWidth.
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(screenWidth / tabCount, RelativeLayout.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(rl, lp2);
            rl.setOnClickListener(this);
            // Both the cell and its label carry the index as tag, so a tap on either selects that
            // page.
            rl.setTag(i);
        }
    }
    
	@Override
	public void onClick(View v) {
		int i = (Integer) v.getTag();
		pager.setCurrentItem(i);
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
          this.activity=this;
	      // Saved state is not passed on, so the pager always shows the fragments newly built in
	      // setupPager.
	      super.onCreate(null);
		  setContentView(R.layout.activity_newslist);	  
		  ManageApplication.getInstance().addActivity(this.activity);	       
	      screenWidth = Tools.getScreenWidth(activity);
	      hsvView=(HorizontalScrollView)findViewById(R.id.hsv_view);
	      contentLayout = (LinearLayout)findViewById(R.id.hsv_content);
	      indicator = (ImageView)findViewById(R.id.img1);
	      // The indicator is one tab wide, and all indicator offsets are multiples of tabWidth.
	      tabWidth = screenWidth / tabCount;
	      indicator.getLayoutParams().width = tabWidth;
	      pager = (ViewPager)findViewById(R.id.pager);
	        
	      // The labels must exist before setupPager, because setCurrentItem(1) reports the
	      // selection to the page listener, which restyles labels by id.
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
   			// A first Back press, or one more than 2000 ms after the last, only shows a toast and
   			// is consumed. A second press within 2 s exits through ManageApplication.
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
        
        restarted=true;
	}
    
    @Override
	protected void onResume() {
		super.onResume();
        
        // Only the selected tab is refreshed, and only when its detail screen raised the read
        // flag. The flag is cleared so it applies once.
        if(selectedIndex==0){
        	if(VideoNewsActivity.newsMarkedRead){
        		videoFragment.refreshAdapter();
        		VideoNewsActivity.newsMarkedRead=false;
        	}
        }else if(selectedIndex==1){
        	if(NewsDetailActivity.newsRead){
        		newsFragment.refreshAdapter();
        		NewsDetailActivity.newsRead=false;
        	}
        	
        	// The news list reloads on the first resume after creation, but not when returning
        	// from another activity (onRestart sets restarted). restarted is cleared only on this
        	// tab.
        	if(!restarted){
        		newsFragment.triggerRefresh();
        	}
        	
        	restarted=false;
        }
	}
    
}
