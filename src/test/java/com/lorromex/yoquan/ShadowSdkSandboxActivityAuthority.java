package com.lorromex.yoquan;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * SDK 35's activity launch asks this with the system context, which Robolectric leaves null, so
 * LocalActivityManager (MainGroup's tabs) fails without it. Answers as the platform does.
 */
@Implements(SdkSandboxActivityAuthority.class)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return intent != null && "android.app.sdksandbox.action.START_SANDBOXED_ACTIVITY".equals(intent.getAction());
	}
}
