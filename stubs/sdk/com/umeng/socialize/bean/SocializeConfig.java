// Stands in for the Umeng social SDK's SocializeConfig: platforms shown and the WeChat handlers.
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.UMWXHandler;

public class SocializeConfig {
	public SHARE_MEDIA[] platforms;
	public SHARE_MEDIA[] platformOrder;

	/**
	 * Returns a bare handler; the Umeng SDK also registers WeChat here.
	 */
	public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
		return new UMWXHandler(appId, contentUrl);
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		return new UMWXHandler(appId, contentUrl);
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		this.platformOrder = platforms;
	}
}
