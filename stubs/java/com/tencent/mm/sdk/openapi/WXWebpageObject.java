/*
 * Stand-in for the WeChat SDK's WXWebpageObject, kept small: the page's url.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
