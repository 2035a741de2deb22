// Part of the stand-in for the app's backend server: homework posts, their likes, follows and comments.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Request;
import backend.Store.Activity;
import backend.Store.Homework;
import backend.Store.OpComment;
import backend.Store.User;

/**
 * The feed's sort "type": 2 most liked and commented first, otherwise newest first; its date
 * range filters on the posting day. A homework comment is saved with
 * /huodong/opcomment/savecomment.json (operationid, userid, commentcontent). Listing a post's
 * comments counts as one view of it.
 */
class HomeworkApi {

	static Object handle(Store s, Request r) {
		switch (r.path) {
		case "/huodong/operation/saveOperation.json":
			return save(s, r);
		case "/huodong/operation/homelist.json":
			return feed(s, r);
		case "/huodong/operation/operationlist.json":
			return ofActivity(s, r);
		case "/huodong/operation/opUserList.json":
			return ofUser(s, r);
		case "/huodong/operation/delOperation.json":
			return delete(s, r);
		case "/huodong/operationzambia/savezambia.json":
			return like(s, r);
		case "/huodong/opcollection/savecollection.json":
			return follow(s, r, true);
		case "/huodong/opcollection/deleteCollection.json":
			return follow(s, r, false);
		case "/huodong/opcomment/OperationCommentList.json":
			return comments(s, r);
		case "/huodong/opcomment/savecomment.json":
			return saveComment(s, r);
		default:
			return null;
		}
	}

	private static int commentCount(Store s, int operationid) {
		int n = 0;
		for (OpComment c : s.opcomments) {
			if (c.operationid == operationid) n++;
		}
		return n;
	}

	private static List<Object> commentsOf(Store s, int operationid) {
		List<Object> out = new ArrayList<>();
		for (OpComment c : s.opcomments) {
			if (c.operationid != operationid) continue;
			out.add(obj("commentid", c.id, "operationid", c.operationid, "userid", String.valueOf(c.userid),
					"username", s.userName(c.userid), "userpic", s.userPic(c.userid), "commentcontent", c.content,
					"createtime", String.valueOf(c.time), "timeGap", Store.timeGap(c.time)));
		}
		return out;
	}

	/** One post as the lists read it, for the viewer (0 = nobody); total is operationnum. */
	private static Map<String, Object> item(Store s, Homework h, int viewer, int total) {
		List<Object> pics = new ArrayList<>();
		for (String p : h.pics) {
			pics.add(obj("operationpic", Store.img(p)));
		}
		Activity a = s.activity(h.activityid);
		Object active = a == null ? "" : obj("activityid", a.id, "activitytitle", a.title,
				"activityheadpic", Store.img(a.headpic), "worknum", String.valueOf(s.homeworkCount(a.id)),
				"registnum", String.valueOf(s.registCount(a.id)), "username", s.userName(a.userid));
		return obj("operationid", h.id, "activityid", h.activityid, "operationtitle", a == null ? "" : a.title,
				"commentnum", String.valueOf(commentCount(s, h.id)), "browsenum", String.valueOf(h.browse),
				"zambianum", String.valueOf(h.likes.size()), "operationtext", h.text, "pic", pics,
				"userid", String.valueOf(h.userid), "userpic", s.userPic(h.userid), "username", s.userName(h.userid),
				"timeGap", Store.timeGap(h.time), "createtime", String.valueOf(h.time), "address", h.address,
				"active", active, "isgood", h.likes.contains(viewer) ? 1 : 0,
				"isattention", h.followers.contains(viewer) ? 1 : 0, "operationnum", total,
				"commentvo", commentsOf(s, h.id));
	}

	private static Object items(Store s, List<Homework> all, Request r) {
		User viewer = BackendServer.user(s, r);
		List<Object> out = new ArrayList<>();
		for (Homework h : page(all, r)) {
			out.add(item(s, h, viewer == null ? 0 : viewer.id, all.size()));
		}
		return ok(out);
	}

	private static void newestFirst(List<Homework> list) {
		Collections.sort(list, new Comparator<Homework>() {
			@Override
			public int compare(Homework a, Homework b) {
				return a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.id, a.id);
			}
		});
	}

	private static Object save(Store s, Request r) {
		User u = BackendServer.user(s, r);
		if (u == null) return fail("请先登录");
		if (r.get("des") == null) return fail("内容不能为空");
		Activity a = s.activity(r.num("activityid", 0));
		Homework h = new Homework();
		h.id = s.nextId(s.homework);
		h.time = System.currentTimeMillis();
		h.userid = u.id;
		h.activityid = a == null ? 0 : a.id;
		h.areaid = r.get("areaid") != null ? r.get("areaid") : a == null ? null : a.areaid;
		h.typeid = r.num("optypeid", a == null ? 0 : a.typeid);
		h.text = r.get("des");
		h.address = r.get("address");
		if (r.get("pics") != null) {
			for (String p : r.get("pics").split(",")) {
				if (!p.trim().isEmpty()) h.pics.add(p.trim());
			}
		}
		s.homework.add(h);
		return ok("发布成功", h.id);
	}

	private static Object feed(final Store s, Request r) {
		String area = r.get("areaId");
		int type = r.num("typeid", 0);
		Long from = Store.day(r.get("startime"));
		Long to = Store.day(r.get("endtime"));
		List<Homework> found = new ArrayList<>();
		for (Homework h : s.homework) {
			if (area != null && !s.inArea(h.areaid, area)) continue;
			if (type > 0 && h.typeid != type) continue;
			if (from != null && h.time < from) continue;
			if (to != null && h.time > Store.dayEnd(to)) continue;
			found.add(h);
		}
		newestFirst(found);
		if (r.num("type", 1) == 2) {
			Collections.sort(found, new Comparator<Homework>() {
				@Override
				public int compare(Homework a, Homework b) {
					return Integer.compare(b.likes.size() + commentCount(s, b.id), a.likes.size() + commentCount(s, a.id));
				}
			});
		}
		return items(s, found, r);
	}

	/**
	 * With paging (the all-homework screen) newest first; without it (the details screen, which
	 * shows the last six) all of them oldest first, so the newest are last.
	 */
	private static Object ofActivity(Store s, Request r) {
		int id = r.num("activityid", 0);
		List<Homework> found = new ArrayList<>();
		for (Homework h : s.homework) {
			if (h.activityid == id) found.add(h);
		}
		newestFirst(found);
		if (r.get("currentPage") == null) Collections.reverse(found);
		return items(s, found, r);
	}

	private static Object ofUser(Store s, Request r) {
		User u = BackendServer.user(s, r);
		List<Homework> found = new ArrayList<>();
		for (Homework h : s.homework) {
			if (u != null && h.userid == u.id) found.add(h);
		}
		newestFirst(found);
		return items(s, found, r);
	}

	private static Object delete(Store s, Request r) {
		Homework h = s.homework(r.num("operationid", 0));
		if (h == null) return fail("作业不存在");
		User u = BackendServer.user(s, r);
		if (u != null && u.id != h.userid) return fail("只能删除自己的作业");
		s.homework.remove(h);
		for (Iterator<OpComment> it = s.opcomments.iterator(); it.hasNext();) {
			if (it.next().operationid == h.id) it.remove();
		}
		return ok("删除成功", null);
	}

	private static Object like(Store s, Request r) {
		User u = BackendServer.user(s, r);
		Homework h = s.homework(r.num("operationid", 0));
		if (u == null) return fail("请先登录");
		if (h == null) return fail("作业不存在");
		if (!h.likes.add(u.id)) return fail("您已赞过");
		return ok("点赞成功", h.likes.size());
	}

	private static Object follow(Store s, Request r, boolean on) {
		User u = BackendServer.user(s, r);
		Homework h = s.homework(r.num("operationid", 0));
		if (u == null) return fail("请先登录");
		if (h == null) return fail("作业不存在");
		if (on) {
			h.followers.add(u.id);
		} else {
			h.followers.remove(u.id);
		}
		return ok(on ? "关注成功" : "已取消关注", null);
	}

	private static Object comments(Store s, Request r) {
		Homework h = s.homework(r.num("operationid", 0));
		if (h == null) return fail("作业不存在");
		h.browse++;
		return ok(commentsOf(s, h.id));
	}

	private static Object saveComment(Store s, Request r) {
		User u = BackendServer.user(s, r);
		Homework h = s.homework(r.num("operationid", 0));
		if (u == null) return fail("请先登录");
		if (h == null) return fail("作业不存在");
		if (r.get("commentcontent") == null) return fail("请输入评论内容");
		OpComment c = new OpComment();
		c.id = s.nextId(s.opcomments);
		c.time = System.currentTimeMillis();
		c.operationid = h.id;
		c.userid = u.id;
		c.content = r.get("commentcontent");
		s.opcomments.add(c);
		if (h.userid != u.id) {
			s.message(h.userid, u.name + " 评论了您的作业：" + c.content);
		}
		return ok("评论成功", c.id);
	}
}
