/*
 * Stand-in for the Sina Weibo SDK's SendMultiMessageToWeiboRequest, kept small.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;
}
