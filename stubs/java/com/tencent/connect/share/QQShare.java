/*
 * Stand-in for the Tencent QQ SDK's QQShare, kept small: a share to QQ is kept, not sent; it
 * reaches no network.
 */
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class QQShare {
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
	public static final String SHARE_TO_QQ_APP_NAME = "appName";

	/** The params of the last shareToQQ call (null before any). */
	public static volatile Bundle lastShare;

	public QQShare(Context context, QQToken token) {
	}

	/**
	 * Only stores params and never calls the listener; the Tencent SDK hands the share to QQ and
	 * reports back through the listener.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
	}
}
