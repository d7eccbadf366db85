/*
 * Drives app start-up against the stub server's data. launch() starts StartActivity, follows the
 * Intent it fires to MainPageActivity, and waits until the city table holds every server city and
 * start-up requests settle. Every test but cityTablesFillAllAtOnce begins from launch(); that one
 * instead samples the province and city counts while the splash screen is still writing them. The
 * rest check the filled tables, the square page and first-run help, that a second start sends no
 * city.php request, the login prompts, and that non-Back keys pass on.
 */
package com.eldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.eldalin.dao.CityDao;
import com.eldalin.dao.ProvinceDao;
import com.eldalin.data.DBAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** 启动：闪屏填好省市表，打开主页的广场（README 的启动命令也是这个测试） */
public class StartTest extends EldaLinTestBase {

	/** 从闪屏一路走到主页，返回主页 */
	static MainPageActivity launch() {
		// Drop intents left by an earlier launch, so nextStarted reads the one this splash screen
		// starts; secondStartMakesNoCityRequest launches twice.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Activity start = setup(StartActivity.class, null);
		Intent next = nextStarted(start);
		assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
		// 闪屏不等省市表写完；主页的列表要用它们，所以这里等着（网络慢时应用也一样要等）
		waitFor(() -> new CityDao().getCityCount(start) == cityCount());
		MainPageActivity main = setup(MainPageActivity.class, next);
		// 启动时发出的请求（消息数、版本）都答完了再动
		settle();
		return main;
	}

	/** 服务器数据里城市的个数 */
	static int cityCount() {
		// Sums each province's city list in the server data, e.g. provinces with 3 and 4 cities
		// give 7; launch waits for this total.
		int cities = 0;
		for (stubserver.Model.Province p : server.data.provinces) {
			cities += p.city.size();
		}
		return cities;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startFillsTablesAndOpensSquare() throws Exception {
		MainPageActivity main = launch();
		assertEquals(cityCount(), new CityDao().getCityCount(main));
		assertEquals(server.data.provinces.size(), new ProvinceDao().getProvinceCount(main));

		// 没登录：广场页，标题“广场”，横幅和标签来自 piazza.php
		assertEquals("广场", text(main.getWindow().getDecorView(), R.id.txtTitle));
		Activity square = main.getLocalActivityManager().getActivity("page3");
		assertTrue(square instanceof SquareActivity);
		// The banner pager has no adapter at first, so wait for one before comparing its page
		// count with the server's banners.
		waitFor(() -> ((ViewPager) square.findViewById(R.id.viewPager)).getAdapter() != null);
		assertEquals(server.data.banners.size(),
				((ViewPager) square.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(server.data.lables.get(0).name, text(square.getWindow().getDecorView(), R.id.txtYinYue));

		// 第一次启动打开帮助页
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getBooleanExtra("isFirst", false));
		HelpActivity helpPage = setup(HelpActivity.class, help);
		assertEquals(3, ((ViewPager) helpPage.findViewById(R.id.vpHelp)).getAdapter().getCount());

		// NATIVE graphics mode on this test lets saveScreen draw real pixels into the PNG.
		saveScreen(main, new File("target/start.png"));
	}

	@Test
	public void secondStartMakesNoCityRequest() {
		launch();
		waitFor(() -> new CityDao().getCityCount(RuntimeEnvironment.getApplication()) > 0);
		// Hits keep counting across both launches, so a count still at 1 after the second launch
		// means it sent no city.php request.
		assertEquals(Integer.valueOf(1), server.hits.get("city.php"));
		launch();
		assertEquals(Integer.valueOf(1), server.hits.get("city.php"));
	}

	@Test
	public void tabsAskALoggedOutUserToLogIn() {
		MainPageActivity main = launch();
		// Each tab opens its own dialog; dismissing it lets the next getLatestDialog return the
		// one the next tab opens.
		for (int tab : new int[] { R.id.layoutMain, R.id.layoutNearby, R.id.layoutMyInfo }) {
			click(main.findViewById(tab));
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("去登录", ((TextView) dialog.findViewById(R.id.button2)).getText().toString());
			dialog.dismiss();
		}
		assertNull(main.getLocalActivityManager().getActivity("page1"));
		click(main.findViewById(R.id.layoutMain));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.button2));
		View login = main.findViewById(R.id.layoutNoLogin);
		assertTrue(login.isShown());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 省市表一次写完：写的时候别处读到的要么是空表，要么是全部（写到一半被杀，下次启动会再取） */
	@Test
	public void cityTablesFillAllAtOnce() {
		Activity start = setup(StartActivity.class, null);
		int provinces = server.data.provinces.size(), cities = cityCount();
		// A one-element array because the lambda may only capture effectively final locals; set
		// once any sample looks half-written.
		boolean[] partial = { false };
		waitFor(() -> {
			for (int i = 0; i < 100; i++) {
				// 两个数在同一条语句里读，是同一时刻的表
				Cursor counts = DBAdapter.getDBAdapter(start).rawQuery(
						"select (select count(_id) from TB_PROVINCE), (select count(_id) from TB_CITY)", null);
				counts.moveToFirst();
				int p = counts.getInt(0), c = counts.getInt(1);
				counts.close();
				// With 34 provinces and 300 cities, counts of 34 and 120 or 34 and 0 are partial,
				// while 0 and 0 or 34 and 300 are not.
				partial[0] |= (p > 0 || c > 0) && (p < provinces || c < cities);
			}
			return new CityDao().getCityCount(start) == cities;
		});
		assertFalse(partial[0]);
	}

	/** 主页只接住返回键：音量等别的键照常交给系统 */
	@Test
	public void mainPageLeavesOtherKeysToTheSystem() {
		MainPageActivity main = launch();
		// false means the page did not consume the key and left it to the system.
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	/** 把屏幕画到 PNG 里 */
	static void saveScreen(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Measure and lay out at exactly 480 by 800, the same size as the bitmap below, so the
		// whole view fits it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
