/*
 * Shared Robolectric base for the app tests: a single StubServer is started on the first test in
 * the JVM and kept in a static field, and before every test its data is reset, the eldalin.host
 * property is pointed at it, and static app state is cleared. That state is the database adapter
 * singleton, the address, the home label and the request handler's pending set. Helpers drive the
 * UI (setup, click) while holding the server's monitor and pump the main looper with waitFor and
 * settle. Test data is seeded through direct HTTP calls (post, multipart) or the server's own
 * sign-up flow (registerUser, loginAs), all of which need startServer to have run.
 */
package com.eldalin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eldalin.bean.UserBean;
import com.eldalin.data.DBAdapter;
import com.eldalin.net.LoadCacheResponseLoginouthandler;
import com.eldalin.util.EldaLinApplication;
import com.eldalin.util.EldaLinConstant;
import com.eldalin.util.EldaLinUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * 所有测试的基础：一个 JVM 只起一个桩服务器（eldalin.host 指向它），每个测试前清空它的数据。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EldaLinTestBase {

	/**
	 * Never stopped and shared by every test in the JVM, so the reset() call in startServer is
	 * what keeps one test's data out of the next.
	 */
	protected static StubServer server;

	@Before
	public void startServer() {
		if (server == null) {
			server = StubServer.start(0);
			// Robolectric 的本地图形库要在测试线程上第一次读文件描述符，在后台线程里第一次读会让进程退出
			try {
				File png = File.createTempFile("warmup", ".png");
				try (FileOutputStream out = new FileOutputStream(png)) {
					Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				BitmapFactory.decodeFile(png.getPath());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		// Set again before every test, not only at first start, so the property always names the
		// running server.
		System.setProperty("eldalin.host", server.baseUrl());
		server.reset();
		// 应用里的静态状态在测试之间不会自己清空
		// 换一个新库；旧库不关，上个测试留下的线程可能还在用它
		try {
			// Nulls the private static _DbAdapter by reflection so the getDBAdapter call below
			// builds a fresh instance; if the field is renamed, every test fails here with a
			// RuntimeException.
			Field adapter = DBAdapter.class.getDeclaredField("_DbAdapter");
			adapter.setAccessible(true);
			adapter.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		// 在测试线程上先打开数据库：Robolectric 的本地库要在这里加载，不能在后台线程里第一次加载
		DBAdapter.getDBAdapter(RuntimeEnvironment.getApplication());
		EldaLinApplication.address = null;
		// Put back to the home title because choosing a group in the feed's title popup overwrites
		// this static, and FeedTest asserts on it.
		EldaLinConstant.homeLabel = "首页";
		// Without this, settle() could wait on requests left over from an earlier test.
		pendingRequests().clear();
		// The storage state is set to mounted before createDir runs; the voice test later counts
		// files in the app's voice directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EldaLinUtil.createDir(RuntimeEnvironment.getApplication());
	}

	/** 让主线程处理消息，直到条件成立（最多 10 秒） */
	protected static void waitFor(BooleanSupplier condition) {
		// The 10-second deadline is wall-clock time, while idleFor advances Robolectric's own
		// clock by 50 ms per round and runs the messages that fall due.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The condition is checked only after an idle round, so waitFor(() -> true) is a
			// single looper flush, which the tests use after a real sleep.
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Real sleep gives background network threads time to post their replies to the
				// main looper before the next round.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 像系统一样打开一个页面。服务器等页面建好了才回答：Robolectric 建页面时从后台线程送到主线程的消息会丢。
	 */
	protected static <T extends Activity> T setup(Class<T> type, Intent intent) {
		// The lock is the static server object itself, so setup, click and anything else
		// synchronizing on that instance exclude each other; server must already be started.
		synchronized (server) {
			return Robolectric.buildActivity(type, intent).setup().get();
		}
	}

	/** 点一下；会打开页面的点击也要让服务器等着 */
	protected static void click(View view) {
		synchronized (server) {
			// performClick returns false when no click listener is set, so this also fails the
			// test on a dead view.
			assertTrue(view.performClick());
		}
	}

	/** 等到应用发出的请求都有了回答、回答都处理完 */
	protected static void settle() {
		// The method reference reads the live set on every round, so it sees requests finishing on
		// other threads.
		waitFor(pendingRequests()::isEmpty);
	}

	private static Set<?> pendingRequests() {
		try {
			Field pending = LoadCacheResponseLoginouthandler.class.getDeclaredField("pending");
			pending.setAccessible(true);
			// Unchecked cast: any Set type works; a renamed field becomes a RuntimeException.
			return (Set<?>) pending.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** 等待页面打开下一个页面并返回它的 Intent */
	protected static Intent nextStarted(Activity activity) {
		final Intent[] next = new Intent[1];
		// The one-element array keeps the intent the lambda polled, because getNextStartedActivity
		// removes it from the queue and a second poll would not return it.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static String latestToast() {
		// Returns null when no toast has been shown, which several tests assert.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 直接向桩服务器发请求（测试准备数据用），返回回复的 JSON */
	protected static JsonObject post(String endpoint, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			// Arguments alternate key, value; an odd count fails on the missing value. Only values
			// are URL-encoded, so post("x", "a", "1", "b", "c d") sends a=1&b=c+d.
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
						.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + endpoint).openConnection();
			// setDoOutput makes the connection send a POST, even with an empty body when no pairs
			// are given.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			// getInputStream throws on an error status, which surfaces as a RuntimeException.
			try (InputStream in = conn.getInputStream()) {
				return new Gson().fromJson(new String(in.readAllBytes(), "UTF-8"), JsonObject.class);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** multipart POST（像 loopj 带文件那样）：String 是文字，byte[] 是文件，null 不带；返回回复的 JSON */
	protected static JsonObject multipart(String endpoint, Object... parts) {
		try {
			String b = "----eldalin";
			HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + endpoint).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
			try (OutputStream out = conn.getOutputStream()) {
				// Arguments alternate field name and value: a String becomes a text field, a
				// byte[] becomes a file part, and a null value drops the field entirely. Any other
				// type fails the cast.
				for (int i = 0; i < parts.length; i += 2) {
					String head = "--" + b + "\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\"";
					if (parts[i + 1] instanceof String) {
						out.write((head + "\r\n\r\n" + parts[i + 1] + "\r\n").getBytes("UTF-8"));
					} else if (parts[i + 1] != null) {
						// The file name extension comes from the field name: "image" gives f.png,
						// "audio" gives f.amr, and anything else gives f.3gp.
						String ext = parts[i].equals("image") ? "png" : parts[i].equals("audio") ? "amr" : "3gp";
						out.write((head + "; filename=\"f." + ext + "\"\r\n\r\n").getBytes("UTF-8"));
						out.write((byte[]) parts[i + 1]);
						out.write("\r\n".getBytes("UTF-8"));
					}
				}
				// Closing boundary; it is written even when no parts are given.
				out.write(("--" + b + "--\r\n").getBytes("UTF-8"));
			}
			try (InputStream in = conn.getInputStream()) {
				return new Gson().fromJson(new String(in.readAllBytes(), "UTF-8"), JsonObject.class);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** 一张小 PNG 图的字节 */
	protected static byte[] png() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/** 通过服务器自己的接口注册一个用户，返回 login.php 给出的用户 */
	protected static UserBean registerUser(String phone, String password, String name) {
		// The server's sign-up steps run in order: request an SMS code, confirm it with the code
		// the server recorded in smsCodes for this phone, register with fixed profile fields and
		// the first city, then log in. Only the login reply is read.
		post("sms_webservice.php", "phone", phone);
		post("register_check.php", "phone", phone, "code", server.smsCodes.get(phone), "psd", password);
		post("register.php", "phone", phone, "password", password, "name", name, "sex", "0",
				"hobbies", "绘画", "city_id", firstCityId(), "change_icon", "0", "birthday", "2008-05-01");
		JsonObject login = post("login.php", "phone", phone, "password", password);
		return new Gson().fromJson(login.get("result"), UserBean.class);
	}

	/** 注册并作为当前用户登录（存到本地，像登录成功后那样） */
	protected static UserBean loginAs(String phone, String password, String name) {
		UserBean user = registerUser(phone, password, name);
		// The flag is set before setUser so it is part of what gets stored locally.
		user.isSaveInfo = true;
		EldaLinUtil.setUser(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	protected static String firstCityId() {
		// Takes result[0].city[0].city_id from city.php's reply; it throws if either array is
		// empty.
		return post("city.php").getAsJsonArray("result").get(0).getAsJsonObject()
				.getAsJsonArray("city").get(0).getAsJsonObject().get("city_id").getAsString();
	}
}
