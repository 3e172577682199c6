/*
 * Sends a text-and-image message to the Weibo share API from the activity given at construction.
 * The text joins title, shortened content and link; type 1 sends it directly, type 2 sends it with
 * auth info and the token read through AccessTokenKeeper, storing a fresh token once authorisation
 * completes. Any other type sends nothing.
 */
package com.tellarix.app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WBUtil {

	Activity activity = null;
	private IWeiboShareAPI weiboAPI;

	public WBUtil(final Activity activity, IWeiboShareAPI weiboAPI) {
		super();
		this.activity = activity;
		this.weiboAPI = weiboAPI;
	}

	/**
	 * 
	 * 描述：分享至新浪微博
	 * 
	 * @param type
	 *            1 直接分享，2 带授权分享
	 */
	public void shareToWeibo(final String url, final String title,
			final String contentstring, final Bitmap bitmap, final int type) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		// 内容过长时截断并加省略号
		String content = contentstring.length() > 41
				? contentstring.substring(0, 40) + "..." : contentstring;
		textObject.text = String.format("【%s】%s详情请点击%s", title,
				content,
				url);

		weiboMessage.textObject = textObject;
		// 2. 初始化从第三方到微博的消息请求
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		weiboMessage.imageObject = imageObject;

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// Millisecond timestamp, so two requests in the same millisecond share an id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		if (type == 1) {
			weiboAPI.sendRequest(activity, request);
		} else if (type == 2) {

			AuthInfo authInfo = new AuthInfo(
					activity,
					"YOUR_WEIBO_APP_KEY",
					"http://www.sina.com",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(activity.getApplicationContext());
			// An empty token is sent when none is stored, leaving authorisation to the share API.
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			weiboAPI.sendRequest(activity, request, authInfo, token,
					new WeiboAuthListener() {

						@Override
						public void onWeiboException(WeiboException exception) {

						}

						@Override
						public void onComplete(Bundle bundle) {
							// Overwrites the stored token so later type-2 shares reuse it.
							Oauth2AccessToken newToken = Oauth2AccessToken
									.parseAccessToken(bundle);
							AccessTokenKeeper.writeAccessToken(
									activity.getApplicationContext(), newToken);
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

}
