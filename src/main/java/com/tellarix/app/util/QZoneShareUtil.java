/*
 * Shares a link to QQ Zone through the Tencent SDK. share builds a Bundle with the type, title,
 * summary, link and image URL list and hands it to shareInBackground. That method starts a new
 * thread whose ShareTask calls shareToQzone with the stored activity and listener. Each share call
 * starts its own thread.
 */
package com.tellarix.app.util;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QZoneShareUtil {
	private Activity activity;
	Tencent tencent ;
	IUiListener listener;
	/**
	 * Sent as the "req_type" value of every share; nothing here changes it.
	 */
	private int shareType = 1;
	
	
	public QZoneShareUtil(Activity activity,Tencent tencent,IUiListener listener) {
		this.activity = activity;
		this.tencent = tencent;
		this.listener = listener;
	}
	
	private void shareInBackground(final Bundle params){
		final Activity activity = this.activity;
		
		new Thread(new ShareTask(this, activity, params)).start();
		
		
	}

	/**
	 * 分享到qq的说说中
	 * @param targetUrl 分享的链接地址
	 * @param title 分享的标题
	 * @param content 分享的文本内容
	 * @param imgUrl 网络图片地址
	 */
	public void share(String targetUrl, String title, String content, String imgUrl){
		Bundle params = new Bundle();
		
		// content must not be null. Text of 42 or more characters becomes its first 40 plus "...",
		// so 50 characters become 43; exactly 41 characters pass unchanged.
		if(content.length()>41){//如果大于41，前边40个字符+...
			content = content.substring(0, 40) +"...";
		}
	
		params.putInt("req_type", shareType);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", targetUrl);

		ArrayList<String> urls = new ArrayList<String>();
		//判断网络图片地址是否存在
		if(StringUtil.isNotEmpty(imgUrl)){
			urls.add(imgUrl);
		}
		// The image list is always put, and it is empty when imgUrl is null, empty or blank.
		params.putStringArrayList("imageUrl", urls);//分享图片，使用网络图片地址
		shareInBackground(params);//分享	
	}

	/**
	 * Static nested task that reaches tencent and listener through owner, so it reads them when
	 * run executes, not when the task is created.
	 */
	static class ShareTask implements Runnable {
		private final Activity activity;
		private final Bundle bundle;
		final QZoneShareUtil owner;

		ShareTask(QZoneShareUtil util, Activity activity, Bundle bundle)
		{
			this.owner = util;
			this.activity = activity;
			this.bundle = bundle;
		}

		@Override
		public void run()
		{
			// Runs on the worker thread started by shareInBackground, not on the thread that
			// called share.
			this.owner.tencent.shareToQzone(this.activity, this.bundle, this.owner.listener);
		}
	}
}
