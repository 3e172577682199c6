package com.tellarix.app.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages are the given list in tab order: video, news, the third tab.
 */
class NewsListActivity$MyFragmentPagerAdapter extends FragmentPagerAdapter {
    
	private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;
	final NewsListActivity activity;

	
    public NewsListActivity$MyFragmentPagerAdapter(NewsListActivity activity, FragmentManager fm, ArrayList fragments) {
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
        // With POSITION_NONE the pager treats every page as changed on notifyDataSetChanged and
        // rebuilds it instead of keeping its position.
        return POSITION_NONE;
    }
    
}
