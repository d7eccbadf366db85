// Stand-in for the app's backend: serves every URL of HttpRequestConstant under /trainingkids/.
package stubserver;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.IntPredicate;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * The backend the app talks to, on 127.0.0.1. Every call is a POST (form or multipart); every reply is
 * {"code":int,"msg":String,...} with code 1 for success, 2 for "no (more) rows", 5 for "already the newest
 * version" and 0 for a refusal. Uploaded files are kept in a temp folder and served at files/NAME.
 */
public class StubServer extends Model {

	/**
	 * Only paths under this prefix reach a handler; any other path gives the name "", which has no
	 * handler, so it gets a 404.
	 */
	private static final String ROOT = "/trainingkids/";
	/**
	 * A relative path, so it is resolved against the working directory the server is started from.
	 */
	private static final File DATA_FILE = new File("stubs/server/data.json");
	/** The pictures the data file names (files/*.png). */
	private static final File IMAGES_DIR = new File("stubs/server/files");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/**
	 * Used for last_up_time. Its fields are fixed-width and run from year down to milliseconds, so
	 * comparing two stamps as strings gives their time order, which vicinity_search.php relies on.
	 */
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	/**
	 * Keyed by the path after ROOT, for example "login.php".
	 */
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final NanoHTTPD http;
	private final File filesDir;
	/**
	 * Numbers stored uploads and is never reset, so file names stay unique across reset() calls
	 * even though reset() deletes the old files.
	 */
	private int fileNo;
	/** Files are served only while nobody else holds this (a test holds it to keep downloads waiting). */
	public final Object files = new Object();

	/**
	 * Returns the whole reply map. A handler can also throw a Refused (see refuse), which call
	 * turns into a reply with that code.
	 */
	private interface Handler {
		Map<String, Object> handle(P p) throws IOException;
	}

	/** A refusal: the reply carries code and message. */
	private static class Refused extends RuntimeException {
		final int code;

		Refused(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** The params of a call (a file field's value is the file's name) and its uploaded files. */
	private static class P {
		/**
		 * Text params by name. A file field maps to the uploaded file's name, and its bytes are in
		 * files under the same key.
		 */
		final Map<String, String> v;
		final Map<String, byte[]> files;

		P(Map<String, String> v, Map<String, byte[]> files) {
			this.v = v;
			this.files = files;
		}

		/**
		 * An empty value counts as missing, so handlers test required params only for null.
		 */
		String s(String k) {
			String x = v.get(k);
			return x == null || x.equals("") ? null : x;
		}

		/**
		 * A missing, blank or non-numeric param gives 0. A null value throws NullPointerException,
		 * which is caught here too. All ids come from nextId and start at 1, so 0 never matches a
		 * row. Example: "12 " gives 12 and "abc" gives 0.
		 */
		int i(String k) {
			try {
				return Integer.parseInt(v.get(k).trim());
			} catch (RuntimeException e) {
				return 0;
			}
		}

		/**
		 * Same rule as i: a missing or unparsable value gives 0.0.
		 */
		double d(String k) {
			try {
				return Double.parseDouble(v.get(k).trim());
			} catch (RuntimeException e) {
				return 0;
			}
		}
	}

	private StubServer(int port) throws IOException {
		filesDir = Files.createTempDirectory("stubserver").toFile();
		http = new NanoHTTPD("127.0.0.1", port) {
			@Override
			public Response serve(IHTTPSession session) {
				return StubServer.this.serve(session);
			}
		};
		on("city.php", p -> ok(data.provinces));
		on("sms_webservice.php", this::sms);
		on("register_check.php", this::registerCheck);
		on("register.php", this::register);
		on("login.php", this::login);
		on("change_userinfo.php", this::changeUserinfo);
		on("change_password.php", this::changePassword);
		on("change_phone.php", this::changePhone);
		on("retrieve_password.php", this::retrievePassword);
		on("certificate.php", this::certificate);
		on("personal_info.php", p -> ok(userBean(me(p, "user_id"))));
		on("my_info.php", p -> ok(numbers(me(p, "user_id"), p.i("comment_id"), p.i("focusr_id"), p.i("up_id"))));
		on("new_info.php", this::newInfo);
		// call has already moved the caller to the sent coordinates before this runs, so this only
		// refuses an unknown user_id.
		on("update_location.php", p -> {
			me(p, "user_id");
			return ok(null);
		});
		on("personal_page.php", this::personalPage);
		on("lables.php", this::lables);
		on("sent.php", this::sent);
		on("home.php", this::home);
		on("home_group.php", this::homeGroup);
		on("article_detail.php", this::articleDetail);
		on("show_comment.php", this::showComment);
		on("up_articl.php", this::upArticl);
		on("up_comment.php", this::upComment);
		on("share.php", this::share);
		on("sent_comment.php", this::sentComment);
		on("my_comment.php", this::myComment);
		on("comment_me.php", this::commentMe);
		on("show_up_me.php", this::showUpMe);
		on("show_focus_group.php", this::showFocusGroup);
		on("focus_group_change.php", this::focusGroupChange);
		on("focus.php", this::focus);
		on("my_focus.php", this::myFocus);
		on("my_fans.php", this::myFans);
		on("change_focus_group.php", this::changeFocusGroup);
		on("remove_fans.php", this::removeFans);
		on("delete_articl.php", this::deleteArticl);
		on("delete_share.php", this::deleteShare);
		on("delete_my_comment.php", this::deleteMyComment);
		on("delete_comment_me.php", this::deleteCommentMe);
		on("vicinity_user.php", this::vicinityUser);
		on("vicinity_search.php", this::vicinitySearch);
		on("piazza.php", this::piazza);
		on("piazza_lables.php", this::piazzaLables);
		on("piazza_top_articl.php", this::piazzaTopArticl);
		on("piazza_top_members.php", this::piazzaTopMembers);
		on("piazza_activities.php", this::piazzaActivities);
		on("piazza_activities_detail.php", this::piazzaActivitiesDetail);
		on("sent_opinion.php", this::sentOpinion);
		on("version.php", this::version);
	}

	/**
	 * Registering the same name again replaces the earlier handler.
	 */
	private void on(String name, Handler h) {
		handlers.put(name, h);
	}

	/** Starts a server on port (0 = a free port) with the data file read. */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			s.reset();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The port actually bound, which differs from the one asked for when 0 was passed.
	 */
	public int getPort() {
		return http.getListeningPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + ROOT;
	}

	public void stop() {
		http.stop();
	}

	/** Empties all state and uploaded files, and reads the data file again. */
	public synchronized void reset() {
		try {
			for (File f : filesDir.listFiles())
				f.delete();
			clear(DATA_FILE);
			for (Banner b : data.banners)
				b.banner_image = placeholder(b.banner_image);
			for (Channel c : data.channels)
				c.image = placeholder(c.image);
			for (Label l : data.lables)
				l.image = placeholder(l.image);
			for (Activity a : data.activities)
				a.image = placeholder(a.image);
			data.version.logo = placeholder(data.version.logo);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The first argument is the port, 8080 by default. NanoHTTPD's threads are daemons, so joining
	 * the main thread to itself keeps the process running until it is killed.
	 */
	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
		Thread.currentThread().join();
	}

	// ---- HTTP ----

	private Response serve(IHTTPSession s) {
		String uri = s.getUri();
		// Example: "/trainingkids/login.php" gives "login.php".
		String name = uri.startsWith(ROOT) ? uri.substring(ROOT.length()) : "";
		// Downloads skip call: they are not counted in hits and do not wait for API calls.
		if (name.startsWith("files/"))
			synchronized (files) {
				return file(name.substring("files/".length()));
			}
		Handler h = handlers.get(name);
		// An unknown endpoint gets a plain-text 404, not a JSON reply.
		if (h == null)
			return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "not found");
		Map<String, Object> reply;
		// Only reading the params can throw here. Any other failure is handled inside call.
		try {
			reply = call(name, h, params(s));
		} catch (IOException e) {
			reply = reply(0, String.valueOf(e));
		}
		// Refusals and errors are also sent with HTTP 200; the outcome is given only by "code" in
		// the body.
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", gson.toJson(reply));
	}

	/** One call at a time, so the state stays whole. */
	private synchronized Map<String, Object> call(String name, Handler h, P p) {
		try {
			// If the call names no user, or an unknown one, caller's id gives null here, and
			// locate then does nothing.
			locate(user(caller(p)), p);
			return h.handle(p);
		} catch (Refused e) {
			// A Refused gives its own code and message. Any other exception gives code 0 with the
			// exception's text, and its stack trace goes to stderr.
			return reply(e.code, e.getMessage());
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return reply(0, String.valueOf(e));
		} finally {
			// counted once the call has done its work, so a run that waits for the hit sees it
			hits.merge(name, 1, Integer::sum);
		}
	}

	/**
	 * The call's params, read here: NanoHTTPD 2.3.1 takes a multipart part that has a Content-Type
	 * (loopj gives text parts one) for a file, renames all file parts but the first, and reads form
	 * bodies as ASCII.
	 */
	private static P params(IHTTPSession s) throws IOException {
		// The whole body is read using Content-Length. Without that header the body is taken as
		// empty.
		Map<String, String> v = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		String type = s.getHeaders().get("content-type"), length = s.getHeaders().get("content-length");
		byte[] body = new byte[length == null ? 0 : Integer.parseInt(length.trim())];
		new DataInputStream(s.getInputStream()).readFully(body);
		// A non-multipart body is read as UTF-8 form data, then the query string is added. form
		// keeps the first value of a key, so the body wins over the query string.
		if (type == null || !type.startsWith("multipart/form-data")) {
			form(new String(body, StandardCharsets.UTF_8), v);
			form(s.getQueryParameterString(), v);
			return new P(v, files);
		}
		// The regex keeps the boundary value without quotes or any following parameters. Example:
		// "multipart/form-data; boundary=abc" gives the delimiter "\r\n--abc". ISO-8859-1 makes
		// one byte per character.
		byte[] boundary = ("\r\n--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		// the body starts with the boundary without its CR LF
		int at = indexOf(body, Arrays.copyOfRange(boundary, 2, boundary.length), 0) + boundary.length - 2;
		// After each delimiter comes either CR LF (another part) or "--" (the closing delimiter),
		// so a '-' at `at` ends the loop.
		while (at >= 0 && at + 2 <= body.length && body[at] != '-') {
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
			// The search is for the delimiter with its leading CR LF, so the part's content stops
			// before the CR LF that belongs to the delimiter.
			int end = indexOf(body, boundary, head + 4);
			String headers = new String(body, at, head - at, StandardCharsets.UTF_8);
			String name = attr(headers, "name"), fileName = attr(headers, "filename");
			// A part without a filename is text and is decoded as UTF-8. A file part keeps its raw
			// bytes. If a name repeats, the later part replaces the earlier one.
			if (fileName == null) {
				v.put(name, new String(body, head + 4, end - head - 4, StandardCharsets.UTF_8));
			} else {
				v.put(name, fileName);
				files.put(name, Arrays.copyOfRange(body, head + 4, end));
			}
			// Moves past the delimiter, onto its trailing CR LF or "--".
			at = end + boundary.length;
		}
		return new P(v, files);
	}

	/** a=1&b=2, percent-encoded or not */
	private static void form(String text, Map<String, String> v) throws IOException {
		// Pairs with no '=' or an empty key are skipped. URLDecoder also turns '+' into a space.
		if (text != null)
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					v.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
	}

	private static String attr(String headers, String key) {
		// The key must follow ';' or whitespace, so looking up "name" does not match inside
		// "filename". Only quoted values are found; an unquoted one gives null.
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * A plain byte-by-byte search. It gives -1 when p does not occur at or after from.
	 */
	private static int indexOf(byte[] a, byte[] p, int from) {
		for (int i = from; i + p.length <= a.length; i++) {
			int j = 0;
			while (j < p.length && a[i + j] == p[j])
				j++;
			if (j == p.length)
				return i;
		}
		return -1;
	}

	private Response file(String name) {
		File f = new File(filesDir, name);
		// A name with '/' is refused, so only files sitting directly in the uploads folder are
		// served. Anything that is not a regular file also gets a 404.
		if (name.contains("/") || !f.isFile())
			return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "not found");
		try {
			// The stream is sent with the file's length. Its type comes from the name's extension.
			return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, mime(name), new FileInputStream(f), f.length());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String mime(String name) {
		// Compared in lower case. A name with no dot is taken whole as the extension, so it
		// usually falls through to application/octet-stream.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "gif": return "image/gif";
		case "bmp": return "image/bmp";
		case "webp": return "image/webp";
		case "mp4": return "video/mp4";
		case "3gp": return "video/3gpp";
		case "amr": return "audio/amr";
		case "mp3": return "audio/mpeg";
		case "aac": return "audio/aac";
		case "m4a": return "audio/mp4";
		case "wav": return "audio/wav";
		case "apk": return "application/vnd.android.package-archive";
		default: return "application/octet-stream";
		}
	}

	/** Keeps an uploaded file in the files folder; its URL, or null when the call has none. */
	private String store(P p, String field) throws IOException {
		byte[] bytes = p.files.get(field);
		if (bytes == null)
			return null;
		// A file field's value in v is its original file name.
		String orig = p.v.get(field) == null ? "" : p.v.get(field);
		String ext = orig.contains(".") ? orig.substring(orig.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "") : "";
		String name = (++fileNo) + "_" + field + (ext.equals("") ? "" : "." + ext);
		Files.write(new File(filesDir, name).toPath(), bytes);
		return baseUrl() + "files/" + name;
	}

	/** A data file image (files/NAME.png) made as a plain one-colour picture; its URL. */
	private String placeholder(String path) throws IOException {
		if (path == null || path.startsWith("http"))
			return path;
		String name = path.substring(path.lastIndexOf('/') + 1);
		Files.copy(new File(IMAGES_DIR, name).toPath(), new File(filesDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		return baseUrl() + "files/" + name;
	}

	// ---- replies and paging ----

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> reply(int code, String msg) {
		return map("code", code, "msg", msg);
	}

	/**
	 * Code 1 with the payload under "result".
	 */
	private static Map<String, Object> ok(Object result) {
		Map<String, Object> m = reply(1, "成功");
		m.put("result", result);
		return m;
	}

	/**
	 * Code 2: the list endpoints use it when a page has no rows.
	 */
	private static Map<String, Object> none() {
		return reply(2, "没有更多数据了");
	}

	/**
	 * Returned rather than thrown, so a call site reads "throw refuse(...)". A refusal always
	 * carries code 0.
	 */
	private static Refused refuse(String msg) {
		return new Refused(0, msg);
	}

	private static <T> List<Object> beans(List<T> rows, Function<T, Object> bean) {
		List<Object> l = new ArrayList<Object>();
		for (T t : rows)
			l.add(bean.apply(t));
		return l;
	}

	/** A page of rows as beans, or code 2 when there are none. */
	private static <T> Map<String, Object> list(List<T> rows, Function<T, Object> bean) {
		return rows.isEmpty() ? none() : ok(beans(rows, bean));
	}

	/**
	 * 10 when "rows" is missing, zero or negative.
	 */
	private static int rows(P p) {
		return p.i("rows") > 0 ? p.i("rows") : 10;
	}

	/** The rows (newest first) that come after the cursor row: key below cursor; cursor 0 = from the start. */
	private static <T> List<T> after(List<T> newest, ToIntFunction<T> key, int cursor, int rows) {
		List<T> r = new ArrayList<T>();
		for (T t : newest)
			if ((cursor <= 0 || key.applyAsInt(t) < cursor) && r.size() < rows)
				r.add(t);
		return r;
	}

	/** Page page (from 1) of rows rows. */
	private static <T> List<T> page(List<T> l, int page, int rows) {
		int from = Math.max(page - 1, 0) * rows;
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + rows)));
	}

	/**
	 * Rows are appended when they are created, each with a new id from the shared counter, and
	 * removals keep the order. The reversed list is therefore in falling id order, which after
	 * needs.
	 */
	private static <T> List<T> newest(List<T> l) {
		List<T> r = new ArrayList<T>(l);
		Collections.reverse(r);
		return r;
	}

	/**
	 * Anything that is not a Work is taken to be a Forward.
	 */
	private static int key(Object o) {
		return o instanceof Work ? ((Work) o).articl_id : ((Forward) o).share_id;
	}

	/** Works and forwards by the users that pass, newest first. */
	private List<Object> feed(IntPredicate author) {
		List<Object> l = new ArrayList<Object>();
		for (Work w : works)
			if (author.test(w.user_id))
				l.add(w);
		for (Forward f : forwards)
			if (author.test(f.user_id))
				l.add(f);
		l.sort(Comparator.comparingInt(StubServer::key).reversed());
		return l;
	}

	/**
	 * A page of a feed. The caller sends the last row's articl_id and the last share_id it has seen: the
	 * last row is the forward share_id when that forward is of work articl_id, else the work articl_id.
	 */
	private static List<Object> feedPage(List<Object> l, P p) {
		int a = p.i("articl_id"), s = p.i("share_id"), rows = rows(p), cursor = 0;
		if (a > 0 || s > 0) {
			int wi = -1, fi = -1;
			for (int i = 0; i < l.size(); i++) {
				Object o = l.get(i);
				if (o instanceof Work && ((Work) o).articl_id == a)
					wi = i;
				if (o instanceof Forward && ((Forward) o).share_id == s && ((Forward) o).articl_id == a)
					fi = i;
			}
			int at = fi >= 0 ? fi : wi;
			if (wi >= 0 && fi >= 0 && p.i("page") > 1) {
				// both could be the last row: take the one where the page before ended
				int end = (p.i("page") - 1) * rows - 1;
				at = Math.abs(wi - end) < Math.abs(fi - end) ? wi : fi;
			}
			// If neither row is still in the feed, the sent id itself becomes the cursor
			// (articl_id first), so paging goes on below it.
			cursor = at >= 0 ? key(l.get(at)) : (a > 0 ? a : s);
		}
		return after(l, StubServer::key, cursor, rows);
	}

	// ---- lookups that refuse ----

	private User me(P p, String key) {
		User u = user(p.i(key));
		if (u == null)
			throw refuse("用户不存在，请重新登录");
		return u;
	}

	private Work theWork(int id) {
		Work w = work(id);
		if (w == null)
			throw refuse("该作品已删除");
		return w;
	}

	private Comment theComment(int id) {
		Comment c = comment(id);
		if (c == null)
			throw refuse("该评论已删除");
		return c;
	}

	/**
	 * Looked up by focus_id alone, whoever made the call.
	 */
	private Follow theFollow(int id) {
		for (Follow f : follows)
			if (f.focus_id == id)
				return f;
		throw refuse("该关注已取消");
	}

	/** group 0 (no group) or one of the user's groups */
	private void checkGroup(int id, int userId) {
		if (id > 0 && (group(id) == null || group(id).user_id != userId))
			throw refuse("该分组不存在");
	}

	/**
	 * The code must equal the last one sent to this phone and be at most 120 000 ms old. smsTimes
	 * is read only after the codes match; both maps are filled together, so the unboxed time is
	 * never null there. A code is not removed when used, so it passes again until it expires or a
	 * new one is sent.
	 */
	private void checkCode(P p, String phone) {
		String code = p.s("code");
		if (code == null || !code.equals(smsCodes.get(phone))
				|| System.currentTimeMillis() - smsTimes.get(phone) > 120000)
			throw refuse("验证码错误");
	}

	/** the user making the call */
	private static int caller(P p) {
		return p.i("up_user_id") > 0 ? p.i("up_user_id") : p.i("cmt_user_id") > 0 ? p.i("cmt_user_id") : p.i("user_id");
	}

	/** A call that carries a location moves the user there. */
	private void locate(User u, P p) {
		if (u != null && p.s("longitude") != null && p.s("latitude") != null) {
			u.longitude = p.d("longitude");
			u.latitude = p.d("latitude");
			u.address = p.s("address");
			u.location_id++;
			u.last_up_time = stamp(now());
		}
	}

	/** where the caller is: the call's coordinates, else the user's last location, else null */
	private static double[] where(P p, User u) {
		if (p.s("longitude") != null && p.s("latitude") != null)
			return new double[] { p.d("longitude"), p.d("latitude") };
		return u != null && u.location_id > 0 ? new double[] { u.longitude, u.latitude } : null;
	}

	/** metres between a point and a user */
	private static double distance(double[] at, User u) {
		double la1 = Math.toRadians(at[1]), la2 = Math.toRadians(u.latitude);
		double dla = la2 - la1, dlo = Math.toRadians(u.longitude - at[0]);
		double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/**
	 * Minutes only, in the JVM's default time zone.
	 */
	private static String fmt(long time) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault()).format(TIME);
	}

	private static String stamp(long time) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault()).format(STAMP);
	}

	/** "5岁" from a yyyy-MM-dd birthday, null without one */
	private static String age(String birthday) {
		try {
			return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears() + "岁";
		} catch (RuntimeException e) {
			return null;
		}
	}

	private String cityName(int cityId) {
		City c = city(cityId);
		return c == null ? null : c.city;
	}

	private String groupName(int id) {
		Group g = group(id);
		return g == null ? null : g.name;
	}

	/**
	 * Addressed to u by someone else; u's own comments never count.
	 */
	private boolean toMe(Comment c, User u) {
		return c.cmted_user_id == u.user_id && c.cmt_user_id != u.user_id;
	}

	/**
	 * The label must equal one whole "_"-separated entry: "art_music" matches "music" but not
	 * "mus". The result is newest first.
	 */
	private List<Work> labelled(String lable) {
		List<Work> l = new ArrayList<Work>();
		for (Work w : newest(works))
			if (w.lables != null && Arrays.asList(w.lables.split("_")).contains(lable))
				l.add(w);
		return l;
	}

	// ---- beans, with the field names of the app's bean classes ----

	private Map<String, Object> counts(User u) {
		int focus = 0, fans = 0;
		for (Follow f : follows) {
			if (f.user_id == u.user_id)
				focus++;
			if (f.friend_user_id == u.user_id)
				fans++;
		}
		return map("all_focus_num", focus, "all_fans_num", fans, "all_up_num", likesOf(u));
	}

	/** MyInfoNumberBean: the counts, and what came after the last ids seen (sent or marked by new_info.php) */
	private Map<String, Object> numbers(User u, int commentSeen, int focusSeen, int upSeen) {
		commentSeen = Math.max(commentSeen, u.comment_id);
		focusSeen = Math.max(focusSeen, u.focusr_id);
		upSeen = Math.max(upSeen, u.up_id);
		int newComments = 0, newFans = 0, newUps = 0;
		for (Comment c : comments)
			if (toMe(c, u) && c.comment_id > commentSeen)
				newComments++;
		for (Follow f : follows)
			if (f.friend_user_id == u.user_id && f.focus_id > focusSeen)
				newFans++;
		for (Like l : likes)
			if (likedUser(l) == u.user_id && l.up_user_id != u.user_id && l.id > upSeen)
				newUps++;
		Map<String, Object> m = counts(u);
		m.putAll(map("new_commnet_num", newComments, "new_focus_num", newFans, "new_up_num", newUps));
		return m;
	}

	/**
	 * "province" lists only the user's own city. Unset hobbies become "". The numbers are worked
	 * out with cursors of 0, so only the stored seen ids apply.
	 */
	private Map<String, Object> userBean(User u) {
		Province pr = province(u.city_id);
		City c = city(u.city_id);
		return map("user_id", u.user_id, "name", u.name, "age", age(u.birthday), "icon", u.icon, "sex", u.sex,
				"phone", u.phone, "teacher", u.teacher, "birthday", u.birthday, "city_id", u.city_id,
				"city_name", c == null ? null : c.city, "city", c,
				"province", pr == null ? null : map("prov_id", pr.prov_id, "name", pr.name, "city", Collections.singletonList(c)),
				"introduction", u.introduction, "school", u.school, "hobbies", u.hobbies == null ? "" : u.hobbies,
				"comment_id", u.comment_id, "up_id", u.up_id, "focusr_id", u.focusr_id, "location_id", u.location_id,
				"number", numbers(u, 0, 0, 0));
	}

	/** ZuoPinBean of a work, or of a forward (the forwarder's row, carrying the work) */
	private Map<String, Object> zuopin(Object o) {
		Forward f = o instanceof Forward ? (Forward) o : null;
		Work w = f == null ? (Work) o : work(f.articl_id);
		User a = user(w.user_id), by = f == null ? a : user(f.user_id);
		int comments = 0, shares = 0;
		for (Comment c : this.comments)
			if (c.articl_id == w.articl_id)
				comments++;
		for (Forward x : forwards)
			if (x.articl_id == w.articl_id)
				shares++;
		Map<String, Object> m = map("articl_id", w.articl_id, "user_id", by.user_id, "name", by.name, "icon", by.icon,
				"teacher", by.teacher, "age", age(by.birthday), "sex", by.sex, "phone", by.phone, "hobbies", by.hobbies,
				"introduction", by.introduction, "city_id", by.city_id,
				"time", fmt(f == null ? w.time : f.time), "address", f == null ? w.address : f.address,
				"longitude", f == null ? w.longitude : f.longitude, "latitude", f == null ? w.latitude : f.latitude,
				"type", w.type, "content", w.content, "image", w.image, "audio", w.audio, "seconds", w.seconds,
				"video", w.video, "lables", w.lables, "up_num", likeCount(w), "cmt_num", comments, "share_num", shares);
		// share_seconds is sent as a string, unlike the work's seconds.
		if (f != null)
			m.putAll(map("share_id", f.share_id, "share_content", f.content, "share_audio", f.audio,
					"share_seconds", String.valueOf(f.seconds), "articl_user_id", a.user_id, "articl_name", a.name,
					"articl_time", fmt(w.time)));
		return m;
	}

	private Map<String, Object> commentBean(Comment c) {
		User by = user(c.cmt_user_id), to = user(c.cmted_user_id), sh = user(c.share_user_id);
		Work w = work(c.articl_id);
		return map("comment_id", c.comment_id, "articl_id", c.articl_id, "type", c.type, "cmt_user_id", c.cmt_user_id,
				"cmt_name", by.name, "icon", by.icon, "teacher", by.teacher, "time", fmt(c.time), "content", c.content,
				"audio", c.audio, "seconds", c.seconds, "hide", c.hide, "cmted_user_id", c.cmted_user_id,
				"cmted_name", to == null ? null : to.name, "share_user_id", c.share_user_id,
				"share_name", sh == null ? null : sh.name, "cmt_up_num", likeCount(c),
				"articl_content", w.content, "articl_type", w.type, "image", w.image);
	}

	/** ZanBean: up_id for a like of a work, up_cmt_id for a like of a comment */
	private Map<String, Object> zan(Like l) {
		User by = user(l.up_user_id);
		Work w = work(l.articl_id);
		return map(l.comment_id > 0 ? "up_cmt_id" : "up_id", l.id, "up_user_id", by.user_id, "name", by.name,
				"icon", by.icon, "teacher", by.teacher, "time", fmt(l.time), "articl_id", w.articl_id, "type", w.type,
				"content", w.content, "image", w.image,
				"cmt_content", l.comment_id > 0 ? comment(l.comment_id).content : null);
	}

	/**
	 * The address falls back to the user's city name when the user has no location address.
	 */
	private Map<String, Object> friend(Follow f, User u, String groupName) {
		return map("focus_id", f.focus_id, "user_id", u.user_id, "name", u.name, "icon", u.icon, "teacher", u.teacher,
				"introduction", u.introduction, "address", u.address != null ? u.address : cityName(u.city_id),
				"group_name", groupName);
	}

	private Map<String, Object> huodongInfo(Work w) {
		User u = user(w.user_id);
		return map("articl_id", w.articl_id, "user_id", u.user_id, "type", w.type, "content", w.content,
				"image", w.image, "audio", w.audio, "video", w.video, "seconds", w.seconds, "up", likeCount(w),
				"name", u.name, "icon", u.icon, "time", fmt(w.time), "teacher", u.teacher, "age", age(u.birthday));
	}

	/** NearbyBean: the user, how far, and the user's newest work */
	private Map<String, Object> nearby(User u, double[] at) {
		String distance = null;
		if (at != null && u.location_id > 0) {
			double m = distance(at, u);
			distance = m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
		}
		Map<String, Object> r = map("user_id", u.user_id, "name", u.name, "icon", u.icon, "teacher", u.teacher,
				"age", age(u.birthday), "address", u.address, "city", cityName(u.city_id),
				"last_up_time", u.last_up_time, "distance", distance);
		for (Work w : newest(works))
			if (w.user_id == u.user_id) {
				r.putAll(map("articl_id", String.valueOf(w.articl_id), "type", w.type, "time", fmt(w.time),
						"content", w.content, "image", w.image, "audio", w.audio, "video", w.video, "lables", w.lables));
				break;
			}
		return r;
	}

	// ---- account ----

	private Map<String, Object> sms(P p) {
		String phone = p.s("phone");
		if (phone == null || !phone.matches("\\d{11}"))
			throw refuse("请输入有效的手机号");
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(phone, code);
		smsTimes.put(phone, System.currentTimeMillis());
		// the code goes out only by SMS; the reply just says it was sent
		return ok("success");
	}

	/**
	 * No user has a null phone, so a missing phone gets past the first check and is refused by
	 * checkCode.
	 */
	private Map<String, Object> registerCheck(P p) {
		String phone = p.s("phone");
		if (userByPhone(phone) != null)
			throw refuse("该手机号已注册");
		checkCode(p, phone);
		return ok(null);
	}

	/** name, sex, hobbies, city, introduction, school, birthday and icon (change_icon 1 = a new file) */
	private void profile(User u, P p) throws IOException {
		if (p.s("name") == null)
			throw refuse("请输入昵称");
		if (city(p.i("city_id")) == null)
			throw refuse("请选择城市");
		u.name = p.s("name");
		u.sex = p.i("sex");
		u.hobbies = p.s("hobbies");
		u.city_id = p.i("city_id");
		u.introduction = p.s("introduction");
		u.school = p.s("school");
		u.birthday = p.s("birthday");
		if (p.i("change_icon") == 1 && p.files.containsKey("icon"))
			u.icon = store(p, "icon");
	}

	/**
	 * The SMS code is checked by register_check.php, not here. profile runs before nextId, so a
	 * refused registration uses up no id.
	 */
	private Map<String, Object> register(P p) throws IOException {
		String phone = p.s("phone");
		if (phone == null || userByPhone(phone) != null)
			throw refuse(phone == null ? "请输入手机号" : "该手机号已注册");
		if (p.s("password") == null)
			throw refuse("请输入密码");
		User u = new User();
		u.phone = phone;
		u.password = p.s("password");
		profile(u, p);
		u.user_id = nextId();
		u.time = now();
		u.last_up_time = stamp(u.time);
		users.add(u);
		// call could not locate this caller because the user did not exist yet.
		locate(u, p);
		return ok(userBean(u));
	}

	private Map<String, Object> login(P p) {
		User u = userByPhone(p.s("phone"));
		if (u == null)
			throw refuse("该手机号未注册");
		if (!u.password.equals(p.s("password")))
			throw refuse("密码错误");
		return ok(userBean(u));
	}

	private Map<String, Object> changeUserinfo(P p) throws IOException {
		User u = me(p, "user_id");
		profile(u, p);
		return ok(userBean(u));
	}

	/**
	 * "password" is the current password; "new_password" replaces it.
	 */
	private Map<String, Object> changePassword(P p) {
		User u = me(p, "user_id");
		if (!u.password.equals(p.s("password")))
			throw refuse("原密码错误");
		if (p.s("new_password") == null)
			throw refuse("请输入新密码");
		u.password = p.s("new_password");
		return ok(null);
	}

	/**
	 * The order is: password, then the new phone must be free, then the code must be the one sent
	 * to the new phone.
	 */
	private Map<String, Object> changePhone(P p) {
		User u = me(p, "user_id");
		String phone = p.s("phone");
		if (!u.password.equals(p.s("password")))
			throw refuse("密码错误");
		if (phone == null || userByPhone(phone) != null)
			throw refuse(phone == null ? "请输入新的手机号" : "该手机号已注册");
		checkCode(p, phone);
		u.phone = phone;
		return ok(null);
	}

	private Map<String, Object> retrievePassword(P p) {
		User u = userByPhone(p.s("phone"));
		if (u == null)
			throw refuse("该手机号未注册");
		checkCode(p, u.phone);
		if (p.s("password") == null)
			throw refuse("请输入密码");
		u.password = p.s("password");
		return ok(null);
	}

	/**
	 * At least one of image1 and image2 is needed; a missing one is stored as null. img_num is
	 * kept as sent.
	 */
	private Map<String, Object> certificate(P p) throws IOException {
		User u = me(p, "user_id");
		if (!p.files.containsKey("image1") && !p.files.containsKey("image2"))
			throw refuse("请上传最少一张资质照片");
		Certificate c = new Certificate();
		c.user_id = u.user_id;
		c.name = p.s("name");
		c.sex = p.i("sex");
		c.birthday = p.s("birthday");
		c.school = p.s("school");
		c.hobbies = p.s("hobbies");
		c.image1 = store(p, "image1");
		c.image2 = store(p, "image2");
		c.img_num = p.i("img_num");
		c.time = now();
		certificates.add(c);
		return ok(null);
	}

	/** marks as seen: comments to me up to comment_id, fans up to focus_id, likes up to up_id / up_cmt_id */
	private Map<String, Object> newInfo(P p) {
		User u = me(p, "user_id");
		u.comment_id = Math.max(u.comment_id, p.i("comment_id"));
		u.focusr_id = Math.max(u.focusr_id, p.i("focus_id"));
		u.up_id = Math.max(u.up_id, Math.max(p.i("up_id"), p.i("up_cmt_id")));
		return ok(null);
	}

	// ---- works, forwards, comments, likes ----

	private Map<String, Object> personalPage(P p) {
		User f = user(p.i("friend_user_id"));
		if (f == null)
			throw refuse("用户不存在");
		List<Object> rows = feedPage(feed(id -> id == f.user_id), p);
		if (p.i("page") > 1)
			return list(rows, this::zuopin);
		// page 1 always carries the user's counts
		Map<String, Object> r = ok(beans(rows, this::zuopin));
		Map<String, Object> info = counts(f);
		info.putAll(map("icon", f.icon, "name", f.name, "teacher", f.teacher,
				"is_focus", follow(p.i("user_id"), f.user_id) != null ? 1 : 0));
		r.put("personal_info", info);
		return r;
	}

	/** the recommended labels (type 0) and one per activity (type 1) */
	private Map<String, Object> lables(P p) {
		List<Object> l = new ArrayList<Object>(data.lables);
		for (Activity a : data.activities)
			l.add(map("lable_id", a.lable_id, "name", a.lable, "image", a.image, "type", 1));
		return ok(l);
	}

	/**
	 * Checks run in this order: video for type 2, audio for type 1, an image always, content
	 * unless type 1, then at least one label. Files are stored only after every check passes.
	 * Coordinates missing from the call are stored as 0.
	 */
	private Map<String, Object> sent(P p) throws IOException {
		User u = me(p, "user_id");
		int type = p.i("type");
		if (type == 2 && !p.files.containsKey("video"))
			throw refuse("video文件不存在");
		if (type == 1 && !p.files.containsKey("audio"))
			throw refuse("audio文件不存在");
		if (!p.files.containsKey("image"))
			throw refuse("image文件不存在");
		if (type != 1 && p.s("content") == null)
			throw refuse("说点什么再发布吧");
		if (p.s("lables") == null)
			throw refuse("最少选择一个标签");
		Work w = new Work();
		w.articl_id = nextId();
		w.user_id = u.user_id;
		w.type = type;
		w.content = p.s("content");
		w.seconds = p.i("seconds");
		w.lables = p.s("lables");
		w.image = store(p, "image");
		w.audio = store(p, "audio");
		w.video = store(p, "video");
		w.longitude = p.d("longitude");
		w.latitude = p.d("latitude");
		w.address = p.s("address");
		w.time = now();
		works.add(w);
		return ok(zuopin(w));
	}

	/** the user's and the followed users' works and forwards */
	private Map<String, Object> home(P p) {
		User u = me(p, "user_id");
		return list(feedPage(feed(id -> id == u.user_id || follow(u.user_id, id) != null), p), this::zuopin);
	}

	/** the followed users' works and forwards: all (focus_group_id 0) or of one group */
	private Map<String, Object> homeGroup(P p) {
		User u = me(p, "user_id");
		int g = p.i("focus_group_id");
		return list(feedPage(feed(id -> {
			Follow f = follow(u.user_id, id);
			return f != null && (g <= 0 || f.focus_group_id == g);
		}), p), this::zuopin);
	}

	/**
	 * A share_id above 0 takes precedence, and articl_id is then ignored.
	 */
	private Map<String, Object> articleDetail(P p) {
		if (p.i("share_id") > 0) {
			Forward f = forward(p.i("share_id"));
			if (f == null)
				throw refuse("该转发已删除");
			return ok(zuopin(f));
		}
		return ok(zuopin(theWork(p.i("articl_id"))));
	}

	/** comments of a work, newest first; hidden ones only for their writer, addressee and the work's author */
	private Map<String, Object> showComment(P p) {
		Work w = theWork(p.i("articl_id"));
		int viewer = p.i("user_id"), all = 0, shares = 0;
		List<Comment> l = new ArrayList<Comment>();
		for (Comment c : newest(comments))
			if (c.articl_id == w.articl_id) {
				all++;
				if (c.hide == 0 || viewer == c.cmt_user_id || viewer == c.cmted_user_id || viewer == w.user_id)
					l.add(c);
			}
		for (Forward f : forwards)
			if (f.articl_id == w.articl_id)
				shares++;
		List<Comment> rows = after(l, c -> c.comment_id, p.i("comment_id"), rows(p));
		if (rows.isEmpty() && p.i("comment_id") > 0)
			return none();
		Map<String, Object> r = ok(beans(rows, this::commentBean));
		r.putAll(map("up_num", likeCount(w), "cmt_num", all, "share_num", shares));
		return r;
	}

	/**
	 * One like per user per work. The reply is the new like count.
	 */
	private Map<String, Object> upArticl(P p) {
		User u = me(p, "up_user_id");
		Work w = theWork(p.i("articl_id"));
		for (Like l : likes)
			if (l.comment_id == 0 && l.articl_id == w.articl_id && l.up_user_id == u.user_id)
				throw refuse("已经赞过了");
		addLike(u, w.articl_id, 0);
		return ok(likeCount(w));
	}

	private Map<String, Object> upComment(P p) {
		User u = me(p, "up_user_id");
		Comment c = theComment(p.i("comment_id"));
		for (Like l : likes)
			if (l.comment_id == c.comment_id && l.up_user_id == u.user_id)
				throw refuse("已经赞过了");
		// The like also keeps the comment's work id, so deleting the work removes it too.
		addLike(u, c.articl_id, c.comment_id);
		return ok(likeCount(c));
	}

	private void addLike(User u, int articlId, int commentId) {
		Like l = new Like();
		l.id = nextId();
		l.articl_id = articlId;
		l.comment_id = commentId;
		l.up_user_id = u.user_id;
		l.time = now();
		likes.add(l);
	}

	/**
	 * The forward's place comes from the call's coordinates and address, 0 and null when they are
	 * absent.
	 */
	private Forward addForward(User u, Work w, String content, String audio, int seconds, P p) {
		Forward f = new Forward();
		f.share_id = nextId();
		f.articl_id = w.articl_id;
		f.user_id = u.user_id;
		f.content = content;
		f.audio = audio;
		f.seconds = seconds;
		f.longitude = p.d("longitude");
		f.latitude = p.d("latitude");
		f.address = p.s("address");
		f.time = now();
		forwards.add(f);
		return f;
	}

	/**
	 * Either text or an audio file is needed.
	 */
	private Map<String, Object> share(P p) throws IOException {
		User u = me(p, "user_id");
		Work w = theWork(p.i("articl_id"));
		if (p.s("content") == null && !p.files.containsKey("audio"))
			throw refuse("说点什么再转发吧");
		return ok(zuopin(addForward(u, w, p.s("content"), store(p, "audio"), p.i("seconds"), p)));
	}

	/** a comment, or a reply (type 1) to cmted_user_id; share 1 forwards the work with it too */
	private Map<String, Object> sentComment(P p) throws IOException {
		User u = me(p, "cmt_user_id");
		Work w = theWork(p.i("articl_id"));
		if (p.s("content") == null && !p.files.containsKey("audio"))
			throw refuse("说点什么再发送吧");
		Comment c = new Comment();
		c.comment_id = nextId();
		c.articl_id = w.articl_id;
		c.cmt_user_id = u.user_id;
		c.type = p.i("type");
		c.cmted_user_id = p.i("cmted_user_id") > 0 ? p.i("cmted_user_id") : w.user_id;
		c.share_user_id = p.i("share_user_id");
		c.hide = p.i("hide");
		c.content = p.s("content");
		c.audio = store(p, "audio");
		c.seconds = p.i("seconds");
		c.time = now();
		comments.add(c);
		if (p.i("share") == 1)
			addForward(u, w, c.content, c.audio, c.seconds, p);
		return ok(commentBean(c));
	}

	/** comments the user wrote */
	private Map<String, Object> myComment(P p) {
		User u = me(p, "user_id");
		List<Comment> l = new ArrayList<Comment>();
		for (Comment c : newest(comments))
			if (c.cmt_user_id == u.user_id)
				l.add(c);
		return list(after(l, c -> c.comment_id, p.i("comment_id"), rows(p)), this::commentBean);
	}

	/** comments and replies others addressed to the user */
	private Map<String, Object> commentMe(P p) {
		User u = me(p, "user_id");
		List<Comment> l = new ArrayList<Comment>();
		for (Comment c : newest(comments))
			if (toMe(c, u))
				l.add(c);
		return list(after(l, c -> c.comment_id, p.i("comment_id"), rows(p)), this::commentBean);
	}

	/** others' likes of the user's works and comments; the last row is the older of up_id and up_cmt_id */
	private Map<String, Object> showUpMe(P p) {
		User u = me(p, "user_id");
		List<Like> l = new ArrayList<Like>();
		for (Like x : newest(likes))
			if (likedUser(x) == u.user_id && x.up_user_id != u.user_id)
				l.add(x);
		int a = p.i("up_id"), b = p.i("up_cmt_id");
		return list(after(l, x -> x.id, a > 0 && b > 0 ? Math.min(a, b) : Math.max(a, b), rows(p)), this::zan);
	}

	/**
	 * Only the author, named by user_id, can delete. The work's forwards, comments and likes go
	 * with it, including likes of those comments, since they carry the work's id.
	 */
	private Map<String, Object> deleteArticl(P p) {
		Work w = theWork(p.i("articl_id"));
		if (w.user_id != p.i("user_id"))
			throw refuse("只能删除自己的作品");
		works.remove(w);
		forwards.removeIf(f -> f.articl_id == w.articl_id);
		comments.removeIf(c -> c.articl_id == w.articl_id);
		likes.removeIf(l -> l.articl_id == w.articl_id);
		return ok(null);
	}

	/**
	 * Only the forward is removed; the work and its comments stay.
	 */
	private Map<String, Object> deleteShare(P p) {
		Forward f = forward(p.i("share_id"));
		if (f == null)
			throw refuse("该转发已删除");
		if (f.user_id != p.i("user_id"))
			throw refuse("只能删除自己的转发");
		forwards.remove(f);
		return ok(null);
	}

	/**
	 * The comment's likes go with it. Replies are not linked to it, so they stay.
	 */
	private Map<String, Object> deleteMyComment(P p) {
		Comment c = theComment(p.i("comment_id"));
		if (c.cmt_user_id != p.i("user_id"))
			throw refuse("只能删除自己的评论");
		comments.remove(c);
		likes.removeIf(l -> l.comment_id == c.comment_id);
		return ok(null);
	}

	/** a comment addressed to the user, or on the user's work */
	private Map<String, Object> deleteCommentMe(P p) {
		Comment c = theComment(p.i("comment_id"));
		int uid = p.i("user_id");
		if (c.cmted_user_id != uid && work(c.articl_id).user_id != uid)
			throw refuse("无权删除该评论");
		comments.remove(c);
		likes.removeIf(l -> l.comment_id == c.comment_id);
		return ok(null);
	}

	// ---- follows and groups ----

	private List<Object> groupsOf(User u) {
		List<Object> l = new ArrayList<Object>();
		for (Group g : groups)
			if (g.user_id == u.user_id)
				l.add(map("focus_group_id", g.focus_group_id, "name", g.name, "user_id", g.user_id));
		return l;
	}

	/**
	 * Code 2 when the user has no groups.
	 */
	private Map<String, Object> showFocusGroup(P p) {
		List<Object> l = groupsOf(me(p, "user_id"));
		return l.isEmpty() ? reply(2, "暂无分组") : ok(l);
	}

	/** content: [{focus_group_id, name, status}], status 0 delete, 1 rename, 2 new; answers the groups after */
	private Map<String, Object> focusGroupChange(P p) {
		User u = me(p, "user_id");
		if (p.s("content") == null)
			throw refuse("没有要保存的分组");
		for (JsonElement e : JsonParser.parseString(p.s("content")).getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			int id = o.get("focus_group_id").getAsInt(), status = o.get("status").getAsInt();
			String name = o.has("name") && !o.get("name").isJsonNull() ? o.get("name").getAsString() : null;
			if (status == 2) {
				Group g = new Group();
				g.focus_group_id = nextId();
				g.user_id = u.user_id;
				g.name = name;
				groups.add(g);
			} else if (status == 0 || status == 1) {
				checkGroup(id, u.user_id);
				Group g = group(id);
				if (status == 1) {
					g.name = name;
				} else {
					groups.remove(g);
					for (Follow f : follows)
						if (f.focus_group_id == id)
							f.focus_group_id = 0;
				}
			}
		}
		return ok(groupsOf(u));
	}

	/** is_focus 1 (following now): unfollow; else follow into focus_group_id */
	private Map<String, Object> focus(P p) {
		User u = me(p, "user_id");
		User f = user(p.i("friend_user_id"));
		if (f == null)
			throw refuse("用户不存在");
		Follow x = follow(u.user_id, f.user_id);
		if (p.i("is_focus") == 1) {
			if (x == null)
				throw refuse("还没有关注该用户");
			follows.remove(x);
			return ok(null);
		}
		if (x != null)
			throw refuse("已经关注过了");
		if (f == u)
			throw refuse("不能关注自己");
		checkGroup(p.i("focus_group_id"), u.user_id);
		Follow n = new Follow();
		n.focus_id = nextId();
		n.user_id = u.user_id;
		n.friend_user_id = f.user_id;
		n.focus_group_id = p.i("focus_group_id");
		n.time = now();
		follows.add(n);
		return ok(null);
	}

	/** whom the user follows: all (focus_group_id 0) or one group */
	private Map<String, Object> myFocus(P p) {
		User u = me(p, "user_id");
		int g = p.i("focus_group_id");
		List<Follow> l = new ArrayList<Follow>();
		for (Follow f : newest(follows))
			if (f.user_id == u.user_id && (g <= 0 || f.focus_group_id == g))
				l.add(f);
		return list(after(l, f -> f.focus_id, p.i("focus_id"), rows(p)),
				f -> friend(f, user(f.friend_user_id), groupName(f.focus_group_id)));
	}

	/**
	 * Fans are follows whose target is the user, newest first; group names are not sent.
	 */
	private Map<String, Object> myFans(P p) {
		User u = me(p, "user_id");
		List<Follow> l = new ArrayList<Follow>();
		for (Follow f : newest(follows))
			if (f.friend_user_id == u.user_id)
				l.add(f);
		return list(after(l, f -> f.focus_id, p.i("focus_id"), rows(p)), f -> friend(f, user(f.user_id), null));
	}

	/** moves a follow to another group; answers the group's name */
	private Map<String, Object> changeFocusGroup(P p) {
		Follow f = theFollow(p.i("focus_id"));
		checkGroup(p.i("focus_group_id"), f.user_id);
		f.focus_group_id = p.i("focus_group_id");
		return ok(groupName(f.focus_group_id));
	}

	private Map<String, Object> removeFans(P p) {
		follows.remove(theFollow(p.i("focus_id")));
		return ok(null);
	}

	// ---- nearby ----

	/** users of the kind asked (teacher, sex, any of the hobbies) with a location, nearest first */
	private Map<String, Object> vicinityUser(P p) {
		User me = user(p.i("user_id"));
		double[] at = where(p, me);
		if (at == null)
			throw refuse("未获取到您的位置");
		String hobbies = p.s("hobbies");
		List<User> l = new ArrayList<User>();
		for (User u : users) {
			boolean hobby = hobbies == null;
			for (String h : hobbies == null ? new String[0] : hobbies.split("_"))
				hobby |= u.hobbies != null && Arrays.asList(u.hobbies.split("_")).contains(h);
			if (u != me && u.location_id > 0 && u.teacher == p.i("teacher") && hobby
					&& (p.s("sex") == null || u.sex == p.i("sex")))
				l.add(u);
		}
		l.sort(Comparator.comparingDouble(u -> distance(at, u)));
		return list(page(l, p.i("page"), rows(p)), u -> nearby(u, at));
	}

	/** users whose name holds content, latest active first, paged by last_up_time */
	private Map<String, Object> vicinitySearch(P p) {
		String key = p.s("content");
		if (key == null)
			throw refuse("请输入要搜索的关键字");
		User me = user(p.i("user_id"));
		double[] at = where(p, me);
		String cursor = p.s("last_up_time");
		List<User> l = new ArrayList<User>();
		for (User u : users)
			if (u != me && u.name != null && u.name.contains(key) && (cursor == null || u.last_up_time.compareTo(cursor) < 0))
				l.add(u);
		l.sort(Comparator.comparing((User u) -> u.last_up_time).reversed());
		// the first rows after the cursor
		return list(page(l, 1, rows(p)), u -> nearby(u, at));
	}

	// ---- square ----

	private Map<String, Object> piazza(P p) {
		Map<String, Object> r = ok(data.banners);
		r.put("channel", data.channels);
		r.put("lables", data.lables);
		return r;
	}

	/**
	 * Only works carrying the label, without forwards, so the cursor is always the sent articl_id.
	 */
	private Map<String, Object> piazzaLables(P p) {
		return list(feedPage(new ArrayList<Object>(labelled(p.s("lables"))), p), this::zuopin);
	}

	/** works, most liked first */
	private Map<String, Object> piazzaTopArticl(P p) {
		List<Work> l = newest(works);
		l.sort(Comparator.comparingInt((Work w) -> likeCount(w)).reversed());
		return list(page(l, p.i("page"), rows(p)), this::zuopin);
	}

	/** teachers (teacher 1) or children (0), most liked first */
	private Map<String, Object> piazzaTopMembers(P p) {
		List<User> l = new ArrayList<User>();
		for (User u : newest(users))
			if (u.teacher == p.i("teacher"))
				l.add(u);
		l.sort(Comparator.comparingInt((User u) -> likesOf(u)).reversed());
		return list(page(l, p.i("page"), rows(p)), this::userBean);
	}

	/**
	 * Highest activities_id first, paged by activities_id.
	 */
	private Map<String, Object> piazzaActivities(P p) {
		List<Activity> l = new ArrayList<Activity>(data.activities);
		l.sort(Comparator.comparingInt((Activity a) -> a.activities_id).reversed());
		return list(after(l, a -> a.activities_id, p.i("activities_id"), rows(p)), a -> a);
	}

	/** the works carrying the activity's label; page 1 also carries the activity */
	private Map<String, Object> piazzaActivitiesDetail(P p) {
		Activity a = null;
		for (Activity x : data.activities)
			if (x.activities_id == p.i("activities_id"))
				a = x;
		if (a == null)
			throw refuse("该活动不存在");
		List<Work> rows = after(labelled(a.lable), w -> w.articl_id, p.i("articl_id"), rows(p));
		if (p.i("page") > 1)
			return list(rows, this::huodongInfo);
		Map<String, Object> r = ok(beans(rows, this::huodongInfo));
		r.put("activities", a);
		return r;
	}

	// ---- other ----

	private Map<String, Object> sentOpinion(P p) {
		if (p.s("content") == null)
			throw refuse("请输入反馈意见");
		Feedback f = new Feedback();
		f.user_id = p.i("user_id");
		f.content = p.s("content");
		f.time = now();
		feedback.add(f);
		return ok(null);
	}

	/** the newest version when the sent one is older, else code 5 */
	private Map<String, Object> version(P p) {
		if (p.i("version_number") >= Integer.parseInt(data.version.version_number.trim()))
			return reply(5, "当前版本已经是最新的");
		return ok(data.version);
	}
}
