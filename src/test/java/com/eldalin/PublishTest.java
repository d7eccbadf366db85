/*
 * Drives the publish page end to end under Robolectric. Each test opens NewZuoPinActivity from the
 * home feed or an activity detail page and fills it in through its views. It hands camera,
 * gallery, crop and recorder results back with receiveResult, then reads the work the stub server
 * received. The helpers keep the order these steps need: a photo goes through the camera or picker
 * and then the crop page, labels are ticked only once the first recommended row holds three boxes,
 * and send waits for the page to finish before reading server.works. Media is faked by writing
 * files of known sizes and registering metadata on the media shadows, and EarlyStopRecorder makes
 * stop throw on an empty output file.
 */
package com.eldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eldalin.dao.FileDao;
import com.eldalin.util.EldaLinApplication;
import com.eldalin.util.EldaLinConstant;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.vov.vitamio.LibsChecker;

import stubserver.Model.Work;

/** 发布作品：图文、语音、视频，发布后分享，全屏播放视频，发布前的检查 */
public class PublishTest extends EldaLinTestBase {

	/** 图文：表情、拍照后裁剪、两个标签、位置；发布后首页有这件作品 */
	@Test
	public void publishTextWithPhoto() throws Exception {
		loginAs("13800000001", "123456", "小明");
		// Sets a last known location and the geocoder's answer, so tapping imgAddr later shows
		// exactly this address in txtAddr and in w.address.
		locateAt("北京市海淀区中关村");
		MainPageActivity main = FeedTest.home();
		Intent open = openFrom(main);
		NewZuoPinActivity a = setup(NewZuoPinActivity.class, open);
		waitLabels(a);
		click(a.findViewById(R.id.imgBiaoqing));
		View faces = FeedTest.popup();
		// The face grid lives in a popup, so wait until it is inflated. Clicking item 0 puts
		// "[微笑]" ahead of the text appended next, which gives "[微笑]画了一朵花".
		waitFor(() -> faces.findViewById(R.id.gvBiaoQing) != null);
		GridView grid = faces.findViewById(R.id.gvBiaoQing);
		grid.performItemClick(null, 0, 0);
		((EditText) a.findViewById(R.id.etContent)).append("画了一朵花");
		cameraPhoto(a);
		click(a.findViewById(R.id.layoutAddLabel));
		// Labels keep their tap order and are joined with an underscore, so 音乐 then 舞蹈 becomes
		// "音乐_舞蹈" and 舞蹈 fills the second label slot.
		label(a, "音乐");
		label(a, "舞蹈");
		assertEquals("舞蹈", text(a.getWindow().getDecorView(), R.id.txtAddLabel2));
		click(a.findViewById(R.id.imgAddr));
		waitFor(() -> text(a.getWindow().getDecorView(), R.id.txtAddr).equals("北京市海淀区中关村"));
		Work w = send(a);

		// Type 0 is the picture-and-text work; the voice test expects 1 and the video test 2.
		assertEquals(0, w.type);
		assertEquals("[微笑]画了一朵花", w.content);
		assertEquals("音乐_舞蹈", w.lables);
		assertEquals("北京市海淀区中关村", w.address);
		assertTrue(new File(new FileDao().getFileUrlToFilePath(a, w.image, 2)).isFile());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// No share platform was chosen, so the page finishes with RESULT_OK and no result Intent.
		assertNull(shadowOf(a).getResultIntent());
		// 主页收到结果，首页重新加载出新作品
		result(main, open, a);
		ListView lv = FeedTest.feed(main);
		// Delivering the result makes the main page rebuild its home tab. The wait passes only
		// once the feed has reloaded with two items and no header view.
		waitFor(() -> lv.getHeaderViewsCount() == 0 && lv.getAdapter().getCount() == 2);
		assertEquals("[微笑]画了一朵花", text(FeedTest.row(main, lv, 0), R.id.txtContent));
	}

	/** 语音：按住录音、松开，显示时长；相册选图；语音和图片都存进本地文件表 */
	@Test
	public void publishVoiceWithPhoto() throws Exception {
		loginAs("13800000001", "123456", "小明");
		NewZuoPinActivity a = setup(NewZuoPinActivity.class, openFrom(FeedTest.home()));
		waitLabels(a);
		click(a.findViewById(R.id.imgYuyin));
		View speak = a.findViewById(R.id.btnSpeak);
		assertTrue(speak.isShown());
		long t = SystemClock.uptimeMillis();
		// Holding btnSpeak records. While it is held, the test writes 2000 bytes to voice_temp.ca
		// in the temp folder, and the saved voice file must later have the same length.
		speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		write(new File(EldaLinConstant.TempFilePath + "voice_temp.ca"), 2000);
		// The up event is 3200 ms after the down event. The page shows whole seconds, so 3.2 s
		// becomes "3''" and the work carries seconds = 3.
		speak.dispatchTouchEvent(MotionEvent.obtain(t, t + 3200, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("3''", text(a.getWindow().getDecorView(), R.id.btnVoice));
		assertTrue(a.findViewById(R.id.layoutVoice).isShown());

		// 从相册选一张图
		click(a.findViewById(R.id.imageViewPhoto));
		// dialogButton2 is the gallery choice. It must start ACTION_PICK, and the returned file
		// Uri still has to pass through the crop page.
		click(FeedTest.popup().findViewById(R.id.dialogButton2));
		Intent pick = nextStarted(a);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png"));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		crop(a);
		click(a.findViewById(R.id.layoutAddLabel));
		label(a, "音乐");
		Work w = send(a);

		assertEquals("发布成功！", latestToast());
		assertEquals(1, w.type);
		assertEquals(3, w.seconds);
		// Only a voice and a photo were given, so the work reaches the server with no content.
		assertNull(w.content);
		// The audio URL maps back to a path under VoicePath, and that file keeps the 2000 bytes
		// written while recording.
		String voice = new FileDao().getFileUrlToFilePath(a, w.audio, 3);
		assertTrue(voice.startsWith(EldaLinConstant.VoicePath));
		assertEquals(2000, new File(voice).length());
		assertTrue(new File(new FileDao().getFileUrlToFilePath(a, w.image, 2)).isFile());
	}

	/** 视频：从活动的“参加”进来，标签是活动的；录像，封面取视频缩略图；活动页重新加载出它 */
	@Test
	public void publishVideoFromAnActivity() throws Exception {
		loginAs("13800000001", "123456", "小明");
		FeedTest.home();
		SquareHuodongInfoActivity huodong = setup(SquareHuodongInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SquareHuodongInfoActivity.class).putExtra("huodongId", 1));
		// Wait for activity 1's details to load, so btnSend starts the publish page carrying that
		// activity's label.
		waitFor(() -> text(huodong.getWindow().getDecorView(), R.id.txtHuodongTitle).equals("春天的画"));
		click(huodong.findViewById(R.id.btnSend));
		Intent open = nextStarted(huodong);
		assertEquals("春天的画", open.getStringExtra("huodongLabel"));
		NewZuoPinActivity a = setup(NewZuoPinActivity.class, open);
		// The activity label arrives preset in the first slot, so no label is ticked here and the
		// server sees only "春天的画".
		assertEquals("春天的画", text(a.getWindow().getDecorView(), R.id.txtAddLabel1));
		a.findViewById(R.id.rbVideo).performClick();
		click(a.findViewById(R.id.imageViewVideo));
		// dialogButton1 starts MyVideoRecorder. It is built from that Intent here, and its result
		// is handed back by hand below.
		click(FeedTest.popup().findViewById(R.id.dialogButton1));
		Intent record = nextStarted(a);
		MyVideoRecorder recorder = setup(MyVideoRecorder.class, record);
		// The first tap starts recording. The 5000-byte file and its metadata are put in place
		// before the second tap stops it, so the stop finds a non-empty recording.
		click(recorder.findViewById(R.id.imgRecorder));
		File video = new File(EldaLinConstant.TempFilePath, "video_temp.3gp");
		write(video, 5000);
		video(video);
		click(recorder.findViewById(R.id.imgRecorder));
		assertEquals("使用视频", text(recorder.getWindow().getDecorView(), R.id.txtOK));
		click(recorder.findViewById(R.id.txtOK));
		// The recorder returns the temp file's absolute path under "videoPath", and that same
		// Intent is delivered to the publish page.
		assertEquals(video.getAbsolutePath(), shadowOf(recorder).getResultIntent().getStringExtra("videoPath"));
		shadowOf(a).receiveResult(record, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
		assertTrue(a.findViewById(R.id.btnDelVideo).isShown());
		((EditText) a.findViewById(R.id.etContent)).setText("我的舞蹈");
		Work w = send(a);

		assertEquals(2, w.type);
		assertEquals("春天的画", w.lables);
		assertTrue(w.video.endsWith(".3gp"));
		// image is set although no photo was chosen: the cover is the frame that video()
		// registered.
		assertNotNull(w.image);
		assertEquals(video.length(), new File(new FileDao().getFileUrlToFilePath(a, w.video, 4)).length());
		// Handing RESULT_OK back to the detail page makes it reload, which shows up as a second
		// hit on piazza_activities_detail.php.
		shadowOf(huodong).receiveResult(open, Activity.RESULT_OK, null);
		waitFor(() -> server.hits.get("piazza_activities_detail.php") == 2);
	}

	/** 发布时选了分享平台：主页通过 umeng 分享并广播首页刷新 */
	@Test
	public void shareAfterPublishing() throws Exception {
		loginAs("13800000001", "123456", "小明");
		MainPageActivity main = FeedTest.home();
		Intent open = openFrom(main);
		NewZuoPinActivity a = setup(NewZuoPinActivity.class, open);
		waitLabels(a);
		((EditText) a.findViewById(R.id.etContent)).setText("分享我的画");
		cameraPhoto(a);
		click(a.findViewById(R.id.layoutAddLabel));
		label(a, "绘画");
		// Both platform icons are tapped, yet the result names only 新浪微博 and exactly one post goes
		// out, to SINA.
		a.findViewById(R.id.imgWechat).performClick();
		a.findViewById(R.id.imgSina).performClick();
		Work w = send(a);

		assertEquals("新浪微博", shadowOf(a).getResultIntent().getStringExtra("shareStr"));
		// Cleared just before delivery, so the count covers only the share made by the main page.
		UMSocialService.posts.clear();
		result(main, open, a);
		assertEquals(1, UMSocialService.posts.size());
		assertEquals(SHARE_MEDIA.SINA, UMSocialService.posts.get(0).platform);
		// The post text is the work's content followed by " -", and its image is the work's image
		// URL on the server.
		assertTrue(UMSocialService.posts.get(0).text.startsWith("分享我的画 -"));
		assertEquals(w.image, UMSocialService.posts.get(0).imageUrl);
		// A second home.php hit shows that the refresh broadcast reloaded the feed.
		waitFor(() -> server.hits.get("home.php") == 2);
	}

	/** 全屏播放：把路径交给视频控件，播放完关闭；设备上的播放库还没准备好时直接关闭 */
	@Test
	public void videoPlaysFullScreenAndFinishes() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyVideoPlayActivity.class).putExtra("videoPath", "/sdcard/a.3gp");
		MyVideoPlayActivity play = setup(MyVideoPlayActivity.class, open);
		// The VideoView has the id surfaceView; its shadow records the path it was given and its
		// playback state.
		ShadowVideoView video = shadowOf((android.widget.VideoView) play.findViewById(R.id.surfaceView));
		assertEquals("/sdcard/a.3gp", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertFalse(play.isFinishing());
		// A completion with a null player is enough to close the page.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(play.isFinishing());
		// 设备上的播放库还没准备好：页面关掉，不用视频控件
		LibsChecker.initialized = false;
		try {
			ActivityController<MyVideoPlayActivity> c = Robolectric.buildActivity(MyVideoPlayActivity.class, open).setup();
			assertTrue(c.get().isFinishing());
			assertNull(shadowOf((android.widget.VideoView) c.get().findViewById(R.id.surfaceView)).getVideoPath());
			c.destroy();
		} finally {
			LibsChecker.initialized = true;
		}
	}

	/** 录像页：刚开始就停没有录到东西，回到录制前；重录有预览；回放两遍，每遍一个播放器；录像中关掉页面，计时停、相机放开 */
	@Test
	@Config(shadows = EarlyStopRecorder.class)
	public void recorderTakesAgainPlaysBackAndLetsGo() throws Exception {
		File video = new File(EldaLinConstant.TempFilePath, "video_temp.3gp");
		// Delete any earlier take, so the first start/stop pair leaves an empty output and
		// EarlyStopRecorder's stop throws.
		video.delete();
		ActivityController<MyVideoRecorder> c = Robolectric.buildActivity(MyVideoRecorder.class).setup();
		MyVideoRecorder r = c.get();
		View root = r.getWindow().getDecorView(), rec = r.findViewById(R.id.imgRecorder), close = r.findViewById(R.id.txtClose);
		View preview = r.findViewById(R.id.recorderSurfaceView);
		// 刚开始录就停：没录到东西，回到录制前
		click(rec);
		click(rec);
		// After the failed stop the page is back in its pre-recording state: the close button
		// reads "退出", there is no OK button, and the preview is visible.
		assertEquals("退出", text(root, R.id.txtClose));
		assertFalse(r.findViewById(R.id.txtOK).isShown());
		assertTrue(preview.isShown());
		// 录一段后重录
		click(rec);
		write(video, 5000);
		// With 5000 bytes and metadata in place the stop succeeds, and the close button turns into
		// "重录".
		video(video);
		click(rec);
		assertEquals("重录", text(root, R.id.txtClose));
		// Tapping 重录 deletes the recorded file and returns to the live preview with the thumbnail
		// ImageView hidden.
		click(close);
		assertFalse(video.exists());
		assertTrue(preview.isShown());
		assertFalse(r.findViewById(R.id.imageView).isShown());
		// 再录一段，放两遍（画面建好时建播放器）
		click(rec);
		write(video, 5000);
		// This take only writes bytes, because the shadowed stop checks just the file length.
		click(rec);
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every new MediaPlayer gets a 3000 ms duration, and the create listener collects each
		// player's shadow so the count can be checked on every pass.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		// The playback SurfaceView's holder is a fake, so surface creation has to be fired by
		// hand.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(r.findViewById(R.id.playSurfaceView)))
				.getFakeSurfaceHolder();
		// On each pass, tapping rec plays the take back. Firing surfaceCreated must create a new
		// player (1, then 2) in STARTED state, and invoking its completion ends the pass.
		for (int i = 1; i <= 2; i++) {
			click(rec);
			// The callbacks are copied first, so a callback that adds or removes callbacks on this
			// holder cannot disturb the loop.
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
				callback.surfaceCreated(holder);
			assertEquals(i, players.size());
			assertEquals(ShadowMediaPlayer.State.STARTED, players.get(i - 1).getState());
			players.get(i - 1).invokeCompletionListener();
		}
		// 重录，录像中关掉页面
		click(close);
		// 重录 and then rec start a new recording, so the page is destroyed in the middle of
		// recording.
		click(rec);
		// The private camera field is read by reflection to get its shadow before the page is torn
		// down.
		Field camera = MyVideoRecorder.class.getDeclaredField("camera");
		camera.setAccessible(true);
		ShadowCamera shadowCamera = shadowOf((Camera) camera.get(r));
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The timer text is captured after destruction. After 1500 ms of real time and another
		// drain of the main looper, it must be unchanged.
		String time = text(root, R.id.txtTime);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(time, text(root, R.id.txtTime));
		// Destroying the page while recording must release the camera.
		assertTrue(shadowCamera.isReleased());
	}

	/** 发布前的检查，依次：没有图片、没有文字或语音、没有标签、封面不在了、没有视频；标签最多两个 */
	@Test
	public void checksBeforePosting() throws Exception {
		loginAs("13800000001", "123456", "小明");
		NewZuoPinActivity a = setup(NewZuoPinActivity.class, openFrom(FeedTest.home()));
		waitLabels(a);
		View send = a.findViewById(R.id.btnSend);
		// The checks fire one at a time in this order, and each stops the send: photo, then text
		// or voice, then label.
		click(send);
		assertEquals("请上传照片", latestToast());
		cameraPhoto(a);
		click(send);
		assertEquals("说点什么再发布吧", latestToast());
		((EditText) a.findViewById(R.id.etContent)).setText("一幅画");
		click(send);
		assertEquals("最少选择一个标签", latestToast());

		click(a.findViewById(R.id.layoutAddLabel));
		label(a, "音乐");
		label(a, "舞蹈");
		// A third tick is refused with a toast and the box stays unchecked; label() still returns
		// the box so this can be asserted.
		CheckBox third = label(a, "绘画");
		assertEquals("最多选择两个标签", latestToast());
		assertFalse(third.isChecked());

		// Removing the chosen photo from the temp folder triggers the file-not-found check before
		// any upload.
		new File(EldaLinConstant.TempFilePath, "camera_image_1.jpg").delete();
		click(send);
		assertEquals("图片文件没有找到", latestToast());
		// Switching to video makes the missing video the next failure.
		a.findViewById(R.id.rbVideo).performClick();
		click(send);
		assertEquals("请上传视频", latestToast());
		// None of the failed sends reached the server: sent.php was never called.
		assertNull(server.hits.get("sent.php"));
		// 音量键交给系统
		assertFalse(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	/** 相册里的视频：找不到文件的不用；超过 8,000,000 字节不上传 */
	@Test
	public void videoOverTheSizeLimitIsRefused() throws Exception {
		loginAs("13800000001", "123456", "小明");
		NewZuoPinActivity a = setup(NewZuoPinActivity.class, openFrom(FeedTest.home()));
		waitLabels(a);
		a.findViewById(R.id.rbVideo).performClick();
		click(a.findViewById(R.id.imageViewVideo));
		click(FeedTest.popup().findViewById(R.id.dialogButton2));
		Intent pick = nextStarted(a);
		// 取不到文件路径的视频
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/video%3A7")));
		assertEquals("视频文件没有找到", latestToast());
		assertFalse(a.findViewById(R.id.btnDelVideo).isShown());
		click(a.findViewById(R.id.imageViewVideo));
		click(FeedTest.popup().findViewById(R.id.dialogButton2));
		pick = nextStarted(a);
		File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.3gp");
		// setLength makes a file of 8000001 bytes, one over the 8,000,000 limit, without writing
		// its contents.
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			f.setLength(8000001);
		}
		// Metadata is registered so the file is accepted as a video when picked; the size refusal
		// comes only at send.
		video(big);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
		((EditText) a.findViewById(R.id.etContent)).setText("跳舞");
		click(a.findViewById(R.id.layoutAddLabel));
		label(a, "舞蹈");
		click(a.findViewById(R.id.btnSend));
		assertEquals("视频文件过大，无法上传", latestToast());
		assertNull(server.hits.get("sent.php"));
	}

	// ---- helpers ----

	/** 点主页中间的发布按钮，返回打开发布页的 Intent */
	static Intent openFrom(MainPageActivity main) {
		// The centre publish button is layoutInput. The started Intent is returned both for setup
		// and for handing the result back later.
		click(main.findViewById(R.id.layoutInput));
		Intent open = nextStarted(main);
		assertEquals(NewZuoPinActivity.class.getName(), open.getComponent().getClassName());
		return open;
	}

	static void waitLabels(NewZuoPinActivity a) {
		// Three boxes in the first recommended row mean the labels have loaded, which label()
		// needs.
		waitFor(() -> ((LinearLayout) a.findViewById(R.id.layoutRecommend01)).getChildCount() == 3);
	}

	/** 点名字是 name 的标签 */
	static CheckBox label(NewZuoPinActivity a, String name) {
		// Searches the two recommended rows and then the activity label row, in that order, and
		// clicks the first box whose text matches. A missing label fails with its name.
		for (int id : new int[] { R.id.layoutRecommend01, R.id.layoutRecommend02, R.id.layoutHuodongLabel }) {
			LinearLayout row = a.findViewById(id);
			for (int i = 0; i < row.getChildCount(); i++) {
				CheckBox box = (CheckBox) row.getChildAt(i);
				if (box.getText().toString().equals(name)) {
					box.performClick();
					return box;
				}
			}
		}
		throw new AssertionError(name);
	}

	/** 拍照：相机把照片写到给它的路径，然后裁剪 */
	static void cameraPhoto(NewZuoPinActivity a) throws IOException {
		click(a.findViewById(R.id.imageViewPhoto));
		click(FeedTest.popup().findViewById(R.id.dialogButton1));
		Intent camera = nextStarted(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes the PNG to the path given in EXTRA_OUTPUT and returns no data; the page then
		// opens the crop page, which crop() handles.
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		crop(a);
	}

	/** 在裁剪页点保存，把结果交回发布页 */
	static void crop(NewZuoPinActivity a) {
		Intent crop = nextStarted(a);
		// The crop page is built from the Intent the publish page started, and its Save result
		// code is passed back with no data.
		Activity c = setup(com.edmodo.cropper.CropImageActivity.class, crop);
		click(c.findViewById(R.id.txtSave));
		shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), null);
		// btnDelPhoto showing confirms that the cropped photo is attached.
		assertTrue(a.findViewById(R.id.btnDelPhoto).isShown());
	}

	/** 点发布，等页面关闭，返回服务器收下的作品 */
	static Work send(NewZuoPinActivity a) {
		click(a.findViewById(R.id.btnSend));
		// Finishing means the upload went through, and exactly one work must then be on the
		// server.
		waitFor(a::isFinishing);
		assertEquals(1, server.works.size());
		return server.works.get(0);
	}

	/** 把发布页的结果交给主页（它会重建首页 tab） */
	static void result(MainPageActivity main, Intent open, Activity a) {
		// Holding the server's monitor during delivery makes any server code that synchronizes on
		// it wait until the main page has handled the result.
		synchronized (server) {
			shadowOf(main).receiveResult(open, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		}
	}

	/** 设备的位置和它的地址 */
	static void locateAt(String address) {
		EldaLinApplication app = (EldaLinApplication) RuntimeEnvironment.getApplication();
		// Location permissions are granted first. The coordinates only need to exist, because the
		// geocoder shadow returns this one address whatever they are.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.98);
		fix.setLongitude(116.31);
		shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, address);
		shadowOf(app.mLocationClient.geocoder).setFromLocation(Collections.singletonList(a));
	}

	/** 视频文件的尺寸、长度和中间的一帧（缩略图取它） */
	static void video(File f) {
		String path = f.getAbsolutePath();
		// The video is 320x240 and lasts 3000 ms. The frame sits at 1500000 µs, which is 1500 ms,
		// half of that duration.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
		ShadowMediaMetadataRetriever.addFrame(path, 1500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
	}

	static File png(File f) throws IOException {
		// Parent folders are created so that camera output paths in new folders can be written;
		// the image is a 60x40 PNG.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	static void write(File f, int size) throws IOException {
		// Writes size zero bytes and replaces any earlier content; the tests only look at the
		// length.
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
	}

	/** 像设备上一样：还没录到数据就停止，stop 抛 RuntimeException */
	@Implements(MediaRecorder.class)
	public static class EarlyStopRecorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			// A missing or empty output file has length 0, so a stop right after start throws;
			// otherwise the normal shadow stop runs.
			if (new File(getOutputPath()).length() == 0) {
				throw new RuntimeException("stop failed.");
			}
			super.stop();
		}
	}
}
