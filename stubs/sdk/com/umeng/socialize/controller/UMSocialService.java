// Stands in for the Umeng social SDK's UMSocialService: a share and sign-in stand-in. Every call
// is answered as done (200). What was posted and the account followed are kept in public static
// fields a run can read.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.MulStatusListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	/** 一次分享 */
	public static class Post {
		public SHARE_MEDIA platform;
		public String text;
		public String imageUrl;
	}

	public static final List<Post> posts = new ArrayList<Post>();
	public static SHARE_MEDIA followedPlatform;
	public static String followed;	//最后关注的账号

	SocializeEntity entity;
	SocializeConfig config = new SocializeConfig();
	String shareContent;
	UMImage shareImage;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/**
	 * Succeeds at once with code 200 and no network call, recording text and image URL in posts;
	 * the Umeng SDK sends to the platform and reports its real result.
	 */
	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		Post post = new Post();
		post.platform = platform;
		post.text = shareContent;
		post.imageUrl = shareImage == null ? null : shareImage.url;
		posts.add(post);
		listener.onComplete(platform, 200, entity);
	}

	// 分享面板: 不显示
	public void openShare(Activity activity, boolean forceLogin) {
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		listener.onComplete(new Bundle(), platform);
	}

	public void follow(Context context, SHARE_MEDIA platform, MulStatusListener listener, String... uids) {
		listener.onStart();
		followedPlatform = platform;
		followed = uids[uids.length - 1];
		listener.onComplete(new MultiStatus(200), 200, entity);
	}
}
