/*
 * Stand-in for the Sina Weibo SDK's WeiboMultiMessage, kept small: the text and image of a share.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
}
