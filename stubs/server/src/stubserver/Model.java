// Stand-in for the app's backend: the state it keeps in memory, and what admins enter (data.json).
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

/**
 * Everything the server holds. Ids of all rows come from one counter, so a larger id is always a
 * newer row (works and forwards can be ordered together by their ids).
 */
public class Model {

	/** what admins would enter, read from stubs/server/data.json */
	public Data data;
	public final List<User> users = new ArrayList<User>();
	/** phone -> the last code sent to it */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** phone -> when its code was sent; a code holds as long as the app's countdown, 120 s */
	public final Map<String, Long> smsTimes = new HashMap<String, Long>();
	public final List<Work> works = new ArrayList<Work>();
	public final List<Forward> forwards = new ArrayList<Forward>();
	public final List<Comment> comments = new ArrayList<Comment>();
	/** likes of works (comment_id 0) and of comments */
	public final List<Like> likes = new ArrayList<Like>();
	/** follows; a user's fans are the follows whose friend_user_id is that user */
	public final List<Follow> follows = new ArrayList<Follow>();
	public final List<Group> groups = new ArrayList<Group>();
	public final List<Feedback> feedback = new ArrayList<Feedback>();
	public final List<Certificate> certificates = new ArrayList<Certificate>();
	/** How many calls each endpoint had. */
	public final Map<String, Integer> hits = new HashMap<String, Integer>();

	private int lastId;
	private long lastTime;

	public static class User {
		public int user_id;
		public String phone, password, name, hobbies, icon, introduction, school, birthday;
		public int sex, city_id, teacher;
		/** last location, from update_location.php or any call that carries one */
		public double longitude, latitude;
		public String address;
		public int location_id;
		public String last_up_time;
		/** last ids seen: comments to me, new fans, likes (new_info.php) */
		public int comment_id, focusr_id, up_id;
		public long time;
	}

	public static class Work {
		public int articl_id, user_id;
		/** 0 text+photo, 1 voice+photo, 2 video */
		public int type, seconds;
		public String content, image, audio, video;
		/** label names joined by "_" */
		public String lables;
		public double longitude, latitude;
		public String address;
		public long time;
	}

	public static class Forward {
		public int share_id, articl_id, user_id, seconds;
		public String content, audio;
		public double longitude, latitude;
		public String address;
		public long time;
	}

	public static class Comment {
		public int comment_id, articl_id, cmt_user_id, cmted_user_id, share_user_id;
		/** 0 a comment, 1 a reply to cmted_user_id */
		public int type, hide, seconds;
		public String content, audio;
		public long time;
	}

	public static class Like {
		public int id, articl_id, up_user_id;
		/** the liked comment, 0 for a like of the work */
		public int comment_id;
		public long time;
	}

	public static class Follow {
		public int focus_id, user_id, friend_user_id, focus_group_id;
		public long time;
	}

	public static class Group {
		public int focus_group_id, user_id;
		public String name;
	}

	public static class Feedback {
		public int user_id;
		public String content;
		public long time;
	}

	public static class Certificate {
		public int user_id, sex, img_num;
		public String name, birthday, school, hobbies, image1, image2;
		public long time;
	}

	/** The data file. Image fields name files/*.png, placeholders kept in stubs/server/files. */
	public static class Data {
		public List<Province> provinces;
		public List<Banner> banners;
		public List<Channel> channels;
		public List<Label> lables;
		public List<Activity> activities;
		public Version version;
	}

	public static class Province {
		public int prov_id;
		public String name;
		public List<City> city;
	}

	public static class City {
		public int city_id;
		public String city;
	}

	public static class Banner {
		public int advertisement_id, type;
		public String banner_image, title, activities_id, link;
	}

	public static class Channel {
		public int piazza_id;
		public String title, image;
	}

	public static class Label {
		public int lable_id, type;
		public String name, image;
	}

	public static class Activity {
		public int activities_id, lable_id;
		public String title, image, introductions, time, participation, lable;
	}

	public static class Version {
		public String name, logo, version_info, version_number, link;
	}

	/** Empties the state and reads the data file again. */
	protected void clear(File dataFile) throws IOException {
		users.clear();
		smsCodes.clear();
		smsTimes.clear();
		works.clear();
		forwards.clear();
		comments.clear();
		likes.clear();
		follows.clear();
		groups.clear();
		feedback.clear();
		certificates.clear();
		hits.clear();
		lastId = 0;
		data = new Gson().fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), Data.class);
	}

	protected int nextId() {
		return ++lastId;
	}

	/** the time now, never the same twice */
	protected long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	public User user(int id) {
		for (User u : users)
			if (u.user_id == id)
				return u;
		return null;
	}

	public User userByPhone(String phone) {
		for (User u : users)
			if (u.phone != null && u.phone.equals(phone))
				return u;
		return null;
	}

	public Work work(int id) {
		for (Work w : works)
			if (w.articl_id == id)
				return w;
		return null;
	}

	public Forward forward(int id) {
		for (Forward f : forwards)
			if (f.share_id == id)
				return f;
		return null;
	}

	public Comment comment(int id) {
		for (Comment c : comments)
			if (c.comment_id == id)
				return c;
		return null;
	}

	public Follow follow(int userId, int friendId) {
		for (Follow f : follows)
			if (f.user_id == userId && f.friend_user_id == friendId)
				return f;
		return null;
	}

	public Group group(int id) {
		for (Group g : groups)
			if (g.focus_group_id == id)
				return g;
		return null;
	}

	public Province province(int cityId) {
		for (Province p : data.provinces)
			for (City c : p.city)
				if (c.city_id == cityId)
					return p;
		return null;
	}

	public City city(int cityId) {
		Province p = province(cityId);
		if (p != null)
			for (City c : p.city)
				if (c.city_id == cityId)
					return c;
		return null;
	}

	/** the user whose work or comment was liked */
	public int likedUser(Like l) {
		return l.comment_id > 0 ? comment(l.comment_id).cmt_user_id : work(l.articl_id).user_id;
	}

	public int likeCount(Work w) {
		int n = 0;
		for (Like l : likes)
			if (l.comment_id == 0 && l.articl_id == w.articl_id)
				n++;
		return n;
	}

	public int likeCount(Comment c) {
		int n = 0;
		for (Like l : likes)
			if (l.comment_id == c.comment_id)
				n++;
		return n;
	}

	/** likes of a user's works and comments */
	public int likesOf(User u) {
		int n = 0;
		for (Like l : likes)
			if (likedUser(l) == u.user_id)
				n++;
		return n;
	}
}
