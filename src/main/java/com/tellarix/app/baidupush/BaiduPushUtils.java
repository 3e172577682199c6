/*
 * Answers whether a push binding was recorded by reading one boolean flag from the app's default
 * shared preferences.
 */
package com.tellarix.app.baidupush;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 百度推送工具
 */
public class BaiduPushUtils {

	/**
	 * Reads "bind_flag" from the default shared preferences; false when it was never stored.
	 */
	public static boolean hasBind(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bind_flag", false);
	}
}
