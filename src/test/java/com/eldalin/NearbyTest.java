/*
 * Tests the Nearby tab against a location the test controls. device() fakes the network fix and
 * the geocoder's address, and place() registers users and stores their position, sex and hobbies
 * on the server. openNearby() launches the main page and returns the Nearby activity embedded in
 * it. Tests then read the student, teacher and search lists through SquareTest's list and row
 * helpers and check distances, ordering, paging, filters, pull-to-refresh relocation and what each
 * row opens. HttpRequestConstant.GET_NEARBY is a static URL that one test swaps and restores in
 * finally.
 */
package com.eldalin;

import static com.eldalin.SquareTest.list;
import static com.eldalin.SquareTest.open;
import static com.eldalin.SquareTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eldalin.bean.UserBean;
import com.eldalin.bean.ZuoPinBean;
import com.eldalin.customView.PullToRefreshListView;
import com.eldalin.dao.CityDao;
import com.eldalin.net.HttpRequestConstant;
import com.eldalin.util.EldaLinApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** 附近：附近的同学和老师、筛选、按昵称搜索 */
public class NearbyTest extends EldaLinTestBase {

	/** 设备的位置（网络定位）和地址 */
	private static void device(double latitude, double longitude, String address) {
		EldaLinApplication app = (EldaLinApplication) RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Enables the network provider and sets its last known fix. Without a device() call no fix
		// exists, which noFixSaysLocateFailed relies on.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, address);
		// Every reverse-geocode through the app's location client returns this single address,
		// whatever coordinates are asked about.
		shadowOf(app.mLocationClient.geocoder).setFromLocation(Collections.singletonList(a));
	}

	/** 注册一个用户并告诉服务器他在哪（经度 116.4） */
	private static UserBean place(String phone, String name, double latitude, int sex, String hobbies) {
		UserBean u = registerUser(phone, "123456", name);
		// Longitude is fixed at 116.4, the same value the tests pass to device(), so distances
		// depend on latitude alone. The address is the name plus 家, which the rows display.
		post("update_location.php", "user_id", "" + u.user_id, "latitude", "" + latitude, "longitude", "116.4",
				"address", name + "家");
		// Sex and hobbies are written straight into the server's user record rather than sent
		// through a request.
		server.user(u.user_id).sex = sex;
		server.user(u.user_id).hobbies = hobbies;
		return u;
	}

	/** 从主页点附近标签 */
	private static NearbyActivity openNearby() {
		MainPageActivity main = StartTest.launch();
		click(main.findViewById(R.id.layoutNearby));
		// Clears the activities started while the tab was opening, so later nextStarted or
		// getNextStartedActivity checks see only what the Nearby page starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Nearby runs inside the main page's LocalActivityManager under the id page2, not as a
		// separately started activity.
		return (NearbyActivity) main.getLocalActivityManager().getActivity("page2");
	}

	/** 在列表顶上往下拉再松开 */
	private static void pull(View list) {
		// All four events share one timestamp and x 100: DOWN at y 10, MOVE to 60 and then to 400,
		// and UP at 400. That is a 390 px downward drag from the top of the list, followed by
		// release.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
	}

	@Test
	public void usersNearbyNearestFirst() {
		loginAs("13800000001", "123456", "小明");
		UserBean red = place("13800000002", "小红", 39.91, 1, "绘画");
		place("13800000003", "小刚", 39.903, 0, "绘画");
		UserBean wang = place("13800000004", "王老师", 39.92, 0, "绘画");
		// teacher 1 moves 王老师 into the teacher list. 小远 is registered without place(), so he has
		// no location, and the student list holds two people.
		server.user(wang.user_id).teacher = 1;
		registerUser("13800000005", "123456", "小远");
		SquareTest.sent(red, "绘画", "旧的画", null);
		SquareTest.sent(red, "绘画", "新的画", null);
		// The device is at 39.9 and the users are at 39.903 and 39.91 on the same longitude.
		// 0.003° of latitude is about 334 m and 0.01° is about 1.1 km, so 小刚 comes first.
		device(39.9, 116.4, "北京市东城区");
		NearbyActivity nearby = openNearby();
		// 同学：近的在前，距离照服务器写的显示，带最新的作品；没位置的不在里面
		ListView kids = list(nearby, R.id.lvTongXue, 2);
		assertEquals("北京市东城区", EldaLinApplication.address);
		assertEquals("小刚", text(row(kids, 0), R.id.txtName));
		assertEquals("334m", text(row(kids, 0), R.id.txtDist));
		assertEquals(View.VISIBLE, row(kids, 0).findViewById(R.id.txtZuopinHint).getVisibility());
		assertEquals("小红", text(row(kids, 1), R.id.txtName));
		assertEquals("1.1km", text(row(kids, 1), R.id.txtDist));
		assertEquals("新的画", text(row(kids, 1), R.id.txtContent));
		assertEquals("小红家", text(row(kids, 1), R.id.txtAdd));

		// 换了地方，下拉刷新重新定位
		device(39.91, 116.4, "北京市西城区");
		// After the device moves onto 小红's latitude, her distance becomes 0 m and she takes the
		// top row. vicinity_user.php has then been hit twice, once for the first locate and once
		// for the refresh.
		pull(nearby.findViewById(R.id.lvTongXue));
		waitFor(() -> text(row(kids, 0), R.id.txtName).equals("小红"));
		assertEquals("0m", text(row(kids, 0), R.id.txtDist));
		assertEquals(Integer.valueOf(2), server.hits.get("vicinity_user.php"));

		// 老师，带名师标记
		nearby.findViewById(R.id.rbLaoShi).performClick();
		// Clicking the teacher radio button switches to the teacher list, where 王老师 is the only
		// entry.
		ListView teachers = list(nearby, R.id.lvLaoShi, 1);
		assertEquals("王老师", text(row(teachers, 0), R.id.txtName));
		assertEquals(View.VISIBLE, row(teachers, 0).findViewById(R.id.imgMingshi).getVisibility());
	}

	/** 一行换给没有头像、作品图和年龄的人：上一个人的头像和画还在下载，年龄也不留下（高屏，两行都在屏上） */
	@Test
	@Config(qualifiers = "h1000dp")
	public void recycledRowKeepsNothingOfTheLastUser() {
		loginAs("13800000001", "123456", "小明");
		UserBean red = place("13800000002", "小红", 39.903, 1, "绘画");
		UserBean gang = place("13800000003", "小刚", 39.91, 0, "绘画");
		// 小红 gets an icon taken from the activity images, while 小刚's work image and birthday are
		// nulled. The recycled row must therefore carry none of her picture data or age.
		server.user(red.user_id).icon = server.data.activities.get(0).image;
		SquareTest.sent(red, "绘画", "小红的画", null);
		server.work(SquareTest.sent(gang, "绘画", "小刚的字", null)).image = null;
		server.user(gang.user_id).birthday = null;
		device(39.9, 116.4, "北京市东城区");
		// rebindWhileLoading receives the open-and-list step and the imgHead and imgZuopin views.
		// Its first returned row has to show 小刚 with an empty age field.
		View[] rows = SquareTest.rebindWhileLoading(() -> list(openNearby(), R.id.lvTongXue, 2), R.id.imgHead,
				R.id.imgZuopin);
		assertEquals("小刚", text(rows[0], R.id.txtName));
		assertEquals("", text(rows[0], R.id.txtAge));
	}

	@Test
	public void noFixSaysLocateFailed() {
		loginAs("13800000001", "123456", "小明");
		place("13800000002", "小红", 39.91, 1, "绘画");
		// There is no device() call, so no last known fix exists; the page has to report the
		// failure and never ask vicinity_user.php.
		openNearby();
		waitFor(() -> "定位失败！下拉刷新重试...".equals(latestToast()));
		assertNull(server.hits.get("vicinity_user.php"));
	}

	@Test
	public void failedListShowsEmptyViewOnce() {
		loginAs("13800000001", "123456", "小明");
		device(39.9, 116.4, "北京市东城区");
		// 接口不通：同学列表显示空视图，再下拉一次失败也只一个
		String url = HttpRequestConstant.GET_NEARBY;
		// GET_NEARBY is static, so the swapped URL would leak into later tests. The finally block
		// puts the saved value back even if an assert fails.
		HttpRequestConstant.GET_NEARBY = server.baseUrl() + "gone.php";
		try {
			NearbyActivity nearby = openNearby();
			ListView kids = ((PullToRefreshListView) nearby.findViewById(R.id.lvTongXue)).getRefreshableView();
			waitFor(() -> String.valueOf(latestToast()).contains("网络不给力"));
			// Resets the toast record, so the second waitFor needs a new failure toast from the
			// pull and cannot reuse the first one.
			ShadowToast.reset();
			pull(nearby.findViewById(R.id.lvTongXue));
			waitFor(() -> String.valueOf(latestToast()).contains("网络不给力"));
			// After two failures there is still a single header, the empty view, and the adapter
			// holds nothing beyond it: a count of 1 minus 1 header gives 0.
			assertEquals(1, kids.getHeaderViewsCount());
			assertEquals(0, kids.getAdapter().getCount() - 1);
			// 老师列表也失败：它有自己的空视图；点空视图什么也不打开
			nearby.findViewById(R.id.rbLaoShi).performClick();
			ListView teachers = SquareTest.empty(nearby, R.id.lvLaoShi);
			// Each list's first row is parented by that same list, so the student and teacher
			// empty views are separate views.
			assertSame(kids, row(kids, 0).getParent());
			assertSame(teachers, row(teachers, 0).getParent());
			SquareTest.clickRow(teachers, 0);
			// Clicking the teacher list's empty row starts nothing.
			assertNull(shadowOf(nearby).getNextStartedActivity());
		} finally {
			HttpRequestConstant.GET_NEARBY = url;
		}
	}

	@Test
	public void filterBySexAndHobbies() {
		loginAs("13800000001", "123456", "小明");
		place("13800000002", "小红", 39.91, 1, "音乐_舞蹈");
		place("13800000003", "小刚", 39.903, 0, "音乐");
		place("13800000004", "小美", 39.905, 1, "绘画");
		device(39.9, 116.4, "北京市东城区");
		NearbyActivity nearby = openNearby();
		list(nearby, R.id.lvTongXue, 3);
		// 女生，喜欢音乐或舞蹈
		NearbyFilterActivity filter = open(nearby, nearby.findViewById(R.id.btnShaiXuan), NearbyFilterActivity.class);
		filter.findViewById(R.id.rbWoman).performClick();
		filter.findViewById(R.id.cbYinyue).performClick();
		filter.findViewById(R.id.cbWudao).performClick();
		click(filter.findViewById(R.id.btnOK));
		// Robolectric does not route a finished activity's result back on its own, so the filter's
		// result code and intent are handed to Nearby with receiveResult.
		shadowOf(nearby).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		// Woman (sex 1) with music or dance keeps only 小红 (sex 1, 音乐_舞蹈). 小刚 is sex 0, and 小美 only
		// likes drawing.
		ListView kids = list(nearby, R.id.lvTongXue, 1);
		assertEquals("小红", text(row(kids, 0), R.id.txtName));
		// 再打开筛选，带着上次的选择
		click(nearby.findViewById(R.id.btnShaiXuan));
		Intent again = nextStarted(nearby);
		// Reopening the filter has to carry the last choice: sexId 1 and the two hobbies in the
		// order they were ticked.
		assertEquals(1, again.getIntExtra("sexId", -1));
		assertEquals(Arrays.asList("音乐", "舞蹈"), again.getStringArrayListExtra("xingquArr"));
	}

	@Test
	public void searchByNicknamePaged() {
		loginAs("13800000001", "123456", "小明");
		for (int i = 1; i <= 11; i++) {
			// %02d pads the index, giving phones 13800000101 to 13800000111. 大卫 is registered
			// afterwards but does not contain the search key 朋友.
			registerUser(String.format("138000001%02d", i), "123456", "小朋友" + i);
		}
		registerUser("13800000002", "123456", "大卫");
		device(39.9, 116.4, "北京市东城区");
		NearbyActivity nearby = openNearby();
		click(nearby.findViewById(R.id.txtSearchHint));
		EditText key = (EditText) nearby.findViewById(R.id.etKey);
		key.setText("朋友");
		click(nearby.findViewById(R.id.btnSearch));
		// 最近活动的在前，一页 10 个，滑到底加载下一页
		ListView lv = list(nearby, R.id.lvSearch, 10);
		assertEquals("小朋友11", text(row(lv, 0), R.id.txtName));
		lv.setSelection(lv.getCount() - 1);
		list(nearby, R.id.lvSearch, 11);
		assertEquals("小朋友1", text(row(lv, 10), R.id.txtName));
		// 没有这个人：提示，显示空视图
		key.setText("没有这个人");
		click(nearby.findViewById(R.id.btnSearch));
		waitFor(() -> "未搜索到该用户".equals(latestToast()));
		// When nothing matches, the empty view is the list's single header.
		assertEquals(1, lv.getHeaderViewsCount());
	}

	@Test
	public void rowOpensUserPageAndNewestWork() {
		loginAs("13800000001", "123456", "小明");
		UserBean red = place("13800000002", "小红", 39.91, 1, "绘画");
		SquareTest.sent(red, "绘画", "旧的画", null);
		int newest = SquareTest.sent(red, "绘画", "新的画", null);
		device(39.9, 116.4, "北京市东城区");
		NearbyActivity nearby = openNearby();
		ListView kids = list(nearby, R.id.lvTongXue, 1);
		SquareTest.clickRow(kids, 0);
		Intent intent = nextStarted(nearby);
		// The row opens the user page with the userId and userName extras.
		assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(red.user_id, intent.getIntExtra("userId", 0));
		assertEquals("小红", intent.getStringExtra("userName"));
		// 她的主页上最新的作品在最前，点开
		UserInfoActivity user = setup(UserInfoActivity.class, intent);
		// The user page lists both of her works. Row 1 holds 新的画, and clicking it passes that work
		// as the serializable zuopin extra, whose articl_id has to equal newest.
		ListView works = list(user, R.id.lvUserZuopin, 2);
		assertEquals("新的画", text(row(works, 1), R.id.txtContent));
		SquareTest.clickRow(works, 1);
		Intent work = nextStarted(user);
		assertEquals(ZuoPinInfoActivity.class.getName(), work.getComponent().getClassName());
		assertEquals(newest, ((ZuoPinBean) work.getSerializableExtra("zuopin")).articl_id);
	}

	@Test
	public void serverKeepsWhereTheUserIs() {
		UserBean me = registerUser("13800000001", "123456", "小明");
		device(39.9, 116.4, "北京市东城区");
		// 从左滑菜单登录：定位后 update_location.php
		MainPageActivity main = StartTest.launch();
		// 登录要用闪屏填好的省市表
		waitFor(() -> new CityDao().getCityCount(main) > 0);
		// Logs in from the left menu with the registered phone and password. The server then has
		// to receive the device's latitude and geocoded address.
		click(main.findViewById(R.id.imgLeftMenu));
		((EditText) main.findViewById(R.id.etUserName)).setText("13800000001");
		((EditText) main.findViewById(R.id.etPassword)).setText("123456");
		click(main.findViewById(R.id.btnLogin));
		waitFor(() -> server.hits.get("update_location.php") != null);
		// The stored latitude is a double, so it is compared with a 1e-9 tolerance.
		assertEquals(39.9, server.user(me.user_id).latitude, 1e-9);
		assertEquals("北京市东城区", server.user(me.user_id).address);
		// 换了地方打开附近：每个请求都带着位置
		device(39.8, 116.3, "北京市丰台区");
		click(main.findViewById(R.id.layoutNearby));
		// Opening Nearby after the device moves has to send the new position. The wait ends only
		// when the server's stored latitude equals 39.8; the longitude and address are then
		// checked too.
		waitFor(() -> server.user(me.user_id).latitude == 39.8);
		assertEquals(116.3, server.user(me.user_id).longitude, 1e-9);
		assertEquals("北京市丰台区", server.user(me.user_id).address);
	}
}
