/*
 * Tests the work detail page end to end against the stub server. Before each test, an author is
 * registered and a second user is logged in following the author. Works, comments, likes and
 * forwards are posted straight to server endpoints. The page is then opened from the home feed, or
 * from an explicit intent, and driven by clicks, with asserts on its views and on the server's
 * model. The static helpers share the server and the static firstAdapter: open records
 * firstAdapter, and waitComments compares against it to tell when the first comment page has
 * replaced the page's initial adapter. Playback runs on Robolectric's shadow media player.
 */
package com.eldalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldalin.bean.UserBean;
import com.eldalin.util.EldaLinConstant;
import com.google.gson.JsonArray;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 作品详情：看作品和评论、评论回复、赞、转发、删除、分享、播放、进个人主页 */
public class DetailTest extends EldaLinTestBase {

	/**
	 * author sends the works; me is the logged-in viewer.
	 */
	UserBean author, me;
	/**
	 * Filled by the create listener in the order the page creates players; the video test reads
	 * the last one to check the previous one was released.
	 */
	final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	/** 详情页打开时的评论适配器，第一页评论到了就换掉 */
	static Object firstAdapter;

	/** 小红登录，关注了小明；设备能播放任何文件 */
	@Before
	public void users() {
		UMSocialService.posts.clear();
		// Every data source reports a 3000 ms duration, so any downloaded file counts as playable.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
		author = registerUser("13800000001", "123456", "小明");
		me = loginAs("13800000002", "123456", "小红");
		// me follows author, so the author's works appear in the feed that openFromFeed reads.
		post("focus.php", "user_id", "" + me.user_id, "friend_user_id", "" + author.user_id, "is_focus", "0");
	}

	/** 通过 sent.php 发一个带图的作品（同发布页），返回作品 id */
	static int sendWork(UserBean by, int type, String content, byte[] audio, byte[] video) throws IOException {
		// Pass null audio or video for works without them. The tests use type 0 for pictures, 1
		// with audio and 2 with video. The underscore-joined labels are displayed as "绘画 音乐".
		multipart("sent.php", "user_id", "" + by.user_id, "type", "" + type, "content", content, "lables", "绘画_音乐",
				"seconds", "5", "image", png(), "audio", audio, "video", video);
		// The new work is the last entry in the server's list.
		return server.works.get(server.works.size() - 1).articl_id;
	}

	/** by 评论作品，返回评论 id */
	static int comment(UserBean by, int articlId, String content) {
		// type 0 with hide 0 is a plain public comment; replies sent from the page arrive with
		// type 1.
		return post("sent_comment.php", "articl_id", "" + articlId, "cmt_user_id", "" + by.user_id, "type", "0",
				"hide", "0", "content", content).getAsJsonObject("result").get("comment_id").getAsInt();
	}

	/** 首页列表，等到有 rows 行 */
	static ListView feed(int rows) {
		MainPageActivity main = StartTest.launch();
		ListView lv = (ListView) main.getLocalActivityManager().getActivity("page1").findViewById(android.R.id.list);
		// The check is strictly greater than rows, so feed(1) waits for at least two adapter
		// items.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > rows);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();// 第一次启动的帮助页
		return lv;
	}

	/** 首页第 row 行打开详情：button 为 0 时点这一行，否则点行里的按钮 */
	static ZuoPinInfoActivity openFromFeed(int row, int button) {
		ListView lv = feed(row + 1);
		// As in the account test, requests made inside this block are expected to be answered only
		// after the click has been handled.
		synchronized (server) {
			if (button == 0)
				lv.performItemClick(null, row, 0);
			else
				lv.getAdapter().getView(row, null, lv).findViewById(button).performClick();
		}
		// The detail page is started by the page1 activity that owns the list, so the next started
		// intent is read from it.
		return open(nextStarted((Activity) lv.getContext()));
	}

	static ZuoPinInfoActivity open(Intent intent) {
		ZuoPinInfoActivity info = setup(ZuoPinInfoActivity.class, intent);
		// Taken before any comment page has arrived, so waitComments can tell when the adapter has
		// been replaced.
		firstAdapter = comments(info).getAdapter();
		return info;
	}

	static ListView comments(Activity info) {
		return (ListView) info.findViewById(android.R.id.list);
	}

	static int commentCount(Activity info) {
		ListView lv = comments(info);
		// Headers and footers are excluded; for example, 5 adapter items with one header and one
		// footer are 3 comments.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** 等第一页评论到了 */
	static void waitComments(Activity info, int count) {
		// Checking the count alone would pass too early for count 0, because the initial adapter
		// can also report 0 comments.
		waitFor(() -> comments(info).getAdapter() != firstAdapter && commentCount(info) == count);
	}

	static View commentRow(Activity info, int i) {
		ListView lv = comments(info);
		// Comment i is at adapter position header count + i.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	static void clickComment(Activity info, int i) {
		comments(info).performItemClick(null, comments(info).getHeaderViewsCount() + i, 0);
	}

	/** 按住录音按钮 1.5 秒，麦克风的录音在保存路径 */
	static byte[] record(View button) throws IOException {
		// The file is written while the button is held, at the path the page uploads on release.
		// The event times 0 and 1500 make the recording 1.5 s, which is displayed as 1''.
		byte[] voice = "#!AMR voice".getBytes();
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Files.write(new File(EldaLinConstant.TempFilePath + "voice_temp.ca").toPath(), voice);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 1, 1, 0));
		return voice;
	}

	/** 按钮的动画在放（播放开始后才放），声音已下载到本地 */
	static void assertPlays(View button, byte[] voice) throws IOException {
		// The test requires the animation to be running, not just set as the background.
		waitFor(() -> button.getBackground() instanceof AnimationDrawable
				&& ((AnimationDrawable) button.getBackground()).isRunning());
		boolean saved = false;
		// Passes if any file in the voice folder has exactly the expected bytes.
		for (File f : new File(EldaLinConstant.VoicePath).listFiles())
			saved |= Arrays.equals(voice, Files.readAllBytes(f.toPath()));
		assertTrue(saved);
	}

	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void seeAWorkWithItsCommentsThreeAtATime() throws IOException {
		int id = sendWork(author, 1, "我的歌", "voice".getBytes(), null);
		UserBean teacher = registerUser("13800000003", "123456", "王老师");
		// Setting the teacher flag on the server is what makes this comment show a like count.
		server.user(teacher.user_id).teacher = 1;
		int tc = comment(teacher, id, "唱得好");
		post("up_comment.php", "up_user_id", "" + me.user_id, "comment_id", "" + tc, "cmt_user_id", "" + teacher.user_id);
		// The three thanks comments are newer than the teacher's, so they fill the first page of
		// three.
		for (int i = 1; i <= 3; i++)
			comment(author, id, "谢谢" + i);
		post("up_articl.php", "up_user_id", "" + me.user_id, "articl_id", "" + id, "user_id", "" + author.user_id);

		ZuoPinInfoActivity info = openFromFeed(0, 0);
		View root = info.getWindow().getDecorView();
		assertEquals("小明", text(root, R.id.txtName));
		assertEquals("我的歌", text(root, R.id.txtContent));
		assertEquals("绘画 音乐", text(root, R.id.txtLabel));
		// The work's 5 seconds are shown as 5''.
		assertEquals("5''", text(root, R.id.btnVoice));
		assertTrue(root.findViewById(R.id.btnVoice).isShown());
		// The delete button is hidden because the viewer is not the author.
		assertFalse(root.findViewById(R.id.imgDelZuopin).isShown());
		waitFor(() -> ((ImageView) root.findViewById(R.id.imgContent)).getDrawable() instanceof BitmapDrawable);
		// 第一页三条，最新的在前；页头的数来自 show_comment.php
		waitComments(info, 3);
		// The header shows all 4 comments from show_comment.php, although only 3 are listed.
		assertEquals("4", text(root, R.id.txtCommentNum));
		assertEquals("1", text(root, R.id.txtZanNum));
		assertEquals("谢谢3", text(commentRow(info, 0), R.id.txtContent));
		assertEquals(View.GONE, commentRow(info, 0).findViewById(R.id.layoutZan).getVisibility());
		// 滚到底，从最后一条的 comment_id 往后取：明师的评论带赞
		comments(info).setSelection(comments(info).getCount() - 1);
		waitFor(() -> commentCount(info) == 4);
		View row = commentRow(info, 3);
		assertEquals("王老师", text(row, R.id.txtName));
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutZan).getVisibility());
		assertEquals("1", text(row, R.id.txtZanNum));
	}

	@Test
	public void commentWithAnEmoticonAsWhisperAndForward() throws IOException {
		sendWork(author, 0, "我的画", null, null);
		// 首页一行的评论按钮（flag 3）直接打开评论栏
		ZuoPinInfoActivity info = openFromFeed(0, R.id.layoutComment);
		View root = info.getWindow().getDecorView();
		assertTrue(root.findViewById(R.id.layoutCommentTool).isShown());
		waitComments(info, 0);
		((EditText) root.findViewById(R.id.etCommentContent)).setText("好看[真的]");
		click(root.findViewById(R.id.imgCommentBiaoqing));
		waitFor(() -> popup().findViewById(R.id.gvBiaoQing) != null);
		((GridView) popup().findViewById(R.id.gvBiaoQing)).performItemClick(null, 0, 0);
		String typed = text(root, R.id.etCommentContent);
		assertTrue(typed, typed.matches("好看\\[真的\\]\\[.+\\]"));
		// The whisper box sends hide 1, and the forward box also forwards the work.
		root.findViewById(R.id.cbQiaoQiao).performClick();
		root.findViewById(R.id.cbZhuan).performClick();
		click(root.findViewById(R.id.btnSendComment));
		waitFor(() -> commentCount(info) == 1);
		assertEquals("评论成功", latestToast());
		// 新评论马上显示在最上面（表情是图），评论数加一
		assertEquals("1", text(root, R.id.txtCommentNum));
		View row = commentRow(info, 0);
		assertEquals("小红", text(row, R.id.txtName));
		Spanned shown = (Spanned) ((TextView) row.findViewById(R.id.txtContent)).getText();
		// 不是表情名称的 [真的] 照原文显示
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);
		assertEquals(View.VISIBLE, row.findViewById(R.id.txtQiaoqiaohua).getVisibility());
		assertFalse(root.findViewById(R.id.layoutCommentTool).isShown());
		// 服务器：给作者的悄悄话，并且转发了作品
		stubserver.Model.Comment c = server.comments.get(0);
		assertEquals(typed, c.content);
		assertEquals(1, c.hide);
		// The whisper is addressed to the work's author.
		assertEquals(author.user_id, c.cmted_user_id);
		assertEquals(me.user_id, server.forwards.get(0).user_id);
	}

	@Test
	public void replyFromMyCommentsByTextAndFromARowByVoice() throws IOException {
		int id = sendWork(author, 0, "我的画", null, null);
		UserBean teacher = registerUser("13800000003", "123456", "王老师");
		comment(teacher, id, "画得好");
		// 评论页的“回复”：只带作品 id（article_detail.php 补全页头）和被回复的人
		ZuoPinInfoActivity info = open(new Intent(RuntimeEnvironment.getApplication(), ZuoPinInfoActivity.class)
				.putExtra("zuopinId", id).putExtra("flag", 3).putExtra("cmted_user_id", teacher.user_id)
				.putExtra("cmted_name", "王老师"));
		View root = info.getWindow().getDecorView();
		// 作品信息还没到：点头像、点分享都只提示
		click(root.findViewById(R.id.imgHead));
		assertEquals("正在获取作品信息!", latestToast());
		click(root.findViewById(R.id.layoutShare));
		assertFalse(root.findViewById(R.id.layoutShareTool).isShown());
		assertNull(shadowOf(info).getNextStartedActivity());
		waitFor(() -> text(root, R.id.txtName).equals("小明"));
		assertEquals("我的画", text(root, R.id.txtContent));
		waitComments(info, 1);
		EditText et = (EditText) root.findViewById(R.id.etCommentContent);
		assertEquals("回复 王老师：", et.getHint().toString());
		et.setText("谢谢老师");
		click(root.findViewById(R.id.btnSendComment));
		waitFor(() -> commentCount(info) == 2);
		// My reply is newest and goes to row 0, with the "回复王老师：" prefix.
		assertEquals("回复王老师：谢谢老师", text(commentRow(info, 0), R.id.txtContent));
		// 点别人的评论回复他，这次说话
		clickComment(info, 1);
		assertEquals("回复 王老师：", et.getHint().toString());
		click(root.findViewById(R.id.imgCommentVoice));
		record(root.findViewById(R.id.btnCommentSpeak));
		waitFor(() -> commentCount(info) == 3);
		View row = commentRow(info, 0);
		assertEquals("回复王老师：", text(row, R.id.txtContent));
		// The 1.5 s recording is displayed as 1''.
		assertEquals("1''", text(row, R.id.btnVoice));
		assertEquals("3", text(root, R.id.txtCommentNum));
		// 服务器：两条都是给王老师的回复（type 1），第二条带录音
		for (stubserver.Model.Comment c : server.comments.subList(1, 3)) {
			assertEquals(1, c.type);
			assertEquals(teacher.user_id, c.cmted_user_id);
			assertEquals(me.user_id, c.cmt_user_id);
		}
		assertEquals(1, server.comments.get(2).seconds);
		assertTrue(server.comments.get(2).audio.endsWith(".ca"));
	}

	/** 在转发上说一句：新评论排到最上面，列表把原来那条语音评论（不显示文字）的行给它，也要显示“回复…：” */
	@Test
	public void voiceCommentOnAForwardInARecycledRow() throws IOException {
		int id = sendWork(author, 0, "我的画", null, null);
		multipart("sent_comment.php", "articl_id", "" + id, "cmt_user_id", "" + author.user_id, "type", "0",
				"hide", "0", "audio", "#!AMR".getBytes(), "seconds", "2");
		post("share.php", "articl_id", "" + id, "user_id", "" + author.user_id, "content", "他转的");
		ZuoPinInfoActivity info = openFromFeed(0, R.id.layoutComment);
		View root = info.getWindow().getDecorView();
		waitComments(info, 1);
		View row = commentRow(info, 0);
		assertEquals(View.GONE, row.findViewById(R.id.txtContent).getVisibility());
		click(root.findViewById(R.id.imgCommentVoice));
		record(root.findViewById(R.id.btnCommentSpeak));
		waitFor(() -> commentCount(info) == 2);
		ListView lv = comments(info);
		// Rebinds the old voice row as the view for position 0, which is my new comment, so the
		// test checks that reused row shows its text again.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), row, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.txtContent).getVisibility());
		assertEquals("回复小明：", text(row, R.id.txtContent));
	}

	@Test
	public void likeTheWorkAndATeachersComment() throws IOException {
		int id = sendWork(author, 0, "我的画", null, null);
		UserBean teacher = registerUser("13800000003", "123456", "王老师");
		server.user(teacher.user_id).teacher = 1;
		int tc = comment(teacher, id, "画得好");
		ZuoPinInfoActivity info = openFromFeed(0, 0);
		View root = info.getWindow().getDecorView();
		waitComments(info, 1);
		// 打开后别人也赞了：显示服务器给的新数
		post("up_articl.php", "up_user_id", "" + teacher.user_id, "articl_id", "" + id, "user_id", "" + author.user_id);
		click(root.findViewById(R.id.layoutZan));
		waitFor(() -> text(root, R.id.txtZanNum).equals("2"));
		click(root.findViewById(R.id.layoutZan));
		// A second click is refused locally; the server count stays at 2.
		assertEquals("已赞过！", latestToast());
		assertEquals(2, server.likeCount(server.work(id)));
		// The author's like was loaded after the comment row, so the row still shows 0 until my
		// like returns 2 from the server.
		post("up_comment.php", "up_user_id", "" + author.user_id, "comment_id", "" + tc, "cmt_user_id", "" + teacher.user_id);
		View zan = commentRow(info, 0).findViewById(R.id.layoutZan);
		assertEquals("0", text(zan, R.id.txtZanNum));
		click(zan);
		waitFor(() -> text(zan, R.id.txtZanNum).equals("2"));
		assertEquals(2, server.likeCount(server.comment(tc)));
	}

	@Test
	public void forwardWithTextReachesTheFollowersFeed() throws IOException {
		sendWork(author, 0, "我的画", null, null);
		// 首页一行的转发按钮（flag 2）直接打开转发栏
		ZuoPinInfoActivity info = openFromFeed(0, R.id.layoutZhuan);
		View root = info.getWindow().getDecorView();
		assertTrue(root.findViewById(R.id.layoutZhuanTool).isShown());
		((EditText) root.findViewById(R.id.etZhuanContent)).setText("快来看");
		// Also checks WeChat, so the forward is shared there too.
		root.findViewById(R.id.cbWechat).performClick();// 同时分享到微信
		click(root.findViewById(R.id.btnSendZhuan));
		waitFor(info::isFinishing);
		assertTrue(ShadowToast.showedToast("转发成功"));
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		// The stubbed share service records each post with its platform.
		assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.posts.get(0).platform);
		// 关注我的人首页有这条转发：转发的话、原作者、原作品
		UserBean fan = loginAs("13800000004", "123456", "小刚");
		post("focus.php", "user_id", "" + fan.user_id, "friend_user_id", "" + me.user_id, "is_focus", "0");
		ZuoPinInfoActivity shared = openFromFeed(0, 0);
		View head = shared.getWindow().getDecorView();
		assertEquals("小红", text(head, R.id.txtName));
		assertTrue(head.findViewById(R.id.txtZhuanContent).isShown());
		assertEquals("快来看", text(head, R.id.txtZhuanContent));
		assertEquals("来自：小明", text(head, R.id.txtFromName));
		assertEquals("我的画", text(head, R.id.txtContent));
		waitComments(shared, 0);
		// The forward count of the original work is 1.
		assertEquals("1", text(head, R.id.txtZhuanNum));
		// 点原作者的名字进他的主页
		click(head.findViewById(R.id.txtFromName));
		assertEquals(author.user_id, nextStarted(shared).getIntExtra("userId", 0));
	}

	@Test
	public void forwardWithAVoiceAndPlayIt() throws IOException {
		sendWork(author, 0, "我的画", null, null);
		ZuoPinInfoActivity info = openFromFeed(0, 0);
		View root = info.getWindow().getDecorView();
		click(root.findViewById(R.id.layoutZhuan));
		click(root.findViewById(R.id.imgZhuanVoice));
		byte[] voice = record(root.findViewById(R.id.btnZhuanSpeak));
		// Sending the voice forward finishes the page, as a text forward does.
		waitFor(info::isFinishing);
		// 我的首页最上面是这条转发：点它的语音，下载并播放
		ZuoPinInfoActivity shared = openFromFeed(0, 0);
		View button = shared.findViewById(R.id.btnZhuanVoice);
		assertEquals("1''", ((TextView) button).getText().toString());
		// Clicking starts the download; assertPlays waits for the animation and checks the saved
		// bytes.
		click(button);
		assertPlays(button, voice);
	}

	@Test
	public void deleteMyCommentAndReplyToOthers() throws IOException {
		int id = sendWork(author, 0, "我的画", null, null);
		int his = comment(author, id, "谢谢");
		int mine = comment(me, id, "我来了");
		ZuoPinInfoActivity info = openFromFeed(0, 0);
		waitComments(info, 2);
		// 点自己的评论：回复或删除
		clickComment(info, 0);
		assertEquals("删除", text(popup(), R.id.dialogButton2));
		click(popup().findViewById(R.id.dialogButton2));
		waitFor(() -> commentCount(info) == 1);
		assertNull(server.comment(mine));
		// 点别人的评论只能回复；服务器也不让删别人的评论
		clickComment(info, 0);
		assertTrue(info.findViewById(R.id.layoutCommentTool).isShown());
		// The server answers code 0 for a delete of another user's comment.
		assertEquals(0, post("delete_my_comment.php", "user_id", "" + me.user_id, "comment_id", "" + his)
				.get("code").getAsInt());
		assertEquals(1, server.comments.size());
	}

	@Test
	public void deleteMyForwardAndMyWorkButNotOthers() throws IOException {
		int mine = sendWork(me, 0, "我的字", null, null);
		int his = sendWork(author, 0, "我的画", null, null);
		post("share.php", "articl_id", "" + his, "user_id", "" + author.user_id, "content", "他转的");
		post("share.php", "articl_id", "" + his, "user_id", "" + me.user_id, "content", "我转的");
		// 首页：我的转发、他的转发、他的作品、我的作品
		for (int row : new int[] { 0, 2 }) {
			// Broadcasts are cleared so that index 0 is the refresh sent by this delete.
			shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
			ZuoPinInfoActivity info = openFromFeed(row, 0);
			click(info.findViewById(R.id.imgDelZuopin));
			click(popup().findViewById(R.id.dialogButton3));
			waitFor(info::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
			assertEquals(EldaLinConstant.ACTION_HOME_REFRESH,
					shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		}
		assertNull(server.work(mine));
		// Only the author's forward is left.
		assertEquals(author.user_id, server.forwards.get(0).user_id);
		// 别人的作品和转发服务器不让删（页面上也没有删除按钮，见第一个测试）
		String u = "" + me.user_id;
		assertEquals(0, post("delete_articl.php", "user_id", u, "articl_id", "" + his).get("code").getAsInt());
		assertEquals(0, post("delete_share.php", "user_id", u, "share_id", "" + server.forwards.get(0).share_id)
				.get("code").getAsInt());
		// His work and his forward remain, which is 2.
		assertEquals(2, server.works.size() + server.forwards.size());
	}

	@Test
	public void shareThroughTheShareBar() throws IOException {
		int id = sendWork(author, 0, "我的画", null, null);
		ZuoPinInfoActivity info = openFromFeed(0, 0);
		View root = info.getWindow().getDecorView();
		click(root.findViewById(R.id.layoutShare));
		assertTrue(root.findViewById(R.id.layoutShareTool).isShown());
		// Each button index lines up with the platform at the same index in the array below.
		int[] buttons = { R.id.imgSina, R.id.imgTx, R.id.imgWechat, R.id.imgWxcircle };
		SHARE_MEDIA[] to = { SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE };
		for (int i = 0; i < 4; i++) {
			click(root.findViewById(buttons[i]));
			UMSocialService.Post posted = UMSocialService.posts.get(i);
			assertEquals(to[i], posted.platform);
			assertTrue(posted.text.startsWith("我的画"));
			// The posted image is the work's server image URL.
			assertEquals(server.work(id).image, posted.imageUrl);
		}
		click(root.findViewById(R.id.btnShareClose));
		assertFalse(root.findViewById(R.id.layoutShareTool).isShown());
	}

	@Test
	public void playAVoiceWorkAndAVoiceComment() throws IOException {
		byte[] song = "#!AMR song".getBytes(), words = "#!AMR words".getBytes();
		int id = sendWork(author, 1, "我的歌", song, null);
		multipart("sent_comment.php", "articl_id", "" + id, "cmt_user_id", "" + author.user_id, "type", "0",
				"hide", "0", "audio", words, "seconds", "2");
		ZuoPinInfoActivity info = openFromFeed(0, 0);
		View button = info.findViewById(R.id.btnVoice);
		click(button);
		assertPlays(button, song);
		waitComments(info, 1);
		View voice = commentRow(info, 0).findViewById(R.id.btnVoice);
		assertEquals("2''", ((TextView) voice).getText().toString());
		click(voice);
		assertPlays(voice, words);
		// 作品的语音停了，它的按钮也不再放动画
		assertFalse(button.getBackground() instanceof AnimationDrawable);
	}

	@Test
	public void playAVideoInThePlayerOrInTheHeader() throws IOException, InterruptedException {
		byte[] video = "video".getBytes();
		sendWork(author, 2, "我的舞", null, video);
		// 首页一行的播放按钮（flag 1）：评论到了就下载视频；做不出缩略图时用播放页放
		ZuoPinInfoActivity info = openFromFeed(0, R.id.imgVideoStart);
		Intent player = nextStarted(info);
		assertEquals(MyVideoPlayActivity.class.getName(), player.getComponent().getClassName());
		assertArrayEquals(video, Files.readAllBytes(new File(player.getStringExtra("videoPath")).toPath()));
		// 再点播放，设备能从下载的文件做出缩略图：在页头的 SurfaceView 里放；放完再点，又放一遍，上一遍的播放器放掉了
		SurfaceView surface = (SurfaceView) info.findViewById(R.id.surfaceView);
		ShadowMediaPlayer last = null;
		for (int i = 0; i < 2; i++) {
			// Files present before the click are noted, so the newly downloaded file can be found.
			List<File> before = Arrays.asList(new File(EldaLinConstant.VideoPath).listFiles());
			click(info.findViewById(R.id.btnVideoStart));
			File got = null;
			// Polls every 20 ms until a new file has at least the video's length, so the download
			// is complete before metadata is attached to it.
			while (got == null || got.length() < video.length) {
				Thread.sleep(20);
				for (File f : new File(EldaLinConstant.VideoPath).listFiles())
					got = before.contains(f) ? got : f;
			}
			ShadowMediaMetadataRetriever.addMetadata(got.getPath(), 18, "64");// 宽
			ShadowMediaMetadataRetriever.addMetadata(got.getPath(), 19, "48");// 高
			ShadowMediaMetadataRetriever.addMetadata(got.getPath(), 9, "1000");// 时长
			// A frame at 500000 µs (half a second) lets the page build a thumbnail and play in the
			// header instead.
			ShadowMediaMetadataRetriever.addFrame(got.getPath(), 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
			waitFor(surface::isShown);
			assertFalse(info.findViewById(R.id.imgContent).isShown());
			// 画面建好后开始播放
			SurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
			// Firing surfaceCreated on each registered callback starts playback.
			for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())
				callback.surfaceCreated(holder);
			// From the second round on, the previous player must have reached END, that is, been
			// released.
			if (last != null)
				assertEquals(ShadowMediaPlayer.State.END, last.getState());
			last = players.get(players.size() - 1);
			assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
			// Completing playback shows the start button again for the next round.
			last.invokeCompletionListener();
			assertTrue(info.findViewById(R.id.btnVideoStart).isShown());
		}
	}

	@Test
	public void openTheAuthorsAndACommentersPage() throws IOException {
		int id = sendWork(author, 0, "我的画", null, null);
		UserBean teacher = registerUser("13800000003", "123456", "王老师");
		comment(teacher, id, "画得好");
		ZuoPinInfoActivity info = openFromFeed(0, 0);
		click(info.findViewById(R.id.imgHead));
		Intent page = nextStarted(info);
		assertEquals(author.user_id, page.getIntExtra("userId", 0));
		UserInfoActivity user = setup(UserInfoActivity.class, page);
		assertEquals("小明", text(user.getWindow().getDecorView(), R.id.txtTitle));
		waitComments(info, 1);
		click(commentRow(info, 0).findViewById(R.id.imgHead));
		page = nextStarted(info);
		assertEquals(teacher.user_id, page.getIntExtra("userId", 0));
		// The commenter's page also gets the name as an extra.
		assertEquals("王老师", page.getStringExtra("userName"));
	}

	@Test
	public void commentsPageByTheCommentIdCursor() throws IOException {
		int id = sendWork(author, 0, "我的画", null, null);
		int[] ids = new int[4];
		for (int i = 0; i < 4; i++)
			ids[i] = comment(author, id, "" + i);
		// 每页 3 条，新的在前；下一页从上一页最后一条的 comment_id 往后取，取完了答 2
		String a = "" + id;
		// 0 asks for the first page. Later pages continue after the last comment_id returned, so
		// ids[1] gives { 0 }, and ids[0] gives the code 2 checked below.
		int cursor = 0;
		for (int[] page : new int[][] { { 3, 2, 1 }, { 0 } }) {
			JsonArray rows = post("show_comment.php", "articl_id", a, "user_id", "" + me.user_id, "rows", "3",
					"comment_id", "" + cursor).getAsJsonArray("result");
			assertEquals(page.length, rows.size());
			for (int i = 0; i < page.length; i++)
				assertEquals(ids[page[i]], rows.get(i).getAsJsonObject().get("comment_id").getAsInt());
			cursor = ids[page[page.length - 1]];
		}
		assertEquals(2, post("show_comment.php", "articl_id", a, "user_id", "" + me.user_id, "rows", "3",
				"comment_id", "" + cursor).get("code").getAsInt());
	}
}
