/*
 * Stand-in for the Sina Weibo SDK's WeiboShareSDK, kept small: the API it makes keeps the last
 * share request (and, for an authorised share, what came with it) and reaches no network.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
	/** The last request sent through any API made here (null before any). */
	public static volatile SendMultiMessageToWeiboRequest lastRequest;
	/** With an authorised share (sendRequest with AuthInfo): its AuthInfo, token and listener; null otherwise. */
	public static volatile AuthInfo lastAuthInfo;
	public static volatile String lastToken;
	public static volatile WeiboAuthListener lastAuthListener;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				lastAuthInfo = null;
				lastToken = null;
				lastAuthListener = null;
				lastRequest = request;
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
					AuthInfo authInfo, String token, WeiboAuthListener listener) {
				lastAuthInfo = authInfo;
				lastToken = token;
				lastAuthListener = listener;
				lastRequest = request;
				return true;
			}
		};
	}
}
