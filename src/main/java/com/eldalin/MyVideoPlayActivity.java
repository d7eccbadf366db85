package com.eldalin;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.eldalin.util.EldaLinApplication;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

/**
 * Full-screen player for the path in the "videoPath" extra. It finishes itself when playback
 * completes.
 */
public class MyVideoPlayActivity extends BaseActivity implements
		MediaPlayer.OnCompletionListener {
	VideoView surfaceView;
	String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ac_myvideoplay);

		// Vitamio libraries are checked before the VideoView is used. Without them the checker
		// closes this activity and nothing more is set up.
		if (!LibsChecker.checkVitamioLibs(this)) {
			return;
		}

		videoPath = getIntent().getStringExtra("videoPath");
		surfaceView = (VideoView) findViewById(R.id.surfaceView);
		surfaceView.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		surfaceView.setBackgroundColor(getResources().getColor(
				R.color.emAllTransparent));
		surfaceView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
		surfaceView.setOnCompletionListener(this);
		surfaceView.setVideoPath(videoPath);
		surfaceView.requestFocus();
		// The view is sized to the screen dimensions stored on EldaLinApplication.
		params.width = EldaLinApplication.screenWidth;
		params.height = EldaLinApplication.screenHeight;
		surfaceView.setLayoutParams(params);

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped when the activity is destroyed. There is no view when the library
		// check closed it.
		if (surfaceView != null) {
			surfaceView.stopPlayback();
		}
	}
}
