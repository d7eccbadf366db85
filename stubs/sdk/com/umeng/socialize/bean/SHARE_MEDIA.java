// Stands in for the Umeng social SDK's platform list (only the platforms the app names).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE
}
