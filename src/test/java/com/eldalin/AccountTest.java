/*
 * Drives the account flows through the real activities under Robolectric, against the stub server
 * the base class holds. Each test seeds users with registerUser or loginAs and launches the main
 * page with main(). It then types and clicks through the left menu or the pages opened from it,
 * and checks toasts, visible layouts, the stored user and the server's records. Helpers share the
 * static server and its hit counters. waitFor and settle hold each assertion back until the
 * asynchronous replies it depends on have been handled.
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
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.baidu.android.pushservice.PushManager;
import com.eldalin.bean.UserBean;
import com.eldalin.customView.WheelView;
import com.eldalin.dao.CityDao;
import com.eldalin.util.EldaLinConstant;
import com.eldalin.util.EldaLinUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import stubserver.Model;

/** 账号：登录、注销、记住登录、注册、找回密码、修改密码和手机号，都从主页的左滑菜单开始 */
public class AccountTest extends EldaLinTestBase {

	/**
	 * An 11-digit number that passes the app's phone check; the tests use 13800000002 when a
	 * second distinct number is needed.
	 */
	private static final String PHONE = "13800000001";

	/** 打开主页，等省市表填好 */
	static MainPageActivity main() {
		// The launch starts filling the province and city table in the background, and the menu's
		// address text is read from it, so main() waits until the table has rows.
		MainPageActivity main = StartTest.launch();
		waitFor(() -> new CityDao().getCityCount(main) > 0);
		// 第一次启动打开的帮助页不算
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The help page's intent has already been cleared here, so the next nextStarted call
		// returns the page that the test's own click opens.
		return main;
	}

	/**
	 * 等消息数（my_info.php）又请求过一次，再等它回来：登录的回答和它后面的请求都处理完了
	 */
	private static void settle(int before) {
		// Passes once my_info.php has been hit more times than before; for example, settle(0)
		// after a fresh launch waits for the first message-count request.
		waitFor(() -> server.hits.getOrDefault("my_info.php", 0) > before);
		// A fixed 300 ms of wall time after that request lets its reply and anything it triggers
		// finish before the caller asserts or relaunches.
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** 点一下输入框再输入 */
	static void type(Activity a, int id, String text) {
		EditText edit = (EditText) a.findViewById(id);
		// Focusing the field and also setting it as the shadow activity's current focus makes the
		// page see the field as touched, as it would after a real tap.
		edit.requestFocus();
		shadowOf(a).setCurrentFocus(edit);
		edit.setText(text);
	}

	/** 打开左滑菜单，填手机号和密码，点登录 */
	private static void login(MainPageActivity main, String phone, String psw) {
		// The menu button is clicked only when the login form is hidden, so a second login in the
		// same test leaves an already open menu alone.
		if (!main.findViewById(R.id.etUserName).isShown()) {
			click(main.findViewById(R.id.imgLeftMenu));
		}
		type(main, R.id.etUserName, phone);
		type(main, R.id.etPassword, psw);
		click(main.findViewById(R.id.btnLogin));
	}

	/** 点一项，打开它启动的页面 */
	static <T extends Activity> T open(Activity from, int item, Class<T> type) {
		click(from.findViewById(item));
		// Takes the intent the click just started and fails if it names a different activity
		// before setup creates it.
		Intent next = nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return setup(type, next);
	}

	/** 填手机号，点获取验证码，返回短信里的验证码 */
	private static String getCode(Activity a, String phone) {
		type(a, R.id.etPhone, phone);
		click(a.findViewById(R.id.btnGetCode));
		// Waits for the toast that confirms the send, then reads the code the stub server recorded
		// for that phone instead of reading it from any reply.
		waitFor(() -> "验证码已发送，稍候输入短信中的验证码".equals(latestToast()));
		return server.smsCodes.get(phone);
	}

	private static int userId() {
		// The tests read a user_id of 0 as logged out.
		return EldaLinUtil.getUser(RuntimeEnvironment.getApplication()).user_id;
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** 等对话框出来，返回它的文字 */
	private static Dialog dialog(String content) {
		// 等的是有文字的对话框，不是请求时的进度框
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txtContent) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		// Compares the txtContent text of the newest dialog, so this fails if a different message
		// is shown.
		assertEquals(content, text(d.getWindow().getDecorView(), R.id.txtContent));
		return d;
	}

	private static int loginCode(String phone, String psw) {
		// Logs in directly against the server, bypassing the UI; the tests expect code 1 for
		// accepted and 0 for rejected credentials.
		return post("login.php", "phone", phone, "password", psw).get("code").getAsInt();
	}

	@Test
	public void loginShowsProfile() {
		UserBean user = registerUser(PHONE, "abc123", "小明");
		// Cleared so that index 0 at the later assertion holds the tag set by this login.
		PushManager.tags.clear();
		MainPageActivity main = main();
		// 应用的日志里没有密码
		PrintStream out = System.out;
		// Output printed while System.out points at this buffer is captured; anything printed
		// after the finally restores the stream is not checked.
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			login(main, PHONE, "abc123");
		} finally {
			System.setOut(out);
		}
		assertFalse(log.toString().contains("abc123"));
		waitFor(() -> shown(main, R.id.layoutLogin));
		assertEquals(user.user_id, userId());
		assertFalse(shown(main, R.id.layoutNoLogin));
		assertTrue(PushManager.started);
		// The push tag is the user id as a string.
		assertEquals(user.user_id + "", PushManager.tags.get(0));
		// 菜单：名字、性别、年龄、本地表里的省市、爱好
		View menu = main.getWindow().getDecorView();
		assertEquals("小明", text(menu, R.id.txtName));
		assertEquals("男", text(menu, R.id.txtSex));
		assertEquals(user.age, text(menu, R.id.txtAge));
		// The expected address is the province name, " · ", then the city name, both looked up
		// from the server's data by the user's city_id.
		assertEquals(server.province(user.city_id).name + " · " + server.city(user.city_id).city, text(menu, R.id.txtAdd));
		assertEquals("爱好：绘画", text(menu, R.id.txtHobby));
		// 登录广播：主页换到首页
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> EldaLinConstant.ACTION_NAME_LOGIN.equals(i.getAction())));
		// After login the main page shows page1, and the activity hosting it is MainActivity.
		assertEquals("page1", main.getLocalActivityManager().getCurrentId());
		assertTrue(main.getLocalActivityManager().getActivity("page1") instanceof MainActivity);
	}

	@Test
	public void loginChecksFields() {
		registerUser(PHONE, "abc123", "小明");
		// Hits are cleared so that the later null check proves the three invalid inputs never
		// reached login.php.
		server.hits.clear();
		MainPageActivity main = main();
		// Seven digits fail the phone check. The next two attempts fail the password check: "abc"
		// is too short and "abc-123" contains a character that is neither a letter nor a digit.
		login(main, "1380000", "abc123");
		assertEquals("请输入有效的手机号", latestToast());
		login(main, PHONE, "abc");
		assertEquals("密码为6—20位英文或数字", latestToast());
		login(main, PHONE, "abc-123");
		assertEquals("密码为6—20位英文或数字", latestToast());
		assertNull(server.hits.get("login.php"));
		// 密码错：服务器的消息
		login(main, PHONE, "abc124");
		waitFor(() -> "密码错误".equals(latestToast()));
		assertEquals(0, userId());
		assertTrue(shown(main, R.id.layoutNoLogin));
	}

	@Test
	public void logoutBringsBackSquare() {
		UserBean user = loginAs(PHONE, "abc123", "小明");
		// The tag is seeded by hand, so its absence after logout shows that logout removed it.
		PushManager.tags.add(user.user_id + "");
		MainPageActivity main = main();
		// Waits for the launch's message-count request so that its reply cannot land after the
		// logout being tested.
		settle(0);
		assertEquals("page1", main.getLocalActivityManager().getCurrentId());
		click(main.findViewById(R.id.imgLeftMenu));
		click(main.findViewById(R.id.txtLogout));
		waitFor(() -> shown(main, R.id.layoutNoLogin));
		assertEquals(0, userId());
		assertFalse(PushManager.tags.contains(user.user_id + ""));
		assertFalse(shown(main, R.id.layoutLogin));
		// After logout the main page switches to page3, the square page, and destroys page1.
		assertEquals("page3", main.getLocalActivityManager().getCurrentId());
		assertNull(main.getLocalActivityManager().getActivity("page1"));
		assertEquals("广场", text(main.getWindow().getDecorView(), R.id.txtTitle));
	}

	@Test
	public void rememberLogin() {
		registerUser(PHONE, "abc123", "小明");
		// 不勾记住密码：下次启动时清掉
		MainPageActivity first = main();
		// The box starts checked, as the relaunch later shows, so this click unchecks it.
		first.findViewById(R.id.cbSaveLogin).performClick();
		assertFalse(((CheckBox) first.findViewById(R.id.cbSaveLogin)).isChecked());
		login(first, PHONE, "abc123");
		settle(0);
		// A second launch stands in for restarting the app; with the box unchecked, the saved user
		// is cleared at startup.
		MainPageActivity second = StartTest.launch();
		assertEquals(0, userId());
		assertEquals("page3", second.getLocalActivityManager().getCurrentId());
		// 勾着：下次启动还是登录状态
		assertTrue(((CheckBox) second.findViewById(R.id.cbSaveLogin)).isChecked());
		// Records the current my_info.php count so that settle waits for the request made after
		// this second login.
		int asked = server.hits.get("my_info.php");
		login(second, PHONE, "abc123");
		settle(asked);
		MainPageActivity third = StartTest.launch();
		assertTrue(userId() > 0);
		assertEquals("page1", third.getLocalActivityManager().getCurrentId());
		assertTrue(shown(third, R.id.layoutLogin));
	}

	@Test
	public void registerAndCompleteProfile() {
		MainPageActivity main = main();
		click(main.findViewById(R.id.imgLeftMenu));
		RegisterActivity register = open(main, R.id.btnRegister, RegisterActivity.class);
		String code = getCode(register, PHONE);
		// 倒计时
		assertFalse(register.findViewById(R.id.btnGetCode).isEnabled());
		// While the countdown runs, the button text is digits followed by 秒, for example "59秒".
		assertTrue(text(register.getWindow().getDecorView(), R.id.btnGetCode).matches("\\d+秒"));
		type(register, R.id.etCode, code);
		type(register, R.id.etPsw, "abc123");
		type(register, R.id.etPswtoo, "abc123");
		// 条款
		click(register.findViewById(R.id.txtYinsi));
		Intent terms = nextStarted(register);
		assertEquals(PrivacyPolicyActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals("file:///android_asset/yszctk/yszctk.htm", terms.getStringExtra("loadUrl"));
		register.findViewById(R.id.checkBox).performClick();

		click(register.findViewById(R.id.btnSubmit));
		Intent next = nextStarted(register);
		// flag 1 tells the profile page that it was opened right after registration.
		assertEquals(1, next.getIntExtra("flag", 0));
		ModifUserInfoActivity info = setup(ModifUserInfoActivity.class, next);
		View v = info.getWindow().getDecorView();
		assertEquals(PHONE, text(v, R.id.txtPhone));
		type(info, R.id.etNickname, "小红");
		info.findViewById(R.id.rbWoman).performClick();
		// 生日：滚轮选 2015-03-07
		click(info.findViewById(R.id.txtDate));
		// The year wheel index is 2015 - 1950, so index 0 is 1950. Month index 2 is March and day
		// index 6 is the 7th, giving 2015-03-07.
		View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheel.findViewById(R.id.wheelYear)).setCurrentItem(2015 - 1950);
		((WheelView) wheel.findViewById(R.id.wheelMonth)).setCurrentItem(2);
		((WheelView) wheel.findViewById(R.id.wheelDay)).setCurrentItem(6);
		click(wheel.findViewById(R.id.btnWheelOK));
		assertEquals("2015-03-07", text(v, R.id.txtDate));
		// 城市：第二个省的第一个市
		click(info.findViewById(R.id.txtCity));
		((WheelView) wheel.findViewById(R.id.wheelProvince)).setCurrentItem(1);
		click(wheel.findViewById(R.id.btnWheelOK));
		Model.Province prov = server.data.provinces.get(1);
		assertEquals(prov.name + " - " + prov.city.get(0).city, text(v, R.id.txtCity));
		// 兴趣最多三个
		for (int id : new int[] { R.id.txtYinyue, R.id.txtWudao, R.id.txtHuihua, R.id.txtYundong }) {
			info.findViewById(id).performClick();
		}
		assertEquals("最多选择三个兴趣", latestToast());
		assertFalse(((CheckBox) info.findViewById(R.id.txtYundong)).isChecked());
		click(info.findViewById(R.id.txtRight));
		Dialog done = dialog("恭喜您，资料完善成功");
		assertEquals("返回", text(done.getWindow().getDecorView(), R.id.button1));

		// 服务器上的新用户；已登录，菜单显示资料
		Model.User u = server.userByPhone(PHONE);
		assertEquals("小红", u.name);
		assertEquals(1, u.sex);
		assertEquals("2015-03-07", u.birthday);
		assertEquals(prov.city.get(0).city_id, u.city_id);
		// The server stores hobbies joined with underscores, in the order they were picked.
		assertEquals("音乐_舞蹈_绘画", u.hobbies);
		assertEquals(u.user_id, userId());
		waitFor(() -> shown(main, R.id.layoutLogin));
		assertEquals("小红", text(main.getWindow().getDecorView(), R.id.txtName));
		assertEquals("女", text(main.getWindow().getDecorView(), R.id.txtSex));

		// 申请名师认证：注册页收到结果，打开认证说明
		click(done.findViewById(R.id.button2));
		assertTrue(info.isFinishing());
		// The profile page's result is handed to the register page by hand through its shadow; the
		// register page then opens the certification info page and finishes.
		shadowOf(register).receiveResult(next, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		assertEquals(MingShiAuthInfoActivity.class.getName(), nextStarted(register).getComponent().getClassName());
		assertTrue(register.isFinishing());
		// 以后用这个手机号和密码能登录
		assertEquals(1, loginCode(PHONE, "abc123"));
	}

	@Test
	public void registerChecks() {
		registerUser(PHONE, "abc123", "小明");
		// As in the login test, cleared hits let the null check prove the local checks stopped
		// every submit before register_check.php.
		server.hits.clear();
		MainPageActivity main = main();
		click(main.findViewById(R.id.imgLeftMenu));
		RegisterActivity register = open(main, R.id.btnRegister, RegisterActivity.class);
		type(register, R.id.etPhone, "138");
		click(register.findViewById(R.id.btnSubmit));
		assertEquals("请输入有效的手机号", latestToast());
		String code = getCode(register, "13800000002");
		type(register, R.id.etPsw, "abc");
		click(register.findViewById(R.id.btnSubmit));
		assertEquals("密码为6—20位英文或数字", latestToast());
		type(register, R.id.etPsw, "abc123");
		type(register, R.id.etPswtoo, "abc124");
		click(register.findViewById(R.id.btnSubmit));
		assertEquals("两次密码不一致", latestToast());
		type(register, R.id.etPswtoo, "abc123");
		click(register.findViewById(R.id.btnSubmit));
		assertEquals("请同意隐私条款和服务条款", latestToast());
		assertNull(server.hits.get("register_check.php"));
		// 验证码错
		register.findViewById(R.id.checkBox).performClick();
		// Picks a code that differs from the real one whatever the real one is.
		type(register, R.id.etCode, code.equals("123456") ? "654321" : "123456");
		click(register.findViewById(R.id.btnSubmit));
		waitFor(() -> "验证码错误".equals(latestToast()));
		// 手机号已注册
		code = getCode(register, PHONE);
		type(register, R.id.etCode, code);
		click(register.findViewById(R.id.btnSubmit));
		waitFor(() -> "该手机号已注册".equals(latestToast()));
		assertNull(shadowOf(register).getNextStartedActivity());
		// Only the user seeded at the start exists on the server.
		assertEquals(1, server.users.size());
	}

	@Test
	public void retrievePassword() {
		registerUser(PHONE, "abc123", "小明");
		MainPageActivity main = main();
		click(main.findViewById(R.id.imgLeftMenu));
		RetrievePswActivity retrieve = open(main, R.id.txtRetrievePsw, RetrievePswActivity.class);
		// 验证码只在短信里，回复里没有
		assertFalse(post("sms_webservice.php", "phone", PHONE).toString().contains(server.smsCodes.get(PHONE)));
		String code = getCode(retrieve, PHONE);
		// 两次密码不一样：不提交
		type(retrieve, R.id.etCode, code);
		type(retrieve, R.id.etPsw, "xyz789");
		type(retrieve, R.id.etPswtoo, "xyz788");
		click(retrieve.findViewById(R.id.btnSubmit));
		assertEquals("两次密码不一致", latestToast());
		assertNull(server.hits.get("retrieve_password.php"));
		type(retrieve, R.id.etPswtoo, "xyz789");
		// 验证码错：和收到的不一样，服务器不认
		type(retrieve, R.id.etCode, code + "1");
		click(retrieve.findViewById(R.id.btnSubmit));
		waitFor(() -> latestToast().endsWith("验证码错误"));
		// The failed reset leaves the stored password unchanged.
		assertEquals("abc123", server.userByPhone(PHONE).password);
		type(retrieve, R.id.etCode, code);
		click(retrieve.findViewById(R.id.btnSubmit));
		click(dialog("密码已重置，请用新密码重新登录").findViewById(R.id.button1));
		assertTrue(retrieve.isFinishing());
		// 旧密码不行，新密码能登录
		login(main, PHONE, "abc123");
		waitFor(() -> "密码错误".equals(latestToast()));
		login(main, PHONE, "xyz789");
		waitFor(() -> shown(main, R.id.layoutLogin));
		assertEquals(server.userByPhone(PHONE).user_id, userId());
	}

	@Test
	public void changePassword() {
		loginAs(PHONE, "abc123", "小明");
		MainPageActivity main = main();
		click(main.findViewById(R.id.imgLeftMenu));
		ModifPasswordActivity modif = open(main, R.id.txtModifPsw, ModifPasswordActivity.class);
		type(modif, R.id.etOldPsw, "abc999");
		type(modif, R.id.etPsw, "xyz789");
		type(modif, R.id.etPswtoo, "xyz789");
		click(modif.findViewById(R.id.btnSubmit));
		// The null check covers the time before any toast has been shown.
		waitFor(() -> latestToast() != null && latestToast().endsWith("原密码错误"));
		assertEquals("abc123", server.userByPhone(PHONE).password);
		type(modif, R.id.etOldPsw, "abc123");
		click(modif.findViewById(R.id.btnSubmit));
		click(dialog("密码修改成功").findViewById(R.id.button1));
		assertTrue(modif.isFinishing());
		// The old password is rejected (0) and the new one accepted (1).
		assertEquals(0, loginCode(PHONE, "abc123"));
		assertEquals(1, loginCode(PHONE, "xyz789"));
	}

	@Test
	public void changePhone() {
		UserBean user = loginAs(PHONE, "abc123", "小明");
		MainPageActivity main = main();
		// Waits for the startup message-count reply before opening other pages.
		settle(0);
		click(main.findViewById(R.id.imgLeftMenu));
		click(main.findViewById(R.id.txtModifInfo));
		Intent infoIntent = nextStarted(main);
		ModifUserInfoActivity info = setup(ModifUserInfoActivity.class, infoIntent);
		assertEquals(PHONE, text(info.getWindow().getDecorView(), R.id.txtPhone));
		click(info.findViewById(R.id.btnModifPhone));
		Intent phoneIntent = nextStarted(info);
		ModifPhoneActivity modif = setup(ModifPhoneActivity.class, phoneIntent);
		type(modif, R.id.etPsw, "abc123");
		// The verification code goes to the new number, not to the current one.
		String code = getCode(modif, "13800000002");
		// 验证码错：服务器不认，手机号不变
		type(modif, R.id.etCode, code + "1");
		click(modif.findViewById(R.id.btnSubmit));
		waitFor(() -> latestToast().endsWith("验证码错误"));
		assertEquals(PHONE, server.user(user.user_id).phone);
		type(modif, R.id.etCode, code);
		click(modif.findViewById(R.id.btnSubmit));
		waitFor(() -> "手机号更换成功！".equals(latestToast()));
		assertTrue(modif.isFinishing());
		// The phone page's result is delivered to the profile page by hand; the profile page then
		// shows the new number.
		shadowOf(info).receiveResult(phoneIntent, Activity.RESULT_OK, shadowOf(modif).getResultIntent());
		assertEquals("13800000002", text(info.getWindow().getDecorView(), R.id.txtPhone));
		// The locally stored user is updated as well as the server record.
		assertEquals("13800000002", EldaLinUtil.getUser(main).phone);
		assertEquals("13800000002", server.user(user.user_id).phone);
		assertEquals(1, loginCode("13800000002", "abc123"));
		assertEquals(0, loginCode(PHONE, "abc123"));
	}

	/** 回到主页时问的消息数晚于注销才回来：用户还是注销了的 */
	@Test
	public void logoutBeforeMessageCountReply() {
		loginAs(PHONE, "abc123", "小明");
		MainPageActivity main = main();
		// Opens the "my" tab so that its page also asks for the message count on resume.
		PeopleTest.myTab(main);
		settle();
		int asked = server.hits.get("my_info.php");
		// Every request made inside this block is expected to be answered only after logout. The
		// later assertions depend on that order.
		synchronized (server) {
			// 从别的页面回到主页：主页和“我的”页又问消息数，服务器还没答就注销
			Instrumentation system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
			// Pausing and resuming the main page stands in for returning from another page. The
			// main page and the "my" page each ask once, hence asked + 2 below.
			system.callActivityOnPause(main);
			system.callActivityOnResume(main);
			click(main.findViewById(R.id.imgLeftMenu));
			click(main.findViewById(R.id.txtLogout));
		}
		waitFor(() -> server.hits.get("my_info.php") == asked + 2);
		settle();
		// Even though the late replies arrive after logout, the user stays logged out.
		assertEquals(0, userId());
		assertTrue(shown(main, R.id.layoutNoLogin));
	}
}
