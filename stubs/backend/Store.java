// Part of the stand-in for the app's backend server: the in-memory data, loaded from the seed file.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the server knows. Seed and test data use the field names below as JSON keys
 * (see {@link #load(String)}); a record without an id gets the next free one, and one without
 * a time gets an hour-spaced time before now, in list order.
 */
public class Store {

	public static class Rec {
		public int id;
		public long time;
	}

	public static class User extends Rec {
		public String phone;
		public String password;
		public String name;
		public String email;
		public String gender;
		public String school;
		/** Relative to {@link BackendServer#IMAGES}. */
		public String pic = "seed/head.png";
		public String openType;
		public String openId;
		public String openToken;
	}

	public static class Area extends Rec {
		public String name;
		public int parentid;
	}

	public static class Type extends Rec {
		public String desc;
	}

	public static class Activity extends Rec {
		public int userid;
		public int typeid;
		public String areaid;
		public String title;
		public String text;
		public long start;
		public long end;
		public Long registEnd;
		public String lat;
		public String lng;
		public String address;
		public Double money;
		/** "0" or a comma list of the extra sign-up fields 1..4. */
		public String param = "0";
		public String headpic;
		public List<String> pics = new ArrayList<>();
		/** Seed only: the start as days from today, the length in days and the sign-up deadline. */
		public Integer startInDays;
		public Integer days;
		public Integer registEndInDays;
	}

	public static class Registration extends Rec {
		public int activityid;
		public int userid;
		public String name;
		public String phone;
		public int people;
		public String number;
		public String sex;
		public String age;
		public String address;
	}

	/** A collected (starred) activity. */
	public static class Star extends Rec {
		public int userid;
		public int activityid;
	}

	/** A question or answer on an activity; parentid 0 is a question. */
	public static class Comment extends Rec {
		public int activityid;
		public int userid;
		public int parentid;
		public String content;
	}

	public static class Homework extends Rec {
		public int activityid;
		public int userid;
		public String areaid;
		public int typeid;
		public String text;
		public String address;
		public int browse;
		public List<String> pics = new ArrayList<>();
		public Set<Integer> likes = new LinkedHashSet<>();
		public Set<Integer> followers = new LinkedHashSet<>();
	}

	public static class OpComment extends Rec {
		public int operationid;
		public int userid;
		public String content;
	}

	public static class Camp extends Rec {
		public String name;
		public double price;
		public String coverpic;
		public int recommendnum;
		public String isparking = "0";
		public String iswifi = "0";
		public String tel;
		public String areaid;
		public String provincename;
		public String cityname;
		public String districtname;
		public String describe;
		public List<String> pics = new ArrayList<>();
		public List<Param> params = new ArrayList<>();
		public List<Price> prices = new ArrayList<>();
	}

	public static class Param {
		public String name;
		public String value;
	}

	public static class Price {
		public String project;
		public Double workprice;
		public Double holidayprice;
	}

	/** A camp review; parentid 0 is a review, otherwise the review or reply answered. */
	public static class Evaluate extends Rec {
		public int campid;
		public int userid;
		public int parentid;
		public String text;
	}

	public static class Ad extends Rec {
		public String title;
		/** 0: contents is an activity id; 2: contents is a web address. */
		public int type;
		public String contents;
		public String picture;
		public String accountid = "";
	}

	/** A system message; userid 0 goes to everyone. */
	public static class Message extends Rec {
		public int userid;
		public String content;
	}

	static class Seed {
		List<User> users;
		List<Area> areas;
		List<Type> types;
		List<Activity> activities;
		List<Registration> registrations;
		List<Star> stars;
		List<Comment> comments;
		List<Homework> homework;
		List<OpComment> opcomments;
		List<Camp> camps;
		List<Evaluate> evaluates;
		List<Ad> ads;
		List<Message> messages;
	}

	public final List<User> users = new ArrayList<>();
	public final List<Area> areas = new ArrayList<>();
	public final List<Type> types = new ArrayList<>();
	public final List<Activity> activities = new ArrayList<>();
	public final List<Registration> registrations = new ArrayList<>();
	public final List<Star> stars = new ArrayList<>();
	public final List<Comment> comments = new ArrayList<>();
	public final List<Homework> homework = new ArrayList<>();
	public final List<OpComment> opcomments = new ArrayList<>();
	public final List<Camp> camps = new ArrayList<>();
	public final List<Evaluate> evaluates = new ArrayList<>();
	public final List<Ad> ads = new ArrayList<>();
	public final List<Message> messages = new ArrayList<>();
	/** Login tickets to user ids. */
	public final Map<String, Integer> tokens = new HashMap<>();
	/** The last SMS code sent to each phone. */
	public final Map<String, String> codes = new HashMap<>();
	/** Uploaded files by URL path, e.g. "/upload/3.jpg". */
	public final Map<String, byte[]> files = new HashMap<>();

	private final SecureRandom random = new SecureRandom();

	static Store seeded(String path) {
		Store s = new Store();
		try {
			s.load(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("backend: cannot read seed " + Paths.get(path).toAbsolutePath(), e);
		}
		return s;
	}

	/** Adds the records of a JSON text in the seed file's format. */
	public synchronized void load(String json) {
		Seed seed = BackendServer.GSON.fromJson(json, Seed.class);
		add(users, seed.users);
		add(areas, seed.areas);
		add(types, seed.types);
		if (seed.activities != null) {
			for (Activity a : seed.activities) {
				if (a.startInDays != null) {
					a.start = dayStart(System.currentTimeMillis(), a.startInDays);
					a.end = dayStart(a.start, a.days == null ? 1 : a.days) - 1;
				}
				if (a.registEndInDays != null) {
					a.registEnd = dayStart(System.currentTimeMillis(), a.registEndInDays + 1) - 1;
				}
			}
		}
		add(activities, seed.activities);
		add(registrations, seed.registrations);
		add(stars, seed.stars);
		add(comments, seed.comments);
		add(homework, seed.homework);
		add(opcomments, seed.opcomments);
		add(camps, seed.camps);
		add(evaluates, seed.evaluates);
		add(ads, seed.ads);
		add(messages, seed.messages);
	}

	private <T extends Rec> void add(List<T> into, List<T> items) {
		if (items == null) return;
		long now = System.currentTimeMillis();
		for (int i = 0; i < items.size(); i++) {
			T item = items.get(i);
			if (item.time == 0) item.time = now - 3600000L * (items.size() - i);
			if (item.id == 0) item.id = nextId(into);
			into.add(item);
		}
	}

	<T extends Rec> int nextId(List<T> list) {
		int max = 0;
		for (Rec r : list) {
			max = Math.max(max, r.id);
		}
		return max + 1;
	}

	/** A new user, for tests. */
	public synchronized User addUser(String phone, String password, String name) {
		User u = new User();
		u.id = nextId(users);
		u.time = System.currentTimeMillis();
		u.phone = phone;
		u.password = password;
		u.name = name;
		users.add(u);
		return u;
	}

	/** A new login ticket for the user. */
	public synchronized String login(int userid) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userid);
		return token;
	}

	/** The last SMS code sent to the phone, or null. */
	public synchronized String code(String phone) {
		return codes.get(phone);
	}

	/** Makes a random numeric code for the phone and writes it to the log in place of an SMS. */
	String newCode(String phone, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(random.nextInt(10));
		}
		codes.put(phone, sb.toString());
		System.out.println("backend: SMS to " + phone + ": 您的验证码是 " + sb);
		return sb.toString();
	}

	User user(int id) {
		for (User u : users) {
			if (u.id == id) return u;
		}
		return null;
	}

	User userByPhone(String phone) {
		for (User u : users) {
			if (phone != null && phone.equals(u.phone)) return u;
		}
		return null;
	}

	User userByToken(String token) {
		Integer id = tokens.get(token);
		return id == null ? null : user(id);
	}

	String userName(int id) {
		User u = user(id);
		return u == null ? null : u.name;
	}

	String userPic(int id) {
		User u = user(id);
		return u == null ? null : img(u.pic);
	}

	Activity activity(int id) {
		for (Activity a : activities) {
			if (a.id == id) return a;
		}
		return null;
	}

	String typeDesc(int id) {
		for (Type t : types) {
			if (t.id == id) return t.desc;
		}
		return null;
	}

	Homework homework(int id) {
		for (Homework h : homework) {
			if (h.id == id) return h;
		}
		return null;
	}

	Camp camp(int id) {
		for (Camp c : camps) {
			if (c.id == id) return c;
		}
		return null;
	}

	/** Whether a record's area is the given one or lies inside it. */
	boolean inArea(String recordArea, String area) {
		if (area.equals(recordArea)) return true;
		for (Area a : areas) {
			if (String.valueOf(a.id).equals(recordArea)) return String.valueOf(a.parentid).equals(area);
		}
		return false;
	}

	int registCount(int activityid) {
		int n = 0;
		for (Registration r : registrations) {
			if (r.activityid == activityid) n++;
		}
		return n;
	}

	int homeworkCount(int activityid) {
		int n = 0;
		for (Homework h : homework) {
			if (h.activityid == activityid) n++;
		}
		return n;
	}

	void message(int userid, String content) {
		Message m = new Message();
		m.id = nextId(messages);
		m.time = System.currentTimeMillis();
		m.userid = userid;
		m.content = content;
		messages.add(m);
	}

	/** An absolute image address: relative paths are on the image host. */
	static String img(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path;
		return BackendServer.IMAGES + (path.startsWith("/") ? path.substring(1) : path);
	}

	/** The start of the day that lies the given number of days after the day of t. */
	static long dayStart(long t, int days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	/**
	 * The start of a day the client sends as "yyyy-M-d", or null. The app builds some of these
	 * with Date.getYear(), which counts from 1900, so a year below 1000 is read that way.
	 */
	static Long day(String text) {
		if (text == null) return null;
		String[] p = text.trim().split("[-/.]");
		try {
			if (p.length == 1) return Long.valueOf(p[0]);
			if (p.length != 3) return null;
			int y = Integer.parseInt(p[0]);
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(y < 1000 ? y + 1900 : y, Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2].split(" ")[0]));
			return c.getTimeInMillis();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The last millisecond of the day that starts at t. */
	static long dayEnd(long t) {
		return dayStart(t, 1) - 1;
	}

	/** How long ago, as the lists show it. */
	static String timeGap(long t) {
		long d = System.currentTimeMillis() - t;
		if (d < 60000L) return "刚刚";
		if (d < 3600000L) return d / 60000L + "分钟前";
		if (d < 86400000L) return d / 3600000L + "小时前";
		if (d < 30L * 86400000L) return d / 86400000L + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
	}
}
