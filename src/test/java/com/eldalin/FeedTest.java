/*
 * Robolectric tests of the home feed shown inside MainPageActivity. Each test seeds users,
 * follows, groups and works directly on the stub server, launches the app through home(), and
 * finds the feed ListView in the embedded "page1" activity. It then checks rows, popups, started
 * intents, toasts and the server's per-endpoint hit counts. Replies come back on background
 * threads, so every check waits with waitFor or settle. row() and layout() force a 480x800 measure
 * and layout so list children exist to inspect. The helpers at the end wrap focus.php,
 * focus_group_change.php and sent.php and the title popup.
 */
package com.eldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldalin.bean.GroupBean;
import com.eldalin.bean.UserBean;
import com.eldalin.customView.PullToRefreshListView;
import com.eldalin.dao.GroupDao;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.net.LoadDatahandler;
import com.eldalin.util.EldaLinConstant;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 首页：作品和转发的列表、分组选择、编辑分组、列表上的操作、发布后刷新 */
public class FeedTest extends EldaLinTestBase {

	@Test
	public void feedShowsOwnAndFollowedWorksNewestFirst() {
		UserBean me = loginAs("13800000001", "123456", "小明");
		UserBean friend = registerUser("13800000002", "123456", "小红");
		UserBean other = registerUser("13800000003", "123456", "小刚");
		// Group 0 follows without a group. The share of the stranger's work c by the friend and
		// the stranger's like of my work b give rows 0 and 1 their forward and like counts.
		follow(me, friend, 0);
		sent(friend, 0, "我画的[微笑]", "绘画_音乐");
		int c = sent(other, 0, "小刚的画", "绘画");
		int b = sent(me, 0, "我的作品", "绘画");
		post("share.php", "articl_id", "" + c, "user_id", "" + friend.user_id, "content", "转给大家");
		post("up_articl.php", "up_user_id", "" + other.user_id, "articl_id", "" + b, "user_id", "" + me.user_id);

		MainPageActivity main = home();
		ListView lv = feed(main);
		// 陌生人自己的作品不在首页，好友转发的在
		waitFor(() -> lv.getAdapter().getCount() == 4);
		// 转发在最前：转发人、转发的话、原作者、原作品
		View row = row(main, lv, 0);
		assertEquals("小红", text(row, R.id.txtName));
		assertEquals("（" + friend.age + "）", text(row, R.id.txtAge));
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutZhuanContent).getVisibility());
		assertEquals("转给大家", text(row, R.id.txtZhuanContent));
		assertEquals("来自：小刚", text(row, R.id.txtFromName));
		assertEquals("小刚的画", text(row, R.id.txtContent));
		assertEquals("1", text(row, R.id.txtZhuanNum));
		// 自己的作品：城市、赞数；图片下载后显示
		row = row(main, lv, 1);
		assertEquals("我的作品", text(row, R.id.txtContent));
		assertEquals("北京 - 北京", text(row, R.id.txtAdd));
		assertEquals("1", text(row, R.id.txtZanNum));
		// With no comments or forwards, these views show their labels rather than 0.
		assertEquals("评论", text(row, R.id.txtCommentNum));
		assertEquals("转发", text(row, R.id.txtZhuanNum));
		assertEquals(View.GONE, row.findViewById(R.id.layoutZhuanContent).getVisibility());
		ImageView image = row.findViewById(R.id.imgContent);
		// The drawable turns into a BitmapDrawable only once the image has been fetched, so this
		// waits for the download.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		// 好友的作品：标签，表情显示为图片
		row = row(main, lv, 2);
		assertEquals("小红", text(row, R.id.txtName));
		// Labels are sent joined by "_" and shown joined by a space.
		assertEquals("绘画 音乐", text(row, R.id.txtLabel));
		Spanned content = (Spanned) ((TextView) row.findViewById(R.id.txtContent)).getText();
		// The bracketed tag in the content is rendered as a single ImageSpan.
		assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);
	}

	/** 滚到底按最后一行的 articl_id/share_id 取下一页，服务器答 2 后不再请求 */
	@Test
	public void scrollingLoadsPagesUntilCode2() throws Exception {
		UserBean me = loginAs("13800000001", "123456", "小明");
		// Eight works plus a share after the 4th and 8th give ten rows, listed newest first as the
		// final assertion shows.
		for (int i = 1; i <= 8; i++) {
			int id = sent(me, 0, "作品" + i, "绘画");
			if (i % 4 == 0) {
				post("share.php", "articl_id", "" + id, "user_id", "" + me.user_id, "content", "转发" + i);
			}
		}
		MainPageActivity main = home();
		ListView lv = feed(main);
		// First page: five rows plus the extra adapter entry is 6; the second page brings all ten,
		// so the count is 11.
		waitFor(() -> lv.getAdapter().getCount() == 6);
		scrollToEnd(main, lv);
		waitFor(() -> lv.getAdapter().getCount() == 11);
		assertEquals(Integer.valueOf(2), server.hits.get("home.php"));
		scrollToEnd(main, lv);
		waitFor(() -> server.hits.get("home.php") == 3);
		// Real sleep lets the third reply (code 2, an empty page) arrive; the flush that follows
		// hands it to the page before the next scroll.
		Thread.sleep(300);
		waitFor(() -> true);
		scrollToEnd(main, lv);
		Thread.sleep(300);
		waitFor(() -> true);
		// 第三页是空的：不再请求，没有提示，列表不变
		assertEquals(Integer.valueOf(3), server.hits.get("home.php"));
		assertEquals(11, lv.getAdapter().getCount());
		assertNull(latestToast());
		List<String> shown = new ArrayList<String>();
		// Only indexes 0 to 9 are real rows; index 10 is the extra entry.
		for (int i = 0; i < 10; i++) {
			View row = row(main, lv, i);
			boolean forward = row.findViewById(R.id.layoutZhuanContent).getVisibility() == View.VISIBLE;
			shown.add(text(row, R.id.txtContent) + (forward ? "/" + text(row, R.id.txtZhuanContent) : ""));
		}
		assertEquals("[作品8/转发8, 作品8, 作品7, 作品6, 作品5, 作品4/转发4, 作品4, 作品3, 作品2, 作品1]", shown.toString());
	}

	/** 回复只有 code 没有 msg（或出错没有说明）：页面照样收到失败，比如 2 结束翻页 */
	@Test
	public void aCodeWithoutMsgStillReachesThePage() {
		String[] failed = new String[2];
		LoadCacheResponseLoginouthandler handler = new LoadCacheResponseLoginouthandler(
				RuntimeEnvironment.getApplication(), new LoadDatahandler() {
					@Override
					public void onFailure(String status, String errorMsg) {
						failed[0] = status;
						failed[1] = errorMsg;
					}
				});
		// Calls onSuccess and then onFinish directly on the test thread, with no server involved.
		// The body has a code but no msg, yet onFailure must still get "2" and a non-null message.
		handler.onSuccess(200, null, "{\"code\":2}");
		handler.onFinish();
		assertEquals("2", failed[0]);
		assertNotNull(failed[1]);
	}

	/** 下拉刷新取回第一页；没有作品时显示空视图 */
	@Test
	public void pullToRefreshReloadsAndEmptyFeedShowsNullView() {
		UserBean me = loginAs("13800000001", "123456", "小明");
		MainPageActivity main = home();
		ListView lv = feed(main);
		// One header view marks the empty feed; adapter position 0 is that header, so getView(0)
		// returns the placeholder text.
		waitFor(() -> lv.getHeaderViewsCount() == 1);
		assertEquals("暂无数据", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
		assertNull(latestToast());
		// 点空视图什么也不打开
		View empty = row(main, lv, 0);
		// Item clicks take the server lock like click(), in case they open a page.
		synchronized (server) {
			lv.performItemClick(empty, 0, lv.getItemIdAtPosition(0));
		}
		assertNull(shadowOf(main).getNextStartedActivity());

		sent(me, 0, "新作品", "绘画");
		PullToRefreshListView pull = (PullToRefreshListView) lv.getParent();
		long t = SystemClock.uptimeMillis();
		// Synthetic drag at x=100, from y=10 down to y=400, with each event 50 ms after the
		// previous one; the down time passed is the previous event's time.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, (int) e[0], 100, e[1], 0));
		}
		// After the refresh the empty header is gone, and 2 means one row plus the extra entry.
		waitFor(() -> lv.getHeaderViewsCount() == 0 && lv.getAdapter().getCount() == 2);
		assertEquals("新作品", text(row(main, lv, 0), R.id.txtContent));
	}

	/** 标题弹出框：所有好友、某个分组、首页，标题跟着变；我的打开自己的主页 */
	@Test
	public void titleChoosesWhatTheFeedShows() {
		UserBean me = loginAs("13800000001", "123456", "小明");
		UserBean a = registerUser("13800000002", "123456", "小红");
		UserBean b = registerUser("13800000003", "123456", "小刚");
		// groups returns every group, so with one name the first entry is the new group.
		int group = groups(me, "同学").get(0).focus_group_id;
		follow(me, a, group);
		follow(me, b, 0);
		sent(a, 0, "小红的", "绘画");
		sent(b, 0, "小刚的", "绘画");
		sent(me, 0, "我的", "绘画");
		MainPageActivity main = home();
		ListView lv = feed(main);
		// Three rows: both friends' works and my own.
		waitFor(() -> lv.getAdapter().getCount() == 4);

		choose(main, R.id.popupAll, null);
		// The all-friends view is loaded from home_group.php and leaves out my own work: two rows
		// plus the extra entry.
		waitFor(() -> server.hits.containsKey("home_group.php") && lv.getAdapter().getCount() == 3);
		assertEquals("所有好友", text(main.getWindow().getDecorView(), R.id.txtTitle));
		assertEquals("小刚的", text(row(main, lv, 0), R.id.txtContent));
		assertEquals("小红的", text(row(main, lv, 1), R.id.txtContent));

		// An id of 0 makes choose pick the group row by its name.
		choose(main, 0, "同学");
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("同学", text(main.getWindow().getDecorView(), R.id.txtTitle));
		assertEquals("同学", EldaLinConstant.homeLabel);
		assertEquals("小红的", text(row(main, lv, 0), R.id.txtContent));

		choose(main, R.id.popupHome, null);
		waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals("首页", text(main.getWindow().getDecorView(), R.id.txtTitle));
		// Two home.php hits: the first load and the return to home. The group choices did not use
		// home.php.
		assertEquals(Integer.valueOf(2), server.hits.get("home.php"));

		choose(main, R.id.popupMy, null);
		Intent intent = nextStarted(main);
		assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(me.user_id, intent.getIntExtra("userId", 0));
	}

	/** 编辑分组：新建、改名、删除，保存后服务器、本地表和弹出框都是新的分组 */
	@Test
	public void editFollowGroups() {
		UserBean me = loginAs("13800000001", "123456", "小明");
		groups(me, "同学", "邻居");
		MainPageActivity main = home();
		// The feed itself is the "page1" activity inside MainPageActivity's local activity
		// manager.
		MainActivity page = (MainActivity) main.getLocalActivityManager().getActivity("page1");
		// The popup's group rows come from the local table, so this waits until both seeded groups
		// are stored before opening it.
		waitFor(() -> new GroupDao().getGroupList(main).size() == 2);
		click(main.findViewById(R.id.txtTitle));
		click(popup().findViewById(R.id.layoutModifGroup));
		Intent intent = nextStarted(main);
		ModifGroupActivity edit = setup(ModifGroupActivity.class, intent);
		ListView lv = edit.findViewById(android.R.id.list);
		// Two group rows plus one more adapter entry.
		waitFor(() -> lv.getAdapter().getCount() == 3);

		// ListView only creates its children during layout, so it is laid out again after each
		// change before rows are read by index.
		layout(edit);
		// Deletes the second group, renames the first, adds a new one through the footer, then
		// saves with txtRight.
		click(lv.getChildAt(1).findViewById(R.id.imgDel));
		layout(edit);
		click(lv.getChildAt(0).findViewById(R.id.imgModif));
		dialogText("好朋友");
		click(edit.findViewById(R.id.layoutFooter));
		dialogText("画画班");
		click(edit.findViewById(R.id.txtRight));
		waitFor(edit::isFinishing);

		// 一次是准备数据，一次是保存
		assertEquals(Integer.valueOf(2), server.hits.get("focus_group_change.php"));
		List<String> names = new ArrayList<String>();
		for (stubserver.Model.Group g : server.groups) {
			names.add(g.name);
		}
		assertEquals("[好朋友, 画画班]", names.toString());
		names.clear();
		for (GroupBean g : new GroupDao().getGroupList(main)) {
			names.add(g.name);
		}
		assertEquals("[好朋友, 画画班]", names.toString());
		// 首页收到结果，弹出框的分组行按本地表重建
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The edit page was built with setup() rather than started by page, so its result is
		// handed to page by hand.
		shadowOf(page).receiveResult(intent, Activity.RESULT_OK, null);
		LinearLayout rows = popup().findViewById(R.id.layoutCustom);
		assertEquals(2, rows.getChildCount());
		assertEquals("画画班", ((TextView) rows.getChildAt(1).findViewById(R.id.textView)).getText().toString());
	}

	/** 列表上的赞（第二次本地拒绝）、语音、视频、转发、评论、作者主页和分享 */
	@Test
	public void rowActions() {
		UserBean me = loginAs("13800000001", "123456", "小明");
		UserBean friend = registerUser("13800000002", "123456", "小红");
		follow(me, friend, 0);
		// The type 1 work has no content and a voice part; the type 2 work has a video. Newest
		// first puts the video in row 0 and the voice in row 1.
		sent(friend, 1, null, "音乐");
		sent(friend, 2, "我的视频", "舞蹈");
		MainPageActivity main = home();
		ListView lv = feed(main);
		waitFor(() -> lv.getAdapter().getCount() == 3);

		// 视频：打开详情自动播放；转发、评论；头像打开作者主页
		View row = row(main, lv, 0);
		// Each pair is a control in the row and the flag ZuoPinInfoActivity must receive: 1 for
		// video, 2 for forward, 3 for comment.
		int[][] opens = { { R.id.imgVideoStart, 1 }, { R.id.layoutZhuan, 2 }, { R.id.layoutComment, 3 } };
		for (int[] open : opens) {
			click(row.findViewById(open[0]));
			Intent intent = nextStarted(main);
			assertEquals(ZuoPinInfoActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(open[1], intent.getIntExtra("flag", 0));
		}
		click(row.findViewById(R.id.imgHead));
		assertEquals(friend.user_id, nextStarted(main).getIntExtra("userId", 0));

		// 赞：显示服务器的新赞数；再赞一次本地就拒绝
		click(row.findViewById(R.id.layoutZan));
		waitFor(() -> text(row, R.id.txtZanNum).equals("1"));
		click(row.findViewById(R.id.layoutZan));
		assertEquals("已赞过！", latestToast());
		// The second like never reaches the server: one hit, one stored like.
		assertEquals(Integer.valueOf(1), server.hits.get("up_articl.php"));
		assertEquals(1, server.likes.size());

		// 分享：分享框里选微信，umeng 收到作品的文字和图片
		UMSocialService.posts.clear();
		click(row.findViewById(R.id.layoutShare));
		click(popup().findViewById(R.id.imgWechat));
		assertEquals(SHARE_MEDIA.WEIXIN, UMSocialService.posts.get(0).platform);
		assertTrue(UMSocialService.posts.get(0).text.startsWith("我的视频"));
		// works.get(1) is the second work sent, the video shown in row 0.
		assertEquals(server.works.get(1).image, UMSocialService.posts.get(0).imageUrl);

		// 语音：下载后播放，按钮换成播放动画
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		View voice = row(main, lv, 1).findViewById(R.id.btnVoice);
		// "3''" comes from the seconds value sent with the work.
		assertEquals("3''", ((TextView) voice).getText().toString());
		int files = new File(EldaLinConstant.VoicePath).list().length;
		click(voice);
		waitFor(() -> voice.getBackground() instanceof AnimationDrawable);
		// Playing first downloads the voice into VoicePath, adding exactly one file.
		assertEquals(files + 1, new File(EldaLinConstant.VoicePath).list().length);
	}

	/** 别处发布或删除后的广播：首页时重新加载，看分组时不动 */
	@Test
	public void homeRefreshBroadcastReloadsTheHomeFeed() throws Exception {
		UserBean me = loginAs("13800000001", "123456", "小明");
		MainPageActivity main = home();
		ListView lv = feed(main);
		// One header view means the empty feed has loaded once.
		waitFor(() -> lv.getHeaderViewsCount() == 1);
		sent(me, 0, "新作品", "绘画");
		main.sendBroadcast(new Intent(EldaLinConstant.ACTION_HOME_REFRESH));
		waitFor(() -> lv.getHeaderViewsCount() == 0 && lv.getAdapter().getCount() == 2);
		// One hit from the first load and one from the broadcast.
		assertEquals(Integer.valueOf(2), server.hits.get("home.php"));

		choose(main, R.id.popupAll, null);
		waitFor(() -> server.hits.containsKey("home_group.php"));
		// While a group view is shown, the broadcast must cause neither a home.php nor a second
		// home_group.php request; the flush and sleep give any request time to show.
		main.sendBroadcast(new Intent(EldaLinConstant.ACTION_HOME_REFRESH));
		waitFor(() -> true);
		Thread.sleep(300);
		assertEquals(Integer.valueOf(2), server.hits.get("home.php"));
		assertEquals(Integer.valueOf(1), server.hits.get("home_group.php"));
	}

	/** 注销时关掉的首页不再收广播：重新登录后，发布后的刷新只让新的首页加载一次 */
	@Test
	public void closedHomePageNoLongerReloads() throws Exception {
		loginAs("13800000001", "123456", "小明");
		MainPageActivity main = home();
		ListView lv = feed(main);
		waitFor(() -> lv.getHeaderViewsCount() == 1);
		// Logging out from the left menu removes "page1"; logging back in on the same
		// MainPageActivity creates a new one.
		click(main.findViewById(R.id.imgLeftMenu));
		click(main.findViewById(R.id.txtLogout));
		waitFor(() -> main.getLocalActivityManager().getActivity("page1") == null);
		((EditText) main.findViewById(R.id.etUserName)).setText("13800000001");
		((EditText) main.findViewById(R.id.etPassword)).setText("123456");
		click(main.findViewById(R.id.btnLogin));
		waitFor(() -> main.getLocalActivityManager().getActivity("page1") != null);
		ListView again = feed(main);
		waitFor(() -> again.getHeaderViewsCount() == 1);
		// One home.php hit per page instance.
		assertEquals(Integer.valueOf(2), server.hits.get("home.php"));
		main.sendBroadcast(new Intent(EldaLinConstant.ACTION_HOME_REFRESH));
		waitFor(() -> server.hits.get("home.php") > 2);
		Thread.sleep(300);
		settle();
		// Exactly one more hit: if the closed page still received the broadcast, the count would
		// be 4.
		assertEquals(Integer.valueOf(3), server.hits.get("home.php"));
	}

	// ---- helpers ----

	/** 登录后从闪屏启动，落在首页；清掉第一次启动打开的帮助页 */
	static MainPageActivity home() {
		MainPageActivity main = StartTest.launch();
		// Intents queued during launch are cleared so nextStarted in the tests only sees pages
		// opened afterwards.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	static ListView feed(MainPageActivity main) {
		ListView lv = main.getLocalActivityManager().getActivity("page1").findViewById(android.R.id.list);
		// The adapter is set later, so this waits for it before returning the list.
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	/** 把第 position 行滚进屏幕，返回它的 View */
	static View row(MainPageActivity main, ListView lv, int position) {
		lv.setSelection(position);
		layout(main);
		// Child indexes are relative to the first visible row, so position 5 with first visible 3
		// is child 2.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// A fixed 480x800 exact measure and layout pass; ListView only creates child views during
		// layout.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** 滚到最后一行再停下 */
	static void scrollToEnd(MainPageActivity main, ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		layout(main);
		// Calls the list's scroll listener directly with the idle state after selecting the last
		// row, as if a scroll had just stopped there.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 点标题，在弹出框里点 id 那一项，或名字是 group 的分组 */
	static void choose(MainPageActivity main, int id, String group) {
		click(main.findViewById(R.id.txtTitle));
		View popup = popup();
		// Fixed popup items are clicked by id. With id 0, every row of layoutCustom whose text
		// equals group is clicked, and no match clicks nothing.
		if (id != 0) {
			click(popup.findViewById(id));
			return;
		}
		LinearLayout rows = popup.findViewById(R.id.layoutCustom);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = rows.getChildAt(i).findViewById(R.id.textView);
			if (t.getText().toString().equals(group)) {
				click(t);
			}
		}
	}

	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** 在分组名对话框里输入并确定 */
	static void dialogText(String name) {
		// Uses the most recent dialog; button1 confirms the entered name.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText)).setText(name);
		click(dialog.findViewById(R.id.button1));
	}

	static void follow(UserBean u, UserBean friend, int group) {
		post("focus.php", "user_id", "" + u.user_id, "friend_user_id", "" + friend.user_id, "is_focus", "0",
				"focus_group_id", "" + group);
	}

	/** 通过 focus_group_change.php 新建分组，返回全部分组 */
	static List<GroupBean> groups(UserBean u, String... names) {
		StringBuilder content = new StringBuilder("[");
		for (String n : names) {
			// A comma goes before every entry after the first. For ("A", "B") the content is
			// [{"focus_group_id":0,"name":"A","status":2},{...B...}]. Names are inserted without
			// escaping, so they must not contain quotes or backslashes.
			content.append(content.length() > 1 ? "," : "").append("{\"focus_group_id\":0,\"name\":\"" + n + "\",\"status\":2}");
		}
		JsonObject r = post("focus_group_change.php", "user_id", "" + u.user_id, "content", content.append("]").toString());
		List<GroupBean> l = new ArrayList<GroupBean>();
		for (GroupBean g : new Gson().fromJson(r.get("result"), GroupBean[].class)) {
			l.add(g);
		}
		return l;
	}

	/** 用 sent.php 发一件作品（multipart：图片，类型 1 带 3 秒语音，类型 2 带视频），返回 articl_id */
	static int sent(UserBean u, int type, String content, String lables) {
		// The image is always sent. The second file field is "audio" for type 1 and "video"
		// otherwise, and type 0 passes null so it is left out. A null content is also left out.
		// The articl_id is read from result in the reply.
		return multipart("sent.php", "user_id", "" + u.user_id, "type", "" + type, "content", content, "lables", lables,
				"seconds", "3", "image", png(), type == 1 ? "audio" : "video", type == 0 ? null : new byte[] { 1, 2, 3 })
				.getAsJsonObject("result").get("articl_id").getAsInt();
	}
}
