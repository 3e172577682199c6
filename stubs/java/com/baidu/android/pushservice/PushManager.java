/*
 * Stand-in for the Baidu push SDK's PushManager, kept small: it keeps what it was given and
 * reaches no network.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	/** The api key of the last startWork call (null before any). */
	public static volatile String lastApiKey;
	/** How many times startWork was called. */
	public static volatile int startWorkCount;
	/** The builder of the last setNotificationBuilder call, and its id. */
	public static volatile CustomPushNotificationBuilder lastNotificationBuilder;
	public static volatile int lastNotificationBuilderId;

	/**
	 * Unlike the SDK, which reports binding through PushMessageReceiver.onBind, this stub never
	 * calls back.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		lastApiKey = apiKey;
		startWorkCount++;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		lastNotificationBuilderId = id;
		lastNotificationBuilder = builder;
	}
}
