/*
 * Stand-in for the WeChat SDK's IWXAPI, kept small: the members the app calls.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
