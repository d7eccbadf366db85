/*
 * Robolectric shadow for SdkSandboxActivityAuthority on SDK 34 and up. Its
 * isSdkSandboxActivityIntent always returns false, so child pages start as ordinary activities.
 */
package com.eldalin;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** SDK 35 的 LocalActivityManager 需要它：ActivityGroup 的子页面都不是 SDK 沙箱页面 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
