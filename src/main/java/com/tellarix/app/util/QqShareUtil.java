/*
 * Shares a link to QQ through the Tencent SDK's QQShare. share builds a Bundle with the title,
 * link, image URL, summary and the app name from resources. It then starts a new thread whose
 * ShareTask calls shareToQQ with the stored activity and listener.
 */
package com.tellarix.app.util;

import android.app.Activity;
import android.os.Bundle;

import com.tellarix.app.R;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;

public class QqShareUtil {
	private Activity activity;
	QQShare qqShare ;
	IUiListener listener;
	
	
	public QqShareUtil(Activity activity,QQShare qqShare,IUiListener listener) {
		this.activity = activity;
		this.qqShare = qqShare;
		this.listener = listener;
	}
	
	private void shareInBackground(final Bundle params){
		final Activity activity = this.activity;
		
		new Thread(new ShareTask(this, activity, params)).start();
		
		
	}

	public void share(String targetUrl, String title, String content, String imgUrl){
		Bundle params = new Bundle();
		// Same rule as the QQ Zone share: content must be non-null, and text of 42 or more
		// characters is cut to 40 plus "...".
		if(content.length()>41){//如果大于41，前边40个字符+...
			content = content.substring(0, 40) +"...";
		}
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
		// Unlike the QQ Zone share, imgUrl is put as given, with no emptiness check.
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
		// Reads the app name from resources on the caller's thread, before the worker thread
		// starts.
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME,activity.getResources().getString(R.string.app_name));
		shareInBackground(params);
	}
	
	
	/**
	 * Holds the owner rather than copies of its fields, so qqShare and listener are read when run
	 * executes.
	 */
	static class ShareTask implements Runnable {
		private final Activity activity;
		private final Bundle bundle;
		final QqShareUtil owner;

		ShareTask(QqShareUtil util, Activity activity, Bundle bundle)
		{
			this.owner = util;
			this.activity = activity;
			this.bundle = bundle;
		}

		@Override
		public void run()
		{
			this.owner.qqShare.shareToQQ(this.activity, this.bundle, this.owner.listener);
		}
	}
}
