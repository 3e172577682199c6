/*
 * Lazily created singleton that records activities in a list through addActivity and
 * removeActivity. exitApp calls finish on each non-null recorded activity and then ends the
 * process with System.exit(0). It also stores a pause time and a boolean flag for callers through
 * plain getters and setters.
 */
package com.tellarix.app.util;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 控制退出activity的单例
 *
 */
public class ManageApplication extends Application{
	
	private static ManageApplication instance;
	private long pauseTime ;
	private List<Activity> activities = new LinkedList<Activity>();
	private boolean flag ;
	
	private ManageApplication(){};
	/**
	 * 单例，只能实例化一个对象。  
	 * @return
	 */
	public static ManageApplication getInstance(){
		if (instance ==null) {
			instance = new ManageApplication();
		}
		return instance;
	}
	
	public void setPauseTime(long pauseTime){
		this.pauseTime = pauseTime ;
	}
	
	public void addActivity(Activity activity){
		activities.add(activity);
	}
	
	public void setFlag(boolean flag){
		
		this.flag = flag ;
	}
	
	
	/**
	 * Activities that were never added, or were removed, are not finished here, but System.exit
	 * ends the whole process anyway.
	 */
	public void exitApp(){
		
		for (Activity activity : activities) {
			if (activity !=null) {
				activity.finish();
			}
		}
		System.exit(0);
	
	
	}
	
	public void removeActivity(Activity activity){
		activities.remove(activity);
	}
	
	public long getPauseTime(){
		return pauseTime ;
	}
	
	public boolean isFlag(){
		return flag;
		
	}
}
