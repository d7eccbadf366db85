/*
 * Records a portrait video from camera 0 into a temp file, lets the user replay it, and hands its
 * path back to the calling screen. One image button steps through the states held by isRecorder,
 * isComplete and isPaly: start recording, stop, then play or pause. The close text either exits or
 * discards the file and returns to the recording state. A background thread posts message 1 every
 * second to refresh the time label, and the recorder's info listener posts message 2 when a limit
 * is hit, which ends the recording on the main thread.
 */
package com.eldalin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldalin.customView.CustomDialog;
import com.eldalin.util.EldaLinApplication;
import com.eldalin.util.EldaLinConstant;
import com.eldalin.util.EldaLinUtil;

import java.io.File;
import java.io.IOException;

public class MyVideoRecorder extends Activity implements View.OnClickListener,MediaPlayer.OnCompletionListener{

	/**
	 * Byte cap for setMaxFileSize; reaching it sends message 2 with a notice text, so a dialog is
	 * shown.
	 */
	private long size=8*1000*1000;//文件大小
	/**
	 * Duration cap in milliseconds (60 s), used both as the recorder limit and as the right-hand
	 * side of the time label.
	 */
	private int maxTime=60*1000;//读秒
	private CustomDialog dialog;
	/**
	 * Elapsed milliseconds, written by the timer thread and read on the main thread when message 1
	 * is handled.
	 */
	private int currentTime;
	private Camera camera;
	private MediaRecorder mediaRecorder;
	private MediaPlayer mediaPlayer;
	/**
	 * Ends the timer loop; cleared when recording starts and set by stopRecorder and onDestroy.
	 */
	private boolean isStop=false;
	/**
	 * isRecorder, isComplete and isPaly together decide what a click on imgRecorder does: stop
	 * recording, toggle playback, or start recording.
	 */
	private boolean isRecorder=false;
	private boolean isComplete=false;
	private boolean isPaly=false;
	private File videoFile;
	/**
	 * Screen width and the matching 4:3 portrait height, shared by the preview, playback surface
	 * and thumbnail.
	 */
	private float newWidth;
	private float newHeight;
	
	private ImageView imgRecorder;
	private SurfaceHolder recorderSurfaceHolder;
	private SurfaceHolder playSurfaceHolder;
	private SurfaceView recorderSurfaceView;
	private SurfaceView playSurfaceView;
	private TextView txtTime;
	private TextView txtClose;
	private TextView txtOK;
	private ImageView imgHint;
	private ImageView imageView;
	private long currentSize;
	private int rotation;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ac_myvideorecorder);
		videoFile=new File(EldaLinConstant.TempFilePath, EldaLinConstant.VIDEO_TEMP_FILE);
		// Height is width divided by 3/4; for a 1080 px wide screen that gives 1440 px.
		float scale=(float) 3/4;
		newWidth=EldaLinApplication.screenWidth;
		newHeight=newWidth/scale;
		// The camera is opened here, before the surface exists; surfaceCreated checks for null and
		// closes the screen if opening failed.
		camera=Camera.open(0);
		initView();
		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		layoutParams.height=(int) newHeight;
		imageView.setLayoutParams(layoutParams);
		
		// Space left under the preview after a 68dp bar. For example, with a 1920 px screen, a
		// 1440 px preview and 68dp at density 3 (204 px), this is 276 px, which is above 25dp (75
		// px), so the label takes all 276 px.
		int textHeight = (int)(EldaLinApplication.screenHeight-(newHeight+EldaLinUtil.dip2px(this,68)));
		if (textHeight > EldaLinUtil.dip2px(this,25)) {//剩余高度够用时，计时栏占满剩余高度，否则至少25dp
			ViewGroup.LayoutParams params =txtTime.getLayoutParams();
			params.height=textHeight;
			txtTime.setLayoutParams(params);
		}else {
			ViewGroup.LayoutParams params =txtTime.getLayoutParams();
			params.height=EldaLinUtil.dip2px(this,25);
			txtTime.setLayoutParams(params);
		}
		
		recorderSurfaceHolder = recorderSurfaceView.getHolder();
		recorderSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		recorderSurfaceHolder.setFixedSize((int)newWidth,(int)newHeight);
		recorderSurfaceHolder.setKeepScreenOn(true);
		recorderSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (camera != null) {
					Camera.Parameters parameters = camera.getParameters();
					camera.setParameters(parameters);
					// 设置手机竖屏录制视频
					camera.setDisplayOrientation(90);
				} else {
					Toast.makeText(getApplicationContext(),"Camera not available!",Toast.LENGTH_LONG).show();
					finish();
				}
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				try {
					camera.getParameters().setPreviewSize(width, height);
					camera.getParameters().setPreviewFormat(PixelFormat.JPEG);
					// The preview is reattached and restarted on every surface change, including
					// when the surface is recreated after a retake.
					camera.setPreviewDisplay(holder);
					camera.startPreview();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		// Draws the time label once before any recording, with currentTime still 0.
		handler.sendEmptyMessage(1);
	}

	private void initView(){
		imageView=(ImageView) findViewById(R.id.imageView);
		recorderSurfaceView=(SurfaceView) findViewById(R.id.recorderSurfaceView);
		playSurfaceView=(SurfaceView) findViewById(R.id.playSurfaceView);
		txtTime=(TextView) findViewById(R.id.txtTime);
		txtOK=(TextView) findViewById(R.id.txtOK);
		txtOK.setOnClickListener(this);
		txtClose=(TextView) findViewById(R.id.txtClose);
		txtClose.setOnClickListener(this);
		imgRecorder=(ImageView) findViewById(R.id.imgRecorder);
		imgRecorder.setOnClickListener(this);
		imgHint=(ImageView) findViewById(R.id.imgHint);
	}
	
	/**
	 * The preview is stopped and the camera unlocked before MediaRecorder can take it. The setters
	 * follow the order MediaRecorder requires: sources, then output format, then size, rate and
	 * encoders, then output file, then prepare and start. Any failure resets isRecorder and skips
	 * the timer.
	 */
	private void recorder(){
		try {
			isStop=false;
			isRecorder=true;
			mediaRecorder = new MediaRecorder();
			if (camera != null) {
				camera.stopPreview();
				camera.unlock();
				mediaRecorder.setCamera(camera);
			}
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 视频源
			// Stores a 90° rotation in the file so players show the 320x240 frames upright in
			// portrait.
			mediaRecorder.setOrientationHint(90);//旋转90度
			
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);// 视频输出格式
			mediaRecorder.setVideoSize(320, 240);
			mediaRecorder.setVideoFrameRate(15);// 设置帧频率
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 音频格式
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);// 视频录制格式

			mediaRecorder.setOutputFile(videoFile.getAbsolutePath());// 保存路径


			mediaRecorder.setPreviewDisplay(recorderSurfaceHolder.getSurface());
			
			mediaRecorder.setMaxFileSize(size);
			mediaRecorder.setMaxDuration(maxTime);
			mediaRecorder.prepare();
			mediaRecorder.start();
			
			mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					switch (what) {
					case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
						// The duration limit stops without a dialog; only the size limit passes a
						// text for the handler to show.
						handler.sendEmptyMessage(2);
						break;
					case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
						handler.sendMessage(handler.obtainMessage(2, "视频的大小超过最大的录制限制！"));
						break;

					default:
						break;
					}
				}
			});
			timer();
		} catch (Exception e) {
			e.printStackTrace();
			isRecorder = false;
		}
	}
	/**
	 * Switches the screen to review mode and finalizes the file. stop() throws when almost nothing
	 * was recorded, so the file is deleted in that case. The recorder is released either way, and
	 * the thumbnail replaces both surfaces.
	 */
	private void stopRecorder(){
		isStop=true;
		imgRecorder.setImageResource(R.drawable.video_start_play);
		txtOK.setVisibility(View.VISIBLE);
		txtOK.setText("使用视频");
		txtClose.setText("重录");
		imgHint.setVisibility(View.GONE);
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {//刚开始就停止时没有录到数据，文件不能用
				e.printStackTrace();
				videoFile.delete();
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		isComplete=true;
		isRecorder=false;
		imageView.setVisibility(View.VISIBLE);
		Bitmap bitmap=EldaLinUtil.getVideoThumbnail(videoFile.getAbsolutePath());
		imageView.setImageBitmap(bitmap);
		recorderSurfaceView.setVisibility(View.GONE);
		playSurfaceView.setVisibility(View.GONE);
		// isComplete is already true here, so onClick takes the retake branch and restores the
		// pre-recording screen.
		if (!videoFile.exists()) {//没有录到视频，回到录制前
			onClick(txtClose);
		}
	}

	
	/**
	 * Counts whole seconds on its own thread; after the third one-second sleep currentTime is
	 * 3000. isStop is checked again after each sleep so no tick is posted once recording has
	 * stopped.
	 */
	private void timer(){
		new Thread(){
			@Override
			public void run() {
				int i=0;
				while (!isStop) {
					i++;
					try {
						sleep(1000);
						currentTime=i*1000;
						if (!isStop) {
							handler.sendEmptyMessage(1);
						}else {
							break;
						}
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * Runs on the main thread. Message 1 redraws "current/max"; message 2 ends recording, first
	 * showing a dialog when the message carries text.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String max_time = EldaLinUtil.getTimeFromInt(maxTime);
				String current = EldaLinUtil.getTimeFromInt(currentTime);
				txtTime.setText(current+"/" + max_time);
				break;
			case 2:
				if (msg.obj != null) {//录制完成的提示
					dialog = new CustomDialog(MyVideoRecorder.this);
					dialog.setTextContent(msg.obj.toString());
					dialog.setButtonName1("确定");
					dialog.show(MyVideoRecorder.this, null);
				}
				stopRecorder();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtClose://关闭或重录
			// Retake: deletes the file, drops any player and resets all three state flags. Showing
			// the recorder surface again recreates it, and its callbacks restart the preview.
			if (isComplete) {//删除重录
				if (videoFile.exists()) {
					videoFile.delete();
				}
				if (mediaPlayer != null) {//回放中重录：先放掉播放器
					mediaPlayer.release();
					mediaPlayer = null;
				}
				isRecorder=false;
				isComplete=false;
				isPaly=false;
				txtClose.setText("退出");
				txtOK.setVisibility(View.GONE);
				imgRecorder.setImageResource(R.drawable.video_start_recorder);
				imageView.setVisibility(View.GONE);
				playSurfaceView.setVisibility(View.GONE);
				recorderSurfaceView.setVisibility(View.VISIBLE);
			}else {
				// Before any recording is complete, close simply leaves; onDestroy releases the
				// camera and recorder.
				finish();
			}
			break;
		case R.id.imgRecorder://录制或播放
			if (isRecorder) {//停止录制
				stopRecorder();
			}else if (isComplete) {//播放
				if (isPaly) {//暂停播放
					pauseVideo();
					imgRecorder.setImageResource(R.drawable.video_start_play);
				}else {//开始播放
					palyVideo();
					imgRecorder.setImageResource(R.drawable.video_pause);
				}
			}else {
				recorder();
				imgRecorder.setImageResource(R.drawable.video_stop);
				imgHint.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.txtOK://向上个界面传递路径
			Intent intent=new Intent();
			// The caller receives the absolute temp file path under the key "videoPath".
			intent.putExtra("videoPath", videoFile.getAbsolutePath());
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.button1:
			dialog.dismiss();
			break;
		}
	}

	private void palyVideo(){
		isPaly = true;
		// Resumes a paused player only while its surface is still shown; otherwise the play
		// surface is shown and the player is built in surfaceCreated.
		if (mediaPlayer != null&&playSurfaceView.getVisibility()==View.VISIBLE) {
			mediaPlayer.start();
		} else {
			imageView.setVisibility(View.GONE);
			recorderSurfaceView.setVisibility(View.GONE);
			playSurfaceView.setVisibility(View.VISIBLE);
			// The callback is added only once; later calls rely on the surface being recreated
			// when the view becomes visible again.
			if (playSurfaceHolder != null) {//回调已经加过，画面建好时它会建播放器
				return;
			}
			playSurfaceHolder = playSurfaceView.getHolder();
			playSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			playSurfaceHolder.setFixedSize((int)newWidth,(int)newHeight);
			playSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
			playSurfaceHolder.setKeepScreenOn(true);
			playSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
				
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
				}
				
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					// Releases the previous player so that a recreated surface never leaves two
					// players alive.
					if (mediaPlayer != null) {//回到页面时画面重建：先放掉原来的播放器
						mediaPlayer.release();
					}
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnCompletionListener(MyVideoRecorder.this);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setDisplay(playSurfaceHolder);
					try {
						mediaPlayer.setDataSource(videoFile.getAbsolutePath());
						mediaPlayer.prepare();
						mediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
				}
			});
		}
	}
	/**
	 * Clears isPaly so the next click on imgRecorder resumes through palyVideo.
	 */
	private void pauseVideo(){
		isPaly=false;
		mediaPlayer.pause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread if the screen closes mid-recording.
		isStop=true;//录像中关掉页面，计时也要停
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		isPaly=false;
		mediaPlayer.release();
		mediaPlayer=null;
		recorderSurfaceView.setVisibility(View.GONE);
		playSurfaceView.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		imgRecorder.setImageResource(R.drawable.video_start_play);
	}
}
