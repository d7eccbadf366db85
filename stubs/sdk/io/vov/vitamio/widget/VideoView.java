// Stands in for Vitamio's VideoView: Android's own VideoView with Vitamio's listener type and layout setting.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
	public static final int VIDEO_LAYOUT_SCALE = 1;	//按比例缩放

	public int videoLayout = VIDEO_LAYOUT_SCALE;
	public float aspectRatio;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 给了地址就开始播放：调用方不再调用 start() */
	@Override
	public void setVideoPath(String path) {
		super.setVideoPath(path);
		start();
	}

	/**
	 * Only stores the layout and ratio; Vitamio's VideoView also resizes the video view to match
	 * them.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		this.videoLayout = layout;
		this.aspectRatio = aspectRatio;
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				l.onCompletion(new MediaPlayer(mp));
			}
		});
	}
}
