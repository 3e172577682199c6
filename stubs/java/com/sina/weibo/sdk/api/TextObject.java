/*
 * Stand-in for the Sina Weibo SDK's TextObject, kept small: the text of a share.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
