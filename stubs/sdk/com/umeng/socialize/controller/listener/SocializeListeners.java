// Stands in for the Umeng social SDK's callback interfaces.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

public class SocializeListeners {

	public interface SnsPostListener {
		public void onStart();

		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}

	public interface UMAuthListener {
		public void onStart(SHARE_MEDIA platform);

		public void onError(SocializeException e, SHARE_MEDIA platform);

		public void onComplete(Bundle value, SHARE_MEDIA platform);

		public void onCancel(SHARE_MEDIA platform);
	}

	public interface MulStatusListener {
		public void onStart();

		public void onComplete(MultiStatus status, int stCode, SocializeEntity entity);
	}
}
