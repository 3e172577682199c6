/*
 * Stand-in for the WeChat SDK's WXAPIFactory, kept small: the API it makes keeps the last request
 * and reaches no network.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	/** The last request sent through any API made here (null before any). */
	public static volatile SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				// Only records the request and returns true; WeChat is never opened, unlike the
				// SDK.
				lastReq = req;
				return true;
			}
		};
	}
}
