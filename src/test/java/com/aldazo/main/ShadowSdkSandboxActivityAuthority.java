package com.aldazo.main;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix: on SDK 35 ActivityThread asks this class whether an intent is an SDK sandbox
 * activity, which Robolectric's package manager cannot answer; LocalActivityManager
 * (MainActivity's module screens) then fails. None of the app's intents is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Answering false for every intent lets ActivityThread start each one as an ordinary
		// activity.
		return false;
	}
}
