/*
 * Robolectric tests that drive the profile screens the way a user would and then check three
 * places: the on-screen views, the user stored through EldaLinUtil, and the records held by the
 * stub server. The test helpers chain together. open clicks a view, takes the intent that click
 * started and builds the target activity from it. pickDate and the city picker work on whichever
 * popup window opened last. camera and gallery answer the image request with a solid-colour PNG
 * and then always pass through crop. Each test logs in first and then opens the main page, so the
 * stored user is already in place when the menu reads it.
 */
package com.eldalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.edmodo.cropper.CropImageActivity;
import com.eldalin.bean.ProvinceBean;
import com.eldalin.bean.UserBean;
import com.eldalin.customView.WheelView;
import com.eldalin.dao.ProvinceDao;
import com.eldalin.util.EldaLinApplication;
import com.eldalin.util.EldaLinUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.Model;

/** 资料：修改资料和头像、看详细资料、申请名师认证，都从主页的左滑菜单或“我的”页开始 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends EldaLinTestBase {

	/**
	 * Phone number of the logged-in user; other tests register different numbers so that their
	 * accounts stay apart from this one.
	 */
	private static final String PHONE = "13800000004";

	/** 登录后打开主页（不看帮助页） */
	private static MainPageActivity main() {
		// This has to run before launch so the flag is already stored when the start screen opens.
		EldaLinUtil.setFirst(RuntimeEnvironment.getApplication());
		return StartTest.launch();
	}

	/** 左滑菜单（登录后）里的一个视图 */
	private static View menu(MainPageActivity main, int id) {
		// The search is limited to layoutLogin so that ids which may also appear elsewhere in the
		// menu resolve to the logged-in menu's view.
		return main.findViewById(R.id.layoutLogin).findViewById(id);
	}

	/** 点一下，打开它启动的页面 */
	private static <T extends Activity> T open(Activity from, View item, Class<T> type) {
		click(item);
		Intent next = nextStarted(from);
		// The class is checked before the activity is built from that same intent, so the new page
		// receives the extras the click put in.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return setup(type, next);
	}

	/** 点选框（它们没有点击监听，performClick 返回 false） */
	private static void tick(View box) {
		box.performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static PopupWindow popup() {
		// Returns the most recent popup in the whole application, whether that is the date wheel,
		// the city wheel or the photo chooser.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void popupClick(int id) {
		click(popup().getContentView().findViewById(id));
	}

	/** 在日期滚轮上选一天，点确定 */
	private static void pickDate(Activity a, int year, int month, int day) {
		click(a.findViewById(R.id.txtDate));
		// The year wheel counts from 1950 and the month and day wheels count from zero. For
		// example, 2009-05-31 becomes indexes 59, 4 and 30.
		wheel(R.id.wheelYear, year - 1950);
		wheel(R.id.wheelMonth, month - 1);
		wheel(R.id.wheelDay, day - 1);
		popupClick(R.id.btnWheelOK);
	}

	private static void wheel(int id, int index) {
		((WheelView) popup().getContentView().findViewById(id)).setCurrentItem(index);
	}

	private static File png(File file, int width, int height, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// The parent directories are created first because the path the camera intent asks for may
		// point into a folder that does not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** 相机：把照片写到相机要的文件里，回答拍好了，再裁剪 */
	private static void camera(Activity form, int color) throws Exception {
		popupClick(R.id.dialogButton1);
		Intent cam = nextStarted(form);
		// dialogButton1 is the camera choice. The photo goes into the file named by EXTRA_OUTPUT,
		// which is why the result below carries no data.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(new File(out.getPath()), 300, 200, color);
		shadowOf(form).receiveResult(cam, Activity.RESULT_OK, null);
		crop(form);
	}

	/** 相册：选一张图片文件，再裁剪 */
	private static void gallery(Activity form, int color) throws Exception {
		popupClick(R.id.dialogButton2);
		Intent pick = nextStarted(form);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery image is portrait at 200x300 and the camera image is landscape at 300x200,
		// so cropping is exercised in both orientations.
		File f = png(File.createTempFile("gallery", ".png"), 200, 300, color);
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		crop(form);
	}

	/** 裁剪页点保存，把结果交回去 */
	private static void crop(Activity form) {
		Intent next = nextStarted(form);
		assertEquals(CropImageActivity.class.getName(), next.getComponent().getClassName());
		CropImageActivity crop = setup(CropImageActivity.class, next);
		click(crop.findViewById(R.id.txtSave));
		// Only the crop page's result code is passed back, with null data, so the form has to pick
		// up the cropped image without anything in the result intent.
		shadowOf(form).receiveResult(next, shadowOf(crop).getResultCode(), null);
	}

	private static Bitmap bitmapOf(ImageView v) {
		Drawable d = v.getDrawable();
		// Any drawable that is not a bitmap gives null, and centre counts null as no match.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/** 图片中心的颜色（JPEG 会有一点偏差） */
	private static boolean centre(Bitmap b, int color) {
		if (b == null) {
			return false;
		}
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// Each channel must be within 7 of the expected value. For red 0xcc (204), any value from
		// 197 to 211 passes.
		return Math.abs(Color.red(c) - Color.red(color)) < 8 && Math.abs(Color.green(c) - Color.green(color)) < 8
				&& Math.abs(Color.blue(c) - Color.blue(color)) < 8;
	}

	private static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static Bitmap decode(byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Test
	public void editProfileFromMenu() {
		// The stored user starts out male, born 2008-05-01, living in Beijing, with painting as a
		// hobby; the assertions below read these values back.
		UserBean me = loginAs(PHONE, "123456", "小明");
		MainPageActivity main = main();
		ModifUserInfoActivity form = open(main, menu(main, R.id.txtModifInfo), ModifUserInfoActivity.class);

		// 表单里是存着的用户
		assertEquals("小明", text(form.getWindow().getDecorView(), R.id.etNickname));
		assertTrue(((CompoundButton) form.findViewById(R.id.rbMan)).isChecked());
		assertEquals("2008-05-01", text(form.getWindow().getDecorView(), R.id.txtDate));
		assertEquals("北京 - 北京", text(form.getWindow().getDecorView(), R.id.txtCity));
		assertTrue(((CheckBox) form.findViewById(R.id.txtHuihua)).isChecked());
		assertEquals(PHONE, text(form.getWindow().getDecorView(), R.id.txtPhone));

		type(form, R.id.etNickname, "小红");
		tick(form.findViewById(R.id.rbWoman));
		// 31 日时换到小月：日落到 30 日
		pickDate(form, 2009, 5, 31);
		click(form.findViewById(R.id.txtDate));
		wheel(R.id.wheelMonth, 5);
		popupClick(R.id.btnWheelOK);
		assertEquals("2009-06-30", text(form.getWindow().getDecorView(), R.id.txtDate));
		pickDate(form, 2009, 2, 28);
		assertEquals("2009-02-28", text(form.getWindow().getDecorView(), R.id.txtDate));
		// 打开时就是二月：日只到 28 日
		pickDate(form, 2009, 2, 31);
		assertEquals("2009-02-28", text(form.getWindow().getDecorView(), R.id.txtDate));
		// 省市滚轮来自本地的省市表：第三个省的第二个市
		ProvinceBean prov = new ProvinceDao().getProvinces(form).get(2);
		click(form.findViewById(R.id.txtCity));
		wheel(R.id.wheelProvince, 2);
		wheel(R.id.wheelCity, 1);
		popupClick(R.id.btnWheelOK);
		assertEquals(prov.name + " - " + prov.city[1].city, text(form.getWindow().getDecorView(), R.id.txtCity));
		// Painting was already ticked, so this tick clears it. That leaves music and dance, which
		// the server stores joined by "_" and the menu shows joined by "、".
		tick(form.findViewById(R.id.txtHuihua));
		tick(form.findViewById(R.id.txtYinyue));
		tick(form.findViewById(R.id.txtWudao));
		type(form, R.id.etSchool, "实验小学");
		type(form, R.id.etSign, "爱唱歌");
		click(form.findViewById(R.id.txtRight));
		waitFor(form::isFinishing);
		assertEquals("修改成功！", latestToast());

		Model.User u = server.user(me.user_id);
		assertEquals("小红", u.name);
		// Sex 1 follows from ticking rbWoman.
		assertEquals(1, u.sex);
		assertEquals("2009-02-28", u.birthday);
		assertEquals(prov.city[1].city_id, u.city_id);
		assertEquals("音乐_舞蹈", u.hobbies);
		assertEquals("实验小学", u.school);
		assertEquals("爱唱歌", u.introduction);
		UserBean stored = EldaLinUtil.getUser(main);
		assertEquals("小红", stored.name);
		assertEquals(prov.city[1].city_id, stored.city.city_id);
		assertEquals(me.user_id, stored.user_id);

		// 左滑菜单收到广播后显示新资料
		waitFor(() -> text(main.getWindow().getDecorView(), R.id.txtName).equals("小红"));
		assertEquals("女", text(main.getWindow().getDecorView(), R.id.txtSex));
		assertEquals(prov.name + " · " + prov.city[1].city, text(main.getWindow().getDecorView(), R.id.txtAdd));
		assertEquals("爱好：音乐、舞蹈", text(main.getWindow().getDecorView(), R.id.txtHobby));
	}

	@Test
	public void profileFormChecks() {
		loginAs(PHONE, "123456", "小明");
		MainPageActivity main = main();
		ModifUserInfoActivity form = open(main, menu(main, R.id.txtModifInfo), ModifUserInfoActivity.class);
		// A nickname made of a single space is rejected as if it were empty.
		type(form, R.id.etNickname, " ");
		click(form.findViewById(R.id.txtRight));
		assertEquals("请输入昵称", latestToast());
		type(form, R.id.etNickname, "小明");
		// Clearing painting, the only hobby, leaves no hobby selected.
		tick(form.findViewById(R.id.txtHuihua));
		click(form.findViewById(R.id.txtRight));
		assertEquals("请选择兴趣", latestToast());
		assertFalse(form.isFinishing());
		// Neither rejected save sent a request to the server.
		assertEquals(null, server.hits.get("change_userinfo.php"));

		// 没选城市：只有完善资料（注册）时会这样
		Intent complete = new Intent(main, ModifUserInfoActivity.class).putExtra("flag", 1)
				.putExtra("phone", "13800000005").putExtra("password", "123456");
		// flag 1 together with a phone and password opens the form in completion mode, where no
		// city has been set yet.
		ModifUserInfoActivity reg = setup(ModifUserInfoActivity.class, complete);
		type(reg, R.id.etNickname, "小刚");
		click(reg.findViewById(R.id.txtRight));
		assertEquals("请选择城市", latestToast());
	}

	@Test
	public void changeAvatar() throws Exception {
		UserBean me = loginAs(PHONE, "123456", "小明");
		MainPageActivity main = main();
		ImageView menuHead = (ImageView) menu(main, R.id.imgHead);
		byte[] woman = RuntimeEnvironment.getApplication().getAssets().open("icon_woman.jpg").readAllBytes();
		// Index i picks the source: 0 is the camera, 1 is the gallery and 2 is the system avatar.
		// colors and sides hold the expected result for each source.
		int[] colors = { 0xffcc2200, 0xff0033cc, decode(woman).getPixel(10, 10) };
		int[] sides = { 180, 400, decode(woman).getWidth() };
		for (int i = 0; i < 3; i++) {
			ModifUserInfoActivity form = open(main, menu(main, R.id.txtModifInfo), ModifUserInfoActivity.class);
			click(form.findViewById(R.id.imgHead));
			assertEquals("系统头像", text(popup().getContentView(), R.id.dialogButton3));
			if (i == 0) {
				camera(form, colors[0]);
			} else if (i == 1) {
				gallery(form, colors[1]);
			} else {
				// 系统头像：选女孩，返回时带回图片
				SelectSystemHeadActivity head = open(form, popup().getContentView().findViewById(R.id.dialogButton3),
						SelectSystemHeadActivity.class);
				click(head.findViewById(R.id.imgWoman));
				click(head.findViewById(R.id.imgLeftMenu));
				assertTrue(head.isFinishing());
				// The system-avatar page has finished, so its result code and intent are handed
				// back to the form by hand.
				shadowOf(form).receiveResult(head.getIntent(), shadowOf(head).getResultCode(),
						shadowOf(head).getResultIntent());
			}
			assertTrue(centre(bitmapOf((ImageView) form.findViewById(R.id.imgHead)), colors[i]));
			if (i == 2) {
				// 转屏：页面重建后再保存，传的还是新头像
				Bundle state = new Bundle();
				// The saved state goes into a new instance built from the same intent. The save
				// that follows then runs on the recreated page.
				form.onSaveInstanceState(state);
				synchronized (server) {
					form = Robolectric.buildActivity(ModifUserInfoActivity.class, form.getIntent()).setup(state).get();
				}
			}
			click(form.findViewById(R.id.txtRight));
			waitFor(form::isFinishing);

			// 服务器存下图片，按 URL 给回；相机 180 见方，相册 400 见方，系统头像原样
			String icon = server.user(me.user_id).icon;
			// The icon URL kept in the locally stored user must match the one recorded on the
			// server.
			assertEquals(icon, EldaLinUtil.getUser(main).icon);
			byte[] served = download(icon);
			assertEquals(sides[i], decode(served).getWidth());
			assertEquals(sides[i], decode(served).getHeight());
			if (i == 2) {
				// Comparing the bytes exactly shows that the system avatar is uploaded without
				// being re-encoded.
				assertArrayEquals(woman, served);
			}
			// 左滑菜单的头像换成这张图
			final int color = colors[i];
			waitFor(() -> centre(bitmapOf(menuHead), color));
		}
	}

	@Test
	public void seeProfile() throws Exception {
		UserBean me = loginAs(PHONE, "123456", "小明");
		UserBean other = registerUser("13800000006", "123456", "王老师");
		Model.User o = server.user(other.user_id);
		// The other user's teacher flag, school and introduction are written straight into the
		// server model, with no screen involved.
		o.teacher = 1;
		o.school = "第一中学";
		o.introduction = "教美术";
		// 她的头像是服务器上的一张图片
		o.icon = post("piazza.php").getAsJsonArray("result").get(0).getAsJsonObject().get("banner_image").getAsString();
		MainPageActivity main = main();

		// “我的”页的详细资料
		click(main.findViewById(R.id.layoutMyInfo));
		// Clicking layoutMyInfo brings up the "page4" tab, which the main page hosts in its local
		// activity manager.
		Activity my = main.getLocalActivityManager().getActivity("page4");
		PersonalInfoActivity mine = open(my, my.findViewById(R.id.txtInfo), PersonalInfoActivity.class);
		View v = mine.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.txtName).equals("小明"));
		assertEquals("男", text(v, R.id.txtSex));
		assertEquals("2008-05-01", text(v, R.id.txtBirthday));
		assertEquals("北京 - 北京", text(v, R.id.txtCity));
		assertEquals("绘画", text(v, R.id.txtXingqu));
		assertEquals(PHONE, text(v, R.id.txtPhone));
		assertEquals("", text(v, R.id.txtSchool));
		// On the user's own profile the teacher badge is hidden and the edit button is shown.
		assertEquals(View.GONE, mine.findViewById(R.id.imgMingshi).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.txtRight).getVisibility());

		// 自己的资料可以编辑，改完回来显示新的
		ModifUserInfoActivity form = open(mine, mine.findViewById(R.id.txtRight), ModifUserInfoActivity.class);
		type(form, R.id.etSchool, "实验小学");
		click(form.findViewById(R.id.txtRight));
		waitFor(form::isFinishing);
		// The form's result is delivered back to the profile page. The school is then asserted
		// without waiting, so the refresh has to happen while that result is handled.
		shadowOf(mine).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
		assertEquals("实验小学", text(v, R.id.txtSchool));
		assertEquals("实验小学", server.user(me.user_id).school);

		// 别人的主页 -> 详细资料：名师标志、头像，不能编辑
		Intent page = new Intent(main, UserInfoActivity.class).putExtra("userId", other.user_id)
				.putExtra("userName", other.name);
		// The other user's page is opened directly with userId and userName extras, without going
		// through the main page.
		UserInfoActivity userInfo = setup(UserInfoActivity.class, page);
		PersonalInfoActivity hers = open(userInfo, userInfo.findViewById(R.id.txtInfo), PersonalInfoActivity.class);
		View h = hers.getWindow().getDecorView();
		waitFor(() -> text(h, R.id.txtName).equals("王老师"));
		assertEquals(View.VISIBLE, hers.findViewById(R.id.imgMingshi).getVisibility());
		assertEquals(View.GONE, hers.findViewById(R.id.txtRight).getVisibility());
		assertEquals("第一中学", text(h, R.id.txtSchool));
		assertEquals("教美术", text(h, R.id.txtJianjie));
		// The expected colour is taken from pixel (1,1) of the image the server returns.
		int color = decode(download(o.icon)).getPixel(1, 1);
		waitFor(() -> centre(bitmapOf((ImageView) hers.findViewById(R.id.imgHead)), color));
		// 看别人的资料不改存着的自己
		assertEquals("小明", EldaLinUtil.getUser(main).name);
	}

	@Test
	public void applyForTeacher() throws Exception {
		UserBean me = loginAs(PHONE, "123456", "小明");
		// 注册时没填生日的用户
		me.birthday = "";
		EldaLinUtil.setUser(RuntimeEnvironment.getApplication(), me);
		MainPageActivity main = main();
		MingShiAuthInfoActivity info = open(main, menu(main, R.id.txtAuth), MingShiAuthInfoActivity.class);
		ImageView intro = (ImageView) info.findViewById(R.id.imageView);
		// 介绍图来自 assets 的 msrzjs.jpg，按屏宽显示
		waitFor(() -> bitmapOf(intro) != null);
		// The introduction image is shown at exactly the screen width.
		assertEquals(EldaLinApplication.screenWidth, bitmapOf(intro).getWidth());
		MingShiAuthActivity form = open(info, info.findViewById(R.id.btnAuth), MingShiAuthActivity.class);

		// 缺什么说什么
		String[] messages = { "请输入真实姓名", "请选择出生日期", "请输入任教学校", "请选择兴趣爱好", "请上传最少一张资质照片" };
		for (int i = 0; i < messages.length; i++) {
			click(form.findViewById(R.id.btnSubmit));
			assertEquals(messages[i], latestToast());
			if (i == 0) {
				type(form, R.id.etNickname, "王小明");
			} else if (i == 1) {
				pickDate(form, 1990, 6, 15);
			} else if (i == 2) {
				type(form, R.id.etSchool, "实验小学");
				// Painting starts out ticked, so this tick clears it and the hobby message still
				// comes next. Ticking music on the following pass leaves music as the only hobby.
				tick(form.findViewById(R.id.txtHuihua));
			} else if (i == 3) {
				tick(form.findViewById(R.id.txtYinyue));
			}
		}
		// None of the failed submits reached certificate.php.
		assertEquals(null, server.hits.get("certificate.php"));

		// 两张资质照片：一张拍照，一张从相册选，都裁剪
		click(form.findViewById(R.id.imageView1));
		camera(form, 0xff22aa22);
		click(form.findViewById(R.id.imageView2));
		gallery(form, 0xffaa22aa);
		// A delete icon appears for each slot that now holds a photo.
		assertEquals(View.VISIBLE, form.findViewById(R.id.imgDel1).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.imgDel2).getVisibility());
		click(form.findViewById(R.id.btnSubmit));
		waitFor(form::isFinishing);
		assertEquals("恭喜您提交成功，请耐心等待审核！", latestToast());

		Model.Certificate c = server.certificates.get(0);
		assertEquals(me.user_id, c.user_id);
		assertEquals("王小明", c.name);
		assertEquals("1990-06-15", c.birthday);
		assertEquals("实验小学", c.school);
		assertEquals("音乐", c.hobbies);
		// Sex is 0 because the logged-in user is still the male account.
		assertEquals(0, c.sex);
		assertEquals(3, c.img_num);
		assertTrue(centre(decode(download(c.image1)), 0xff22aa22));
		// The camera photo comes back 180 wide and the gallery photo 400 wide, the same sizes the
		// avatar test expects for those two sources.
		assertEquals(180, decode(download(c.image1)).getWidth());
		assertTrue(centre(decode(download(c.image2)), 0xffaa22aa));
		assertEquals(400, decode(download(c.image2)).getWidth());
	}

	@Test
	public void teacherNeedNotApply() {
		UserBean me = loginAs(PHONE, "123456", "小明");
		// The teacher flag is stored before the main page opens, so the menu sees it.
		me.teacher = 1;
		EldaLinUtil.setUser(RuntimeEnvironment.getApplication(), me);
		MainPageActivity main = main();
		click(menu(main, R.id.txtAuth));
		assertEquals("你已经是老师，无需申请", latestToast());
		// Refusing the request must not start any activity.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	/** 生日不能晚于今天；兴趣最多三个：资料表单和名师认证表单都是这样 */
	@Test
	public void futureDateAndFourthHobbyRefused() {
		loginAs(PHONE, "123456", "小明");
		// Calendar.MONTH counts from zero, so one is added. Today is taken in GMT+8 so it matches
		// the calendar day the forms treat as today.
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
		int month = today.get(Calendar.MONTH) + 1, day = today.get(Calendar.DATE);
		// Both forms are built from empty intents, so each starts from the logged-in user's own
		// data.
		Activity[] forms = { setup(ModifUserInfoActivity.class, new Intent()), setup(MingShiAuthActivity.class, new Intent()) };
		for (Activity form : forms) {
			String before = text(form.getWindow().getDecorView(), R.id.txtDate);
			// 年份滚轮到今年为止：12 月 31 日选不出以后的日子
			if (month < 12 || day < 31) {
				// The date picked is tomorrow or later. With month 3 it picks month 4, day 1; in
				// December before the 31st it picks the next day. On December 31 there is no later
				// day on the wheels, so this step is skipped.
				pickDate(form, today.get(Calendar.YEAR), month < 12 ? month + 1 : month, month < 12 ? 1 : day + 1);
				assertEquals("选择的日期不能大于今天", latestToast());
				assertEquals(before, text(form.getWindow().getDecorView(), R.id.txtDate));
			}
			pickDate(form, today.get(Calendar.YEAR), month, day);
			assertEquals(String.format("%d-%02d-%02d", today.get(Calendar.YEAR), month, day),
					text(form.getWindow().getDecorView(), R.id.txtDate));

			// 已有“绘画”，再选两个，第四个不让选
			tick(form.findViewById(R.id.txtYinyue));
			tick(form.findViewById(R.id.txtWudao));
			CheckBox fourth = (CheckBox) form.findViewById(R.id.txtYundong);
			tick(fourth);
			// A fourth hobby is refused and its box stays unchecked. After dance is cleared below,
			// the same box can be ticked.
			assertFalse(fourth.isChecked());
			assertEquals("最多选择三个兴趣", latestToast());
			tick(form.findViewById(R.id.txtWudao));
			tick(fourth);
			assertTrue(fourth.isChecked());
		}
	}

	/** 裁剪：取中间最大的 aspectX:aspectY 一块，缩放到 outputX x outputY */
	@Test
	public void cropToAspectAndSize() throws Exception {
		// 左中右三条：红、绿、蓝，各 100 宽
		Bitmap b = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		for (int x = 100; x < 300; x++) {
			for (int y = 0; y < 100; y++) {
				b.setPixel(x, y, x < 200 ? Color.GREEN : Color.BLUE);
			}
		}
		File in = File.createTempFile("crop", ".png");
		try (FileOutputStream out = new FileOutputStream(in)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The output path is the input path with ".jpg" added. Both cases write to it, and each
		// overwrites the one before.
		File out = new File(in.getPath() + ".jpg");
		// Each row is aspectX, aspectY, outputX, outputY. A 1:1 crop of the 300x100 source takes
		// the centre 100x100, which is all green, and scales it to 50x50. A 2:1 crop takes the
		// centre 200x100 (x from 50 to 250), which is 50 red, 100 green and 50 blue, and scales it
		// to 60x30.
		int[][] cases = { { 1, 1, 50, 50 }, { 2, 1, 60, 30 } };
		for (int[] c : cases) {
			Intent i = new Intent().putExtra("input_image_path", in.getPath()).putExtra("out_image_path", out.getPath())
					.putExtra("scale", true).putExtra("aspectX", c[0]).putExtra("aspectY", c[1])
					.putExtra("outputX", c[2]).putExtra("outputY", c[3]);
			CropImageActivity crop = setup(CropImageActivity.class, i);
			click(crop.findViewById(R.id.txtSave));
			assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
			Bitmap r = BitmapFactory.decodeFile(out.getPath());
			assertEquals(c[2], r.getWidth());
			assertEquals(c[3], r.getHeight());
			// 1:1 只剩中间的绿；2:1 两边各留一半红和蓝
			assertTrue(centre(r, Color.GREEN));
			// Pixel x=2 sits in the left quarter of the result. That quarter is red for 2:1 and
			// green for 1:1.
			int left = r.getPixel(2, c[3] / 2);
			// Each channel is rounded to 0 or 255 so that JPEG noise cannot change which pure
			// colour the pixel counts as.
			assertEquals(c[0] == 1 ? Color.GREEN : Color.RED, Color.rgb(Color.red(left) > 128 ? 255 : 0,
					Color.green(left) > 128 ? 255 : 0, Color.blue(left) > 128 ? 255 : 0));
		}
	}
}
