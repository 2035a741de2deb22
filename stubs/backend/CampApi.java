// Part of the stand-in for the app's backend server: camps, their prices and reviews.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Request;
import backend.Store.Camp;
import backend.Store.Evaluate;
import backend.Store.Param;
import backend.Store.Price;
import backend.Store.User;

/**
 * Camp list filters: searchText (in the name or address), provinceid (the area, or an area
 * inside it), isparking 1/0, pricetype 1..6 (0-100, 100-200, 200-400, 400-600, 600-800, 800
 * and up) and orderid (1 most recommended first, otherwise newest first). picList items are
 * {picid, picurl}.
 */
class CampApi {

	private static final double[] PRICE_FROM = {0, 0, 100, 200, 400, 600, 800};
	private static final double[] PRICE_TO = {0, 100, 200, 400, 600, 800, Double.MAX_VALUE};

	static Object handle(Store s, Request r) {
		switch (r.path) {
		case "/yinghuochong/camp/getCampList.json":
			return list(s, r);
		case "/yinghuochong/camp/getCampById.json":
			return detail(s, r);
		case "/yinghuochong/projectPrice/getProjectPriceList.json":
			return prices(s, r);
		case "/yinghuochong/campEvaluate/getEvaluateListByCampId.json":
			return reviews(s, r);
		case "/yinghuochong/campEvaluate/saveEvaluate.json":
			return saveReview(s, r);
		default:
			return null;
		}
	}

	private static Map<String, Object> row(Camp c) {
		return obj("campid", String.valueOf(c.id), "campname", c.name, "campprice", c.price,
				"coverpic", Store.img(c.coverpic), "recommendnum", String.valueOf(c.recommendnum),
				"isparking", c.isparking, "iswifi", c.iswifi, "provincename", c.provincename,
				"cityname", c.cityname, "districtname", c.districtname);
	}

	private static Object list(Store s, Request r) {
		String text = r.get("searchText");
		String area = r.get("provinceid");
		String parking = r.get("isparking");
		int price = r.num("pricetype", 0);
		List<Camp> found = new ArrayList<>();
		for (Camp c : s.camps) {
			String where = c.name + c.provincename + c.cityname + c.districtname;
			if (text != null && !where.contains(text)) continue;
			if (area != null && !s.inArea(c.areaid, area)) continue;
			if (parking != null && !parking.equals(c.isparking)) continue;
			if (price >= 1 && price <= 6 && (c.price < PRICE_FROM[price] || c.price >= PRICE_TO[price])) continue;
			found.add(c);
		}
		final boolean popular = r.num("orderid", 0) == 1;
		Collections.sort(found, new Comparator<Camp>() {
			@Override
			public int compare(Camp a, Camp b) {
				if (popular && a.recommendnum != b.recommendnum) return Integer.compare(b.recommendnum, a.recommendnum);
				return a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.id, a.id);
			}
		});
		List<Object> out = new ArrayList<>();
		for (Camp c : page(found, r)) {
			out.add(row(c));
		}
		return ok(out);
	}

	private static Object detail(Store s, Request r) {
		Camp c = s.camp(r.num("campid", 0));
		if (c == null) return fail("营地不存在");
		Map<String, Object> data = row(c);
		List<Object> pics = new ArrayList<>();
		for (int i = 0; i < c.pics.size(); i++) {
			pics.add(obj("picid", i + 1, "picurl", Store.img(c.pics.get(i))));
		}
		List<Object> params = new ArrayList<>();
		for (Param p : c.params) {
			params.add(obj("parametername", p.name, "parametervalue", p.value));
		}
		data.put("camptel", c.tel);
		data.put("campdescribe", c.describe);
		data.put("picList", pics);
		data.put("parameterList", params);
		return ok(data);
	}

	private static Object prices(Store s, Request r) {
		Camp c = s.camp(r.num("campid", 0));
		if (c == null) return fail("营地不存在");
		List<Object> out = new ArrayList<>();
		for (Price p : c.prices) {
			out.add(obj("projectname", p.project, "workprice", p.workprice, "holidayprice", p.holidayprice));
		}
		return ok(out);
	}

	/** A review with its replies, oldest first, each reply with its own replies. */
	private static Map<String, Object> review(Store s, Evaluate e) {
		List<Object> replies = new ArrayList<>();
		for (Evaluate x : s.evaluates) {
			if (x.parentid == e.id) replies.add(review(s, x));
		}
		User u = s.user(e.userid);
		return obj("campevaluateid", e.id, "campid", e.campid, "evaluatedescribe", e.text,
				"parentid", String.valueOf(e.parentid), "userid", String.valueOf(e.userid),
				"evaluatetime", e.time, "usernick", u == null ? null : u.name,
				"userpic", u == null ? null : Store.img(u.pic), "voList", replies);
	}

	/** Reviews newest first, paged. */
	private static Object reviews(Store s, Request r) {
		int id = r.num("campid", 0);
		List<Evaluate> top = new ArrayList<>();
		for (int i = s.evaluates.size() - 1; i >= 0; i--) {
			Evaluate e = s.evaluates.get(i);
			if (e.campid == id && e.parentid == 0) top.add(e);
		}
		List<Object> out = new ArrayList<>();
		for (Evaluate e : page(top, r)) {
			out.add(review(s, e));
		}
		return ok(out);
	}

	private static Object saveReview(Store s, Request r) {
		User u = BackendServer.user(s, r);
		Camp c = s.camp(r.num("campid", 0));
		if (u == null) return fail("请先登录");
		if (c == null) return fail("营地不存在");
		if (r.get("evaluatedescribe") == null) return fail("请输入评论内容");
		int parentid = r.num("campevaluateid", 0);
		Evaluate parent = null;
		for (Evaluate e : s.evaluates) {
			if (e.id == parentid) parent = e;
		}
		if (parentid != 0 && (parent == null || parent.campid != c.id)) return fail("回复的评论不存在");
		Evaluate e = new Evaluate();
		e.id = s.nextId(s.evaluates);
		e.time = System.currentTimeMillis();
		e.campid = c.id;
		e.userid = u.id;
		e.parentid = parentid;
		e.text = r.get("evaluatedescribe");
		s.evaluates.add(e);
		if (parent != null && parent.userid != u.id) {
			s.message(parent.userid, u.name + " 回复了您对" + c.name + "的评论：" + e.text);
		}
		return ok("评论成功", e.id);
	}
}
