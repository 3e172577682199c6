/*
 * Stand-in for the Tencent QQ SDK's QQToken, kept small: the app id it belongs to.
 */
package com.tencent.connect.auth;

public class QQToken {
	public final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
