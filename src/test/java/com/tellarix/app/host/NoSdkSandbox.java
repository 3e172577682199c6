/*
 * Robolectric finds this shadow by class name, since the sandbox class is outside the SDK jar; it
 * answers false for every context and intent, so each activity start skips the sandbox path.
 */
package com.tellarix.app.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host shim: LocalActivityManager.startActivity asks whether the intent is an SDK-sandbox activity,
 * which fails under Robolectric; no intent of this app is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandbox {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
