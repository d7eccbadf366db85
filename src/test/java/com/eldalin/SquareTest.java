/*
 * Tests the square tab and the pages it opens: banners, the activity list and detail, rankings and
 * per-label work lists. Data is set up through stub-server requests (sent, like) or by editing
 * server.data directly. Each page is reached by clicking through from the main page, and every
 * started Intent is checked and then built with setup. The list helpers wait on the ListView
 * inside PullToRefreshListView, count rows net of header and footer views, and take a row from the
 * screen or from the adapter. rebindWhileLoading holds server.files while rows are rebound the way
 * a recycling list does.
 */
package com.eldalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.eldalin.bean.UserBean;
import com.eldalin.bean.ZuoPinBean;
import com.eldalin.customView.PullToRefreshListView;
import com.eldalin.util.EldaLinConstant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.Model;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** 广场：横幅、活动、排行榜、按标签看作品 */
public class SquareTest extends EldaLinTestBase {

	/** 登录后从主页点广场标签，返回广场页 */
	private static SquareActivity openSquare() {
		return openSquare(StartTest.launch());
	}

	private static SquareActivity openSquare(MainPageActivity main) {
		click(main.findViewById(R.id.layoutSquare));
		// The square runs as child activity "page3" of the main page's LocalActivityManager. Once
		// the pager has an adapter, the banners are in.
		SquareActivity square = (SquareActivity) main.getLocalActivityManager().getActivity("page3");
		waitFor(() -> ((ViewPager) square.findViewById(R.id.viewPager)).getAdapter() != null);
		// Clearing pending starts means nextStarted afterwards sees only pages started from the
		// square.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return square;
	}

	/** 在页面上点一下，打开它打开的页面 */
	static <T extends Activity> T open(Activity from, View view, Class<T> type) {
		click(view);
		Intent next = nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return setup(type, next);
	}

	/** 列表（下拉刷新控件里的）等到有 n 行数据 */
	static ListView list(Activity activity, int id, int n) {
		ListView lv = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		// Counts data items only (adapter count minus headers and footers) and also needs one
		// laid-out child, so that row() can read views from the screen.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount()
				- lv.getFooterViewsCount() == n && lv.getChildCount() > 0);
		return lv;
	}

	/** 第 position 行（算上头部）：屏幕上的那一行，不在屏幕上就让适配器做一个 */
	static View row(ListView lv, int position) {
		// Adapter positions include headers. Subtracting the first visible position gives the
		// child index, and a null child means the row is off screen.
		View v = lv.getChildAt(position - lv.getFirstVisiblePosition());
		return v != null ? v : lv.getAdapter().getView(position, null, lv);
	}

	/** 点列表的一行 */
	static void clickRow(ListView lv, int position) {
		synchronized (server) {
			// performItemClick must return true, meaning a listener handled it. The server monitor
			// is held while the click runs.
			assertTrue(lv.performItemClick(row(lv, position), position, lv.getAdapter().getItemId(position)));
		}
	}

	/** 用户在东城区发布一个作品（sent.php 带一张图片，有 audio 就是语音作品），返回作品 id */
	static int sent(UserBean user, String lables, String content, byte[] audio) {
		// type is "0" without audio and "1" with it. seconds is always "3" and the address is
		// fixed. The new id is read from result.articl_id.
		return multipart("sent.php", "user_id", String.valueOf(user.user_id), "type", audio == null ? "0" : "1",
				"content", content, "lables", lables, "seconds", "3", "address", "北京市东城区", "image", png(), "audio", audio)
				.getAsJsonObject("result").get("articl_id").getAsInt();
	}

	/**
	 * 第 0 项的图片（images）还在下载时（服务器先不给文件），像列表复用行那样把头两个数据行互换着重新绑定：
	 * 图片下载完只显示在现在是第 0 项的第 1 行里，第 0 行（现在是没有这些图的第 1 项）不变。返回这两行。
	 */
	static View[] rebindWhileLoading(Supplier<ListView> open, int... images) {
		View[] rows = new View[2];
		Drawable[] shown = new Drawable[images.length * 2];
		synchronized (server.files) {
			ListView lv = open.get();
			// first is the child index of data item 0. For example, one header and a first visible
			// position of 0 give 1, so rows[0] is child 1 and rows[1] is child 2.
			int first = lv.getHeaderViewsCount() - lv.getFirstVisiblePosition();
			waitFor(() -> lv.getChildAt(first + 1) != null);
			settle();
			rows[0] = lv.getChildAt(first);
			rows[1] = lv.getChildAt(first + 1);
			// Swaps the bindings: rows[0] is rebound to item 1 and rows[1] to item 0, each passed
			// as convertView the way a recycling list would.
			lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, rows[0], lv);
			lv.getAdapter().getView(lv.getHeaderViewsCount(), rows[1], lv);
			// Records the drawables right after the swap, interleaved: for image id k, shown[2k]
			// comes from rows[0] and shown[2k+1] from rows[1]. With one id there are two entries.
			for (int i = 0; i < shown.length; i++)
				shown[i] = ((ImageView) rows[i % 2].findViewById(images[i / 2])).getDrawable();
		}
		// With the lock released, for each id wait until rows[1]'s image differs from its value
		// after the swap, then require rows[0] to still hold the very same drawable.
		for (int i = 0; i < shown.length; i += 2) {
			ImageView loaded = rows[1].findViewById(images[i / 2]);
			Drawable before = shown[i + 1];
			waitFor(() -> loaded.getDrawable() != before);
			assertSame(shown[i], ((ImageView) rows[0].findViewById(images[i / 2])).getDrawable());
		}
		return rows;
	}

	static void like(UserBean by, int articlId) {
		post("up_articl.php", "up_user_id", "" + by.user_id, "articl_id", "" + articlId);
	}

	@Test
	public void homeBannersTurnAndButtonsOpen() {
		loginAs("13800000001", "123456", "小明");
		MainPageActivity main = StartTest.launch();
		SquareActivity square = openSquare(main);
		View root = square.getWindow().getDecorView();
		ViewPager pager = (ViewPager) square.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		// 每 3 秒翻到下一页，标题跟着换
		waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals("春天的画 活动进行中", text(root, R.id.txtGuangGaoTitle));
		// 类型 1：活动详情；类型 0：浏览器打开链接
		click(pager.getChildAt(1).findViewById(R.id.imageView));
		Intent info = nextStarted(square);
		assertEquals(SquareHuodongInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(1, info.getIntExtra("huodongId", 0));
		click(pager.getChildAt(0).findViewById(R.id.imageView));
		Intent web = nextStarted(square);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.example.com/"), web.getData());

		// 两个频道按钮
		assertEquals("排行榜", text(root, R.id.txtPaihangbang));
		click(square.findViewById(R.id.btnPaihangbang));
		assertEquals(SquareRankingActivity.class.getName(), nextStarted(square).getComponent().getClassName());
		click(square.findViewById(R.id.btnHuoDong));
		assertEquals(SquareHuodongActivity.class.getName(), nextStarted(square).getComponent().getClassName());
		// 六个标签按钮：按钮上的标签名带到作品页
		int[] buttons = { R.id.btnYinYue, R.id.btnWuDao, R.id.btnHuiHua, R.id.btnYunDong, R.id.btnChuangYi, R.id.btnMengQu };
		for (int i = 0; i < buttons.length; i++) {
			click(square.findViewById(buttons[i]));
			Intent type = nextStarted(square);
			assertEquals(SquareZuopinTypeActivity.class.getName(), type.getComponent().getClassName());
			// Button i carries server.data.lables.get(i).name, so the six buttons follow the
			// server's label order.
			assertEquals(server.data.lables.get(i).name, type.getStringExtra("labelName"));
		}

		// 离开广场：自动翻页的线程停下
		int turning = turners();
		main.getLocalActivityManager().destroyActivity("page3", true);
		waitFor(() -> turners() == turning - 1);
	}

	/** 还活着的广场自动翻页线程 */
	private static int turners() {
		int n = 0;
		// A live thread counts when its class is nested in SquareActivity (its name starts with
		// "SquareActivity$").
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().startsWith(SquareActivity.class.getName() + "$")) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void activitiesListOpensDetail() {
		loginAs("13800000001", "123456", "小明");
		// Adds 19 activities, ids 3 to 21, on top of the stored ones for 21 in all. The first page
		// shows 20, newest first, so the oldest appears only after scrolling to the last row.
		for (int i = 3; i <= 21; i++) {
			Model.Activity a = new Model.Activity();
			a.activities_id = i;
			a.title = "活动" + i;
			server.data.activities.add(a);
		}
		SquareActivity square = openSquare();
		SquareHuodongActivity huodong = open(square, square.findViewById(R.id.btnHuoDong), SquareHuodongActivity.class);
		// 新的活动在前，一页 20 个，滑到底加载下一页
		ListView lv = list(huodong, R.id.lvHuodong, 20);
		assertEquals("活动21", text(row(lv, 0), R.id.txtHuodongTitle));
		assertEquals("六一儿童节才艺秀", text(row(lv, 19), R.id.txtHuodongTitle));
		lv.setSelection(lv.getCount() - 1);
		list(huodong, R.id.lvHuodong, 21);
		// Row 20 is the oldest activity, id 1, which the click below must open.
		assertEquals("画出你眼中的春天：花、草、小鸟，还有放风筝的你。", text(row(lv, 20), R.id.txtHuodongContent));
		clickRow(lv, 20);
		Intent info = nextStarted(huodong);
		assertEquals(SquareHuodongInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(1, info.getIntExtra("huodongId", 0));
	}

	@Test
	public void activityDetailShowsItsWorks() throws Exception {
		UserBean me = loginAs("13800000001", "123456", "小明");
		UserBean red = registerUser("13800000002", "123456", "小红");
		byte[] voice = { 1, 2, 3, 4 };
		// Of the three works, only the one labelled 绘画 lacks 春天的画. "音乐_春天的画" matches because its
		// labels include the activity label, so the detail shows two works.
		int a = sent(red, "春天的画", "一棵树", null);
		sent(red, "绘画", "不是活动的", null);
		int b = sent(me, "音乐_春天的画", null, voice);
		SquareActivity square = openSquare();
		ViewPager pager = (ViewPager) square.findViewById(R.id.viewPager);
		waitFor(() -> pager.getChildCount() == 2);
		SquareHuodongInfoActivity info = open(square, pager.getChildAt(1).findViewById(R.id.imageView),
				SquareHuodongInfoActivity.class);
		// 第一页带活动介绍；带活动标签的作品两个一行，新的在前
		ListView lv = list(info, R.id.lvHuodongInfo, 1);
		View head = row(lv, 0);
		assertEquals("春天的画", text(head, R.id.txtHuodongTitle));
		assertEquals("活动时间：3月1日—4月30日", text(head, R.id.txtHuodongTime));
		assertEquals("参与方式：发布作品时选择“春天的画”标签", text(head, R.id.txtHuodongFangShi));
		View r = row(lv, 1);
		assertEquals("小明", text(r, R.id.txtName));
		assertEquals("小红", text(r, R.id.txtName2));
		assertEquals("一棵树", text(r, R.id.txtContent2));

		// 赞：数字是服务器给的
		like(red, a);
		click(r.findViewById(R.id.layoutZan2));
		waitFor(() -> text(r, R.id.txtZanNum2).equals("赞(2)"));
		assertEquals(2, server.likes.size());

		// 语音：下载后播放
		List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(3000, 0);
		});
		click(r.findViewById(R.id.btnVoice));
		waitFor(() -> played.size() == 1);
		// The played source must match a file under VoicePath whose bytes equal the uploaded {1,
		// 2, 3, 4}. A match clears the list, so the empty list afterwards proves it.
		for (File f : new File(EldaLinConstant.VoicePath).listFiles()) {
			if (played.get(0).equals(DataSource.toDataSource(f.getPath()))) {
				assertArrayEquals(voice, Files.readAllBytes(f.toPath()));
				played.clear();
			}
		}
		assertTrue(played.isEmpty());

		// 打开作品和作者
		click(r.findViewById(R.id.layoutZuoPin));
		Intent work = nextStarted(info);
		assertEquals(ZuoPinInfoActivity.class.getName(), work.getComponent().getClassName());
		// layoutZuoPin opens the left work, b; imgHead2 opens the right work's author, 小红.
		assertEquals(b, work.getIntExtra("zuopinId", 0));
		click(r.findViewById(R.id.imgHead2));
		Intent user = nextStarted(info);
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(red.user_id, user.getIntExtra("userId", 0));
	}

	@Test
	public void joinOpensPublishWithLabel() throws Exception {
		loginAs("13800000001", "123456", "小明");
		SquareActivity square = openSquare();
		SquareHuodongActivity huodong = open(square, square.findViewById(R.id.btnHuoDong), SquareHuodongActivity.class);
		// The list has two activities. Row 0, the newest, is 六一儿童节才艺秀, whose label "六一才艺秀" differs
		// from its title.
		clickRow(list(huodong, R.id.lvHuodong, 2), 0);
		SquareHuodongInfoActivity info = setup(SquareHuodongInfoActivity.class, nextStarted(huodong));
		// The activity has no works yet, so wait for the intro header to show its title.
		ListView lv = list(info, R.id.lvHuodongInfo, 0);
		waitFor(() -> text(row(lv, 0), R.id.txtHuodongTitle).equals("六一儿童节才艺秀"));
		click(info.findViewById(R.id.btnSend));
		Intent publish = nextStarted(info);
		assertEquals(NewZuoPinActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals("六一才艺秀", publish.getStringExtra("huodongLabel"));
		// 在发布页写几句话、选一张照片、发布
		NewZuoPinActivity pub = setup(NewZuoPinActivity.class, publish);
		((EditText) pub.findViewById(R.id.etContent)).setText("我的舞蹈");
		click(pub.findViewById(R.id.imageViewPhoto));
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.dialogButton2));
		Intent gallery = nextStarted(pub);
		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(pub).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The next started Intent is the crop page; answering it with RESULT_OK and an empty
		// Intent attaches the photo.
		shadowOf(pub).receiveResult(nextStarted(pub), Activity.RESULT_OK, new Intent());
		click(pub.findViewById(R.id.btnSend));
		waitFor(() -> pub.isFinishing());
		assertEquals("六一才艺秀", server.works.get(0).lables);
		// 发布成功回来，列表重新加载，新作品在里面
		shadowOf(info).receiveResult(publish, shadowOf(pub).getResultCode(), shadowOf(pub).getResultIntent());
		// After the result the detail reloads with one work, at row 1 under the intro.
		ListView after = list(info, R.id.lvHuodongInfo, 1);
		assertEquals("我的舞蹈", text(row(after, 1), R.id.txtContent));
	}

	@Test
	public void rankingsOrderWorksAndUsers() {
		UserBean me = loginAs("13800000001", "123456", "小明");
		UserBean red = registerUser("13800000002", "123456", "小红");
		UserBean wang = registerUser("13800000003", "123456", "王老师");
		// Only 王老师 is a teacher, so he is the single row in the teacher list and is left out of
		// the two-row student list.
		server.user(wang.user_id).teacher = 1;
		sent(red, "绘画", "零个赞", null);
		int two = sent(wang, "绘画", "两个赞", null);
		int one = sent(me, "绘画", "一个赞", null);
		// Likes: 王老师's work has 2, 小明's has 1 and 小红's first has 0. The eight later works also
		// have 0 and are newer, so 零个赞 is eleventh and arrives only with page two.
		like(me, two);
		like(red, two);
		like(red, one);
		for (int i = 0; i < 8; i++) {
			sent(red, "绘画", "新的", null);
		}
		SquareActivity square = openSquare();
		SquareRankingActivity ranking = open(square, square.findViewById(R.id.btnPaihangbang), SquareRankingActivity.class);
		// 作品：赞多的在前，一样多的新的在前；一页 10 个
		ListView works = list(ranking, R.id.lvHotZuoPin, 10);
		assertEquals("两个赞", text(row(works, 0), R.id.txtContent));
		assertEquals("一个赞", text(row(works, 1), R.id.txtContent));
		works.setSelection(works.getCount() - 1);
		list(ranking, R.id.lvHotZuoPin, 11);
		assertEquals("零个赞", text(row(works, 10), R.id.txtContent));
		clickRow(works, 0);
		Intent work = nextStarted(ranking);
		assertEquals(ZuoPinInfoActivity.class.getName(), work.getComponent().getClassName());
		assertEquals(two, ((ZuoPinBean) work.getSerializableExtra("zuopin")).articl_id);
		// 老师
		ranking.findViewById(R.id.rbLaoShi).performClick();
		ListView teachers = list(ranking, R.id.lvHotLaoShi, 1);
		assertEquals("王老师", text(row(teachers, 0), R.id.txtName));
		assertEquals("兴趣：[绘画] ", text(row(teachers, 0), R.id.txtXinQu));
		clickRow(teachers, 0);
		Intent user = nextStarted(ranking);
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(wang.user_id, user.getIntExtra("userId", 0));
		// 同学：作品得赞多的在前
		ranking.findViewById(R.id.rbTongXue).performClick();
		// Students are ordered by likes on their works: 小明 1, 小红 0.
		ListView kids = list(ranking, R.id.lvHotTongXue, 2);
		assertEquals("小明", text(row(kids, 0), R.id.txtName));
		assertEquals("小红", text(row(kids, 1), R.id.txtName));
	}

	/** 列表复用行：上一项的图还在下载、年龄也不留到没有这些的一项上 */
	@Test
	public void recycledRowsKeepNothingOfTheLastItem() {
		loginAs("13800000001", "123456", "小明");
		UserBean old = registerUser("13800000002", "123456", "李老师");
		UserBean wang = registerUser("13800000003", "123456", "王老师");
		// Both users become teachers with one work each. 李老师 then loses his birthday, and 王老师
		// takes the first stored activity's image as his icon, which leaves that activity without
		// a cover.
		for (UserBean t : new UserBean[] { old, wang }) {
			server.user(t.user_id).teacher = 1;
			sent(t, "绘画", "画", null);
		}
		server.user(old.user_id).birthday = null;
		server.user(wang.user_id).icon = server.data.activities.get(0).image;
		server.data.activities.get(0).image = null;
		SquareActivity square = openSquare();
		SquareRankingActivity[] ranking = new SquareRankingActivity[1];
		// 排行榜的老师：王老师的头像，第 0 行换成没有头像的李老师
		rebindWhileLoading(() -> {
			ranking[0] = open(square, square.findViewById(R.id.btnPaihangbang), SquareRankingActivity.class);
			list(ranking[0], R.id.lvHotZuoPin, 2);
			ranking[0].findViewById(R.id.rbLaoShi).performClick();
			return list(ranking[0], R.id.lvHotLaoShi, 2);
		}, R.id.imgHead);
		// 作品：王老师的作品那行换成李老师（没有年龄）的
		ListView works = list(ranking[0], R.id.lvHotZuoPin, 2);
		View row = row(works, works.getHeaderViewsCount());
		assertEquals("王老师", text(row, R.id.txtName));
		// Rebinding 王老师's row to the next item, 李老师's work with no birthday, must blank the age
		// text.
		works.getAdapter().getView(works.getHeaderViewsCount() + 1, row, works);
		assertEquals("", text(row, R.id.txtAge));
		// 活动：第 0 行的封面，换成没有封面的活动
		rebindWhileLoading(() -> list(open(square, square.findViewById(R.id.btnHuoDong), SquareHuodongActivity.class),
				R.id.lvHuodong, 2), R.id.imgHead);
	}

	@Test
	public void emptyListsShowEmptyViews() {
		loginAs("13800000001", "123456", "小明");
		server.data.activities.clear();
		SquareActivity square = openSquare();
		// 没有活动：点空视图什么也不打开
		SquareHuodongActivity huodong = open(square, square.findViewById(R.id.btnHuoDong), SquareHuodongActivity.class);
		// With no activities, row 0 is the empty view, and clicking it starts nothing.
		clickRow(empty(huodong, R.id.lvHuodong), 0);
		assertNull(shadowOf(huodong).getNextStartedActivity());
		SquareRankingActivity ranking = open(square, square.findViewById(R.id.btnPaihangbang), SquareRankingActivity.class);
		// 还没有作品，也没有老师：两个列表各有自己的空视图
		ListView works = empty(ranking, R.id.lvHotZuoPin);
		ranking.findViewById(R.id.rbLaoShi).performClick();
		ListView teachers = empty(ranking, R.id.lvHotLaoShi);
		// Row 0 of each list is a child on screen, which is the empty view laid out inside that
		// list.
		assertSame(works, row(works, 0).getParent());
		assertSame(teachers, row(teachers, 0).getParent());
		// 点空视图和底部的加载行什么也不打开
		clickRow(teachers, 0);
		// Position 1 is the loading row at the bottom.
		clickRow(teachers, 1);
		clickRow(works, 0);
		assertNull(shadowOf(ranking).getNextStartedActivity());
	}

	/** 列表等到显示出空视图 */
	static ListView empty(Activity activity, int id) {
		ListView lv = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		// One header, with every item laid out as a child, marks the empty state.
		waitFor(() -> lv.getHeaderViewsCount() == 1 && lv.getChildCount() == lv.getCount());
		return lv;
	}

	@Test
	public void labelShowsItsWorksPaged() {
		loginAs("13800000001", "123456", "小明");
		UserBean red = registerUser("13800000002", "123456", "小红");
		// Of twelve works, "只跳舞" lacks 音乐, which leaves 11 music works. The ten 唱歌 works are the
		// newest, so page one ends before 又唱又跳.
		sent(red, "舞蹈_音乐", "又唱又跳", null);
		sent(red, "舞蹈", "只跳舞", null);
		for (int i = 1; i <= 10; i++) {
			sent(red, "音乐", "唱歌" + i, null);
		}
		SquareActivity square = openSquare();
		SquareZuopinTypeActivity type = open(square, square.findViewById(R.id.btnYinYue), SquareZuopinTypeActivity.class);
		assertEquals("音乐", text(type.getWindow().getDecorView(), R.id.txtTitle));
		// 一页 10 个，新的在前；滑到底加载下一页
		ListView lv = list(type, R.id.lvZuoPin, 10);
		assertEquals("唱歌10", text(row(lv, 0), R.id.txtContent));
		lv.setSelection(lv.getCount() - 1);
		list(type, R.id.lvZuoPin, 11);
		assertEquals("又唱又跳", text(row(lv, 10), R.id.txtContent));
		// Two requests to piazza_lables.php, one for each page.
		assertEquals(Integer.valueOf(2), server.hits.get("piazza_lables.php"));
	}
}
