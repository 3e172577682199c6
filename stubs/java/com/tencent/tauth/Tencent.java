/*
 * Stand-in for the Tencent QQ SDK's Tencent, kept small: a QZone share is kept, not sent; a login
 * signs in at once, on the calling thread, as the user set in signedInOpenId / signedInNickname.
 * It reaches no network.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	/** Who signs in with login(). */
	public static volatile String signedInOpenId = "0123456789ABCDEF0123456789ABCDEF";
	public static volatile String signedInNickname = "QQ用户";
	/** The params of the last shareToQzone call (null before any). */
	public static volatile Bundle lastQzoneShare;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Only stores params; the listener is never called.
	 */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastQzoneShare = params;
	}

	/**
	 * Answers listener.onComplete with {"openid", "nickname", "access_token", "expires_in"}.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		JSONObject json = new JSONObject();
		try {
			json.put("openid", signedInOpenId);
			json.put("nickname", signedInNickname);
			json.put("access_token", "token_" + signedInOpenId);
			json.put("expires_in", 7776000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.onComplete(json);
		return 0;
	}
}
