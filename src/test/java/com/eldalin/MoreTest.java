/*
 * Drives the More screen end to end: more() logs in, opens the main page and the left menu, and
 * enters More. Each test then opens one sub-screen and checks both the UI and what the test server
 * recorded or answered. The About page and the startup version check are compared against
 * server.data.version. Two tests hold the server object's lock while a request is started and the
 * page is destroyed, then idle, to check that a page closed before the answer starts and shows
 * nothing afterwards.
 */
package com.eldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.eldalin.bean.UserBean;
import com.eldalin.customView.CustomDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

/** 更多：帮助、关于和版本更新、意见反馈、关注微博、条款页，从左滑菜单的“更多”进去 */
public class MoreTest extends EldaLinTestBase {

	/**
	 * Set by each call to more(); feedbackIsKept compares the stored feedback's user_id with it.
	 */
	private UserBean user;

	/** 登录后打开主页，从菜单打开“更多” */
	private MoreActivity more() {
		// Every test that goes through more() is logged in with this same phone number, so the
		// server-side records it checks belong to this user.
		user = loginAs("13800000001", "abc123", "小明");
		MainPageActivity main = AccountTest.main();
		click(main.findViewById(R.id.imgLeftMenu));
		MoreActivity more = AccountTest.open(main, R.id.txtMore, MoreActivity.class);
		// The title check confirms that the started activity really is More before a test clicks
		// into it.
		assertEquals("更多", text(more.getWindow().getDecorView(), R.id.txtTitle));
		return more;
	}

	/** 让主线程空转一会儿 */
	private static void idle(long ms) {
		// The deadline comes from wall-clock time, not the looper's clock. With ms 1000, the
		// waitFor condition stays false for about one second and keeps being polled until then.
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** 像系统一样销毁页面 */
	private static void destroy(Activity activity) {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(activity);
	}

	@Test
	public void helpPagesSwipe() {
		MoreActivity more = more();
		click(more.findViewById(R.id.layoutHelp));
		Intent intent = nextStarted(more);
		// The default of true makes the assert fail if the extra is missing, so this proves that
		// More passes isFirst=false explicitly.
		assertFalse(intent.getBooleanExtra("isFirst", true));
		HelpActivity help = setup(HelpActivity.class, intent);
		assertEquals("使用帮助", text(help.getWindow().getDecorView(), R.id.txtTitle));
		ViewPager pager = (ViewPager) help.findViewById(R.id.vpHelp);
		assertEquals(3, pager.getAdapter().getCount());
		// The loop starts at page 1 because page 0 is already current; the idle lets each page
		// change settle before getCurrentItem is read.
		for (int page = 1; page < 3; page++) {
			pager.setCurrentItem(page);
			idle(100);
			assertEquals(page, pager.getCurrentItem());
		}
		// 最后一页有进入按钮
		int buttons = 0;
		// Counts the visible imgButton among the pages the ViewPager holds as children after
		// swiping to the last page; exactly one of them may show it.
		for (int i = 0; i < pager.getChildCount(); i++) {
			buttons += pager.getChildAt(i).findViewById(R.id.imgButton).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, buttons);
		// 返回到“更多”
		click(help.findViewById(R.id.imgLeftMenu));
		// Back on Help finishes only Help; More stays alive underneath.
		assertTrue(help.isFinishing());
		assertFalse(more.isFinishing());
	}

	@Test
	public void aboutChecksVersion() {
		MoreActivity more = more();
		AboutActivity about = AccountTest.open(more, R.id.layoutAbout, AboutActivity.class);
		// 同一个版本
		click(about.findViewById(R.id.txtAppUpdate));
		// When the server has the same version, only the toast appears and no activity is started.
		waitFor(() -> "当前版本已经是最新的".equals(latestToast()));
		assertNull(shadowOf(about).getNextStartedActivity());
		// 服务器有更新的版本：打开下载链接
		server.data.version.version_number = "2";
		click(about.findViewById(R.id.txtAppUpdate));
		Intent view = nextStarted(about);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.data.version.link, view.getDataString());
		// 服务器还没答就关掉页面：请求取消，回复不再打开链接
		synchronized (server) {
			// The click and the destroy happen back to back while this test holds the server's
			// lock. The idle(1000) that follows gives any answer time to arrive, and nothing may
			// be started from it.
			click(about.findViewById(R.id.txtAppUpdate));
			destroy(about);
		}
		idle(1000);
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void startOffersUpdateOnlyWhenNewer() {
		// 同一个版本：没有对话框
		AccountTest.main();
		// Waits until the startup check has actually reached version.php, then idles 500 ms so
		// that a dialog shown from its answer would be recorded before the assert that none
		// exists.
		waitFor(() -> server.hits.containsKey("version.php"));
		idle(500);
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomDialog));
		// 更新的版本：对话框，点“是”打开链接
		server.data.version.version_number = "2";
		MainPageActivity main = AccountTest.main();
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomDialog));
		// Only CustomDialog instances count; any other dialog shown at startup is dropped by the
		// filter.
		Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomDialog).findFirst().get();
		assertEquals("发现新版本，现在更新？", text(dialog.getWindow().getDecorView(), R.id.txtContent));
		click(dialog.findViewById(R.id.button1));
		Intent view = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.data.version.link, view.getDataString());
		// 服务器还没答就关掉主页：版本请求取消，不再弹对话框
		ShadowDialog.reset();
		synchronized (server) {
			MainPageActivity closed = setup(MainPageActivity.class, new Intent(main, MainPageActivity.class));
			destroy(closed);
		}
		idle(1000);
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomDialog));
	}

	@Test
	public void feedbackIsKept() {
		MoreActivity more = more();
		FeedbackActivity feedback = AccountTest.open(more, R.id.layoutFeedback, FeedbackActivity.class);
		// Builds exactly 200 copies of one character: new char[200] is all '\0', and replace turns
		// each one into the same character. 200 is accepted, while feedbackChecksLength shows 201
		// rejected.
		String text = new String(new char[200]).replace('\0', '好');
		AccountTest.type(feedback, R.id.etContent, text);
		click(feedback.findViewById(R.id.btnSubmit));
		waitFor(() -> "提交成功！".equals(latestToast()));
		assertTrue(feedback.isFinishing());
		assertEquals(1, server.feedback.size());
		assertEquals(text, server.feedback.get(0).content);
		assertEquals(user.user_id, server.feedback.get(0).user_id);
	}

	@Test
	public void feedbackChecksLength() {
		MoreActivity more = more();
		FeedbackActivity feedback = AccountTest.open(more, R.id.layoutFeedback, FeedbackActivity.class);
		// Three spaces get the empty-input toast, so whitespace-only text counts as no text.
		AccountTest.type(feedback, R.id.etContent, "   ");
		click(feedback.findViewById(R.id.btnSubmit));
		// The toast is read right after the click with no waitFor, so both length checks run
		// synchronously on the click.
		assertEquals("请输入反馈意见", latestToast());
		AccountTest.type(feedback, R.id.etContent, new String(new char[201]).replace('\0', '好'));
		click(feedback.findViewById(R.id.btnSubmit));
		assertEquals("输入的反馈意见应在200字以内", latestToast());
		// A null hit count means sent_opinion.php was never called for either rejected input.
		assertNull(server.hits.get("sent_opinion.php"));
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void followOnWeibo() {
		// followed is static and survives between tests, so it is cleared first to keep an earlier
		// value from satisfying the final assert.
		UMSocialService.followed = null;
		MoreActivity more = more();
		click(more.findViewById(R.id.layoutGuanzhu));
		assertEquals("关注成功", latestToast());
		assertEquals(SHARE_MEDIA.SINA, UMSocialService.followedPlatform);
		assertEquals("1234567890", UMSocialService.followed);
	}

	@Test
	public void legalPagesLoadBundledHtml() throws Exception {
		MoreActivity more = more();
		AboutActivity about = AccountTest.open(more, R.id.layoutAbout, AboutActivity.class);
		click(about.findViewById(R.id.txtAppInfo));
		Intent info = nextStarted(about);
		// The Register page is set up with no intent; its terms link supplies the second intent to
		// check.
		RegisterActivity register = setup(RegisterActivity.class, null);
		click(register.findViewById(R.id.txtYinsi));
		Intent terms = nextStarted(register);
		for (Intent intent : new Intent[] { info, terms }) {
			Activity page = setup(PrivacyPolicyActivity.class, intent);
			assertEquals(intent.getStringExtra("title"), text(page.getWindow().getDecorView(), R.id.txtTitle));
			String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
			assertEquals(intent.getStringExtra("loadUrl"), url);
			try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
				String html = new String(in.readAllBytes(), "UTF-8");
				assertTrue(html.contains("<title>" + intent.getStringExtra("title") + "</title>"));
			}
		}
		assertEquals("软件信息", info.getStringExtra("title"));
		assertEquals("隐私条款", terms.getStringExtra("title"));
	}
}
