/*
 * Stand-in for the WeChat SDK's SendMessageToWX, kept small: its request.
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req {
		/** 聊天 */
		public static final int WXSceneSession = 0;
		/** 朋友圈 */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
