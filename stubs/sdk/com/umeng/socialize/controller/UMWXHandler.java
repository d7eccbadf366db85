// Stands in for the Umeng social SDK's WeChat handler: keeps the titles set on it.
package com.umeng.socialize.controller;

public class UMWXHandler {
	public String appId;
	public String contentUrl;
	public String wxTitle;
	public String circleTitle;

	public UMWXHandler(String appId, String contentUrl) {
		this.appId = appId;
		this.contentUrl = contentUrl;
	}

	public void setWXTitle(String title) {
		this.wxTitle = title;
	}

	public void setCircleTitle(String title) {
		this.circleTitle = title;
	}
}
