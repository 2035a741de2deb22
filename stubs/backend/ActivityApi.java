// Part of the stand-in for the app's backend server: activities, their types, questions and collections, and the share page.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer.Raw;
import backend.BackendServer.Request;
import backend.Store.Activity;
import backend.Store.Comment;
import backend.Store.Registration;
import backend.Store.Star;
import backend.Store.Type;
import backend.Store.User;

/**
 * The list's sort "type": 1 newest first, 2 most sign-ups and stars first, 3 soonest start
 * first. searchText (from the search screen) keeps the titles that contain it. Dates come as
 * "yyyy-M-d"; an activity runs from the start of its first day to the end of its last, and the
 * date filter keeps the activities that overlap the range.
 */
class ActivityApi {

	static Object handle(Store s, Request r) {
		switch (r.path) {
		case "/huodong/actActivityinfo/actActivityList.json":
			return list(s, r);
		case "/huodong/actActivityinfo/activityinfo.json":
			return info(s, r);
		case "/huodong/actActivityinfo/saveActivity.json":
			return save(s, r);
		case "/huodong/actActivityinfo/actUserList.json":
			return created(s, r);
		case "/huodong/actActivityinfo/actAttenList.json":
			return joined(s, r);
		case "/huodong/actActivitytype/getTypeList.json":
			return types(s);
		case "/huodong/actActivitycomment/activityCommentList.json":
			return comments(s, r);
		case "/huodong/actActivitycomment/savecomment.json":
			return saveComment(s, r);
		case "/huodong/actActivitycollection/saveActActivitycollection.json":
			return star(s, r);
		case "/huodong/actActivitycollection/deleteActActivitycollection.json":
			return unstar(s, r);
		case "/huodong/actActivitycollection/collectionActivitylist.json":
			return starred(s, r);
		case "/huodong/share/huodong.html":
			return sharePage(s, r);
		default:
			return null;
		}
	}

	/** One row of the activity lists; number is the total the list was cut from. */
	static Map<String, Object> row(Store s, Activity a, int number) {
		return obj("activityid", a.id, "typeid", a.typeid, "activitytitle", a.title,
				"activityheadpic", Store.img(a.headpic), "activitystart", a.start, "activityend", a.end,
				"typeDesc", s.typeDesc(a.typeid), "activityaddress", a.address, "username", s.userName(a.userid),
				"userid", String.valueOf(a.userid), "registnum", String.valueOf(s.registCount(a.id)),
				"worknum", String.valueOf(s.homeworkCount(a.id)), "number", number);
	}

	private static List<Object> rows(Store s, List<Activity> all, Request r) {
		List<Object> out = new ArrayList<>();
		for (Activity a : page(all, r)) {
			out.add(row(s, a, all.size()));
		}
		return out;
	}

	private static int stars(Store s, int activityid) {
		int n = 0;
		for (Star st : s.stars) {
			if (st.activityid == activityid) n++;
		}
		return n;
	}

	private static Object list(final Store s, Request r) {
		String area = r.get("areaid");
		Integer type = r.num("typeid");
		Long from = Store.day(r.get("startime"));
		Long to = Store.day(r.get("endtime"));
		String text = r.get("searchText");
		List<Activity> found = new ArrayList<>();
		for (Activity a : s.activities) {
			if (text != null && !a.title.contains(text)) continue;
			if (area != null && !s.inArea(a.areaid, area)) continue;
			if (type != null && type > 0 && a.typeid != type) continue;
			if (from != null && a.end < from) continue;
			if (to != null && a.start > Store.dayEnd(to)) continue;
			found.add(a);
		}
		int sort = r.num("type", 1);
		if (sort == 2) {
			Collections.sort(found, new Comparator<Activity>() {
				@Override
				public int compare(Activity a, Activity b) {
					int heat = Integer.compare(s.registCount(b.id) + stars(s, b.id), s.registCount(a.id) + stars(s, a.id));
					return heat != 0 ? heat : Long.compare(b.time, a.time);
				}
			});
		} else if (sort == 3) {
			Collections.sort(found, new Comparator<Activity>() {
				@Override
				public int compare(Activity a, Activity b) {
					return Long.compare(a.start, b.start);
				}
			});
		} else {
			newestFirst(found);
		}
		return ok(rows(s, found, r));
	}

	private static void newestFirst(List<Activity> list) {
		Collections.sort(list, new Comparator<Activity>() {
			@Override
			public int compare(Activity a, Activity b) {
				return a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.id, a.id);
			}
		});
	}

	private static Object info(Store s, Request r) {
		Activity a = s.activity(r.num("actid", 0));
		if (a == null) return fail("活动不存在");
		User viewer = BackendServer.user(s, r);
		int isgood = 0;
		for (Star st : s.stars) {
			if (viewer != null && st.userid == viewer.id && st.activityid == a.id) isgood = 1;
		}
		List<Object> pics = new ArrayList<>();
		for (String p : a.pics) {
			pics.add(obj("activitypic", Store.img(p)));
		}
		return ok(obj("activityid", a.id, "username", s.userName(a.userid), "activitytitle", a.title,
				"activitytext", a.text, "activitystart", a.start, "activityend", a.end,
				"registendtime", a.registEnd, "activityaddress", a.address,
				"registnum", String.valueOf(s.registCount(a.id)), "activitymoney", a.money,
				"userpic", s.userPic(a.userid), "activityheadpic", Store.img(a.headpic), "activitypic", pics,
				"activitylat", a.lat, "activitylng", a.lng, "paramistrue", a.param,
				"distance", distance(r.get("lat"), r.get("lng"), a.lat, a.lng), "typeid", String.valueOf(a.typeid),
				"typeDesc", s.typeDesc(a.typeid), "userid", String.valueOf(a.userid), "isgood", isgood,
				"worknum", String.valueOf(s.homeworkCount(a.id)), "collectnum", stars(s, a.id)));
	}

	/** Metres between two points given as text, or null when one is missing. */
	private static Long distance(String lat1, String lng1, String lat2, String lng2) {
		try {
			double p1 = Math.toRadians(Double.parseDouble(lat1));
			double p2 = Math.toRadians(Double.parseDouble(lat2));
			double dp = p2 - p1;
			double dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
			double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
			return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)));
		} catch (NullPointerException | NumberFormatException e) {
			return null;
		}
	}

	private static Object save(Store s, Request r) {
		User u = BackendServer.user(s, r);
		if (u == null) return fail("请先登录");
		Long start = Store.day(r.get("activityStart"));
		Long end = Store.day(r.get("activityEnd"));
		Integer type = r.num("typeId");
		if (r.get("activityTitle") == null) return fail("请输入活动标题");
		if (r.get("activityText") == null) return fail("请输入活动内容");
		if (type == null || s.typeDesc(type) == null) return fail("请选择活动类别");
		if (start == null || end == null) return fail("请选择开始时间与结束时间");
		if (end < start) return fail("结束时间不能早于开始时间");
		Activity a = new Activity();
		a.id = s.nextId(s.activities);
		a.time = System.currentTimeMillis();
		a.userid = u.id;
		a.typeid = type;
		a.areaid = r.get("areaId");
		a.title = r.get("activityTitle");
		a.text = r.get("activityText");
		a.start = start;
		a.end = Store.dayEnd(end);
		Long registEnd = Store.day(r.get("registEndTime"));
		a.registEnd = registEnd == null ? null : Store.dayEnd(registEnd);
		a.lat = r.get("activityLat");
		a.lng = r.get("activityLng");
		a.address = r.get("activityAddress");
		a.money = money(r.get("activityMoney"));
		a.param = r.get("param") == null ? "0" : r.get("param");
		a.headpic = r.get("activityHeadPic");
		if (r.get("activityPic") != null) {
			for (String p : r.get("activityPic").split(",")) {
				if (!p.trim().isEmpty()) a.pics.add(p.trim());
			}
		}
		s.activities.add(a);
		return ok("发布成功", a.id);
	}

	/** The fee typed as free text: its first number, or null. */
	private static Double money(String text) {
		if (text == null) return null;
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(text);
		return m.find() ? Double.valueOf(m.group()) : null;
	}

	private static Object created(Store s, Request r) {
		User u = BackendServer.user(s, r);
		List<Activity> found = new ArrayList<>();
		for (Activity a : s.activities) {
			if (u != null && a.userid == u.id) found.add(a);
		}
		newestFirst(found);
		return ok(rows(s, found, r));
	}

	private static Object joined(Store s, Request r) {
		User u = BackendServer.user(s, r);
		List<Activity> found = new ArrayList<>();
		for (int i = s.registrations.size() - 1; i >= 0; i--) {
			Registration reg = s.registrations.get(i);
			Activity a = s.activity(reg.activityid);
			if (u != null && reg.userid == u.id && a != null && !found.contains(a)) found.add(a);
		}
		return ok(rows(s, found, r));
	}

	private static Object starred(Store s, Request r) {
		User u = BackendServer.user(s, r);
		List<Activity> found = new ArrayList<>();
		for (int i = s.stars.size() - 1; i >= 0; i--) {
			Star st = s.stars.get(i);
			Activity a = s.activity(st.activityid);
			if (u != null && st.userid == u.id && a != null) found.add(a);
		}
		return ok(rows(s, found, r));
	}

	private static Object types(Store s) {
		List<Object> out = new ArrayList<>();
		for (Type t : s.types) {
			out.add(obj("typeid", t.id, "typedesc", t.desc));
		}
		return ok(out);
	}

	private static Object star(Store s, Request r) {
		User u = BackendServer.user(s, r);
		Activity a = s.activity(r.num("activityid", 0));
		if (u == null) return fail("请先登录");
		if (a == null) return fail("活动不存在");
		for (Star st : s.stars) {
			if (st.userid == u.id && st.activityid == a.id) return ok("已收藏", null);
		}
		Star st = new Star();
		st.id = s.nextId(s.stars);
		st.time = System.currentTimeMillis();
		st.userid = u.id;
		st.activityid = a.id;
		s.stars.add(st);
		return ok("收藏成功", null);
	}

	private static Object unstar(Store s, Request r) {
		User u = BackendServer.user(s, r);
		if (u == null) return fail("请先登录");
		int id = r.num("activityid", 0);
		for (Iterator<Star> it = s.stars.iterator(); it.hasNext();) {
			Star st = it.next();
			if (st.userid == u.id && st.activityid == id) it.remove();
		}
		return ok("已取消收藏", null);
	}

	private static Map<String, Object> comment(Store s, Comment c, List<Object> replies) {
		return obj("commentid", c.id, "activityid", c.activityid, "commentcontent", c.content,
				"parentid", String.valueOf(c.parentid), "userid", String.valueOf(c.userid),
				"createtime", String.valueOf(c.time), "username", s.userName(c.userid),
				"userpic", s.userPic(c.userid), "timeGap", Store.timeGap(c.time), "commentvo", replies);
	}

	/** Questions newest first, each with its answers oldest first. */
	private static Object comments(Store s, Request r) {
		int id = r.num("activityid", 0);
		List<Object> out = new ArrayList<>();
		for (int i = s.comments.size() - 1; i >= 0; i--) {
			Comment q = s.comments.get(i);
			if (q.activityid != id || q.parentid != 0) continue;
			List<Object> replies = new ArrayList<>();
			for (Comment c : s.comments) {
				if (c.parentid == q.id) replies.add(comment(s, c, new ArrayList<Object>()));
			}
			out.add(comment(s, q, replies));
		}
		return ok(out);
	}

	/** An answer to an answer goes under the same question: replies are one level deep. */
	private static Object saveComment(Store s, Request r) {
		User u = BackendServer.user(s, r);
		Activity a = s.activity(r.num("activityid", 0));
		if (u == null) return fail("请先登录");
		if (a == null) return fail("活动不存在");
		if (r.get("commentcontent") == null) return fail("请输入内容");
		Comment parent = null;
		int parentid = r.num("parentid", 0);
		for (Comment c : s.comments) {
			if (c.id == parentid) parent = c;
		}
		if (parentid != 0 && (parent == null || parent.activityid != a.id)) return fail("回复的提问不存在");
		Comment c = new Comment();
		c.id = s.nextId(s.comments);
		c.time = System.currentTimeMillis();
		c.activityid = a.id;
		c.userid = u.id;
		c.parentid = parent == null ? 0 : parent.parentid != 0 ? parent.parentid : parent.id;
		c.content = r.get("commentcontent");
		s.comments.add(c);
		if (parent == null && a.userid != u.id) {
			s.message(a.userid, u.name + " 在您的活动《" + a.title + "》中提问：" + c.content);
		} else if (parent != null && parent.userid != u.id) {
			s.message(parent.userid, u.name + " 回复了您在《" + a.title + "》中的提问：" + c.content);
		}
		return ok("发布成功", c.id);
	}

	private static Object sharePage(Store s, Request r) {
		Activity a = s.activity(r.num("actid", 0));
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		if (a == null) {
			html.append("活动不存在</title></head><body><p>活动不存在</p></body></html>");
		} else {
			SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
			html.append(esc(a.title)).append("</title></head><body>")
					.append("<img src=\"").append(esc(Store.img(a.headpic))).append("\" style=\"width:100%\">")
					.append("<h1>").append(esc(a.title)).append("</h1>")
					.append("<p>").append(f.format(new Date(a.start))).append(" - ").append(f.format(new Date(a.end))).append("</p>")
					.append("<p>").append(esc(a.address)).append("</p>")
					.append("<p>").append(esc(a.text)).append("</p></body></html>");
		}
		return new Raw("text/html;charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
