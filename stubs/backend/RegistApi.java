// Part of the stand-in for the app's backend server: sign-ups for activities.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer.Request;
import backend.Store.Activity;
import backend.Store.Registration;
import backend.Store.User;

/**
 * A sign-up needs a logged-in user, a name, a valid phone, at least one person and the extra
 * fields the activity asks for (param: 1 ID number, 2 sex, 3 age, 4 address). It is refused
 * after the deadline or the end of the activity, and a user signs up for an activity once.
 */
class RegistApi {

	static Object handle(Store s, Request r) {
		switch (r.path) {
		case "/huodong/actActivityregist/saveActivityregist.json":
			return save(s, r);
		case "/huodong/regist/registlist.json":
			return list(s, r);
		case "/huodong/regist/userinfo.json":
			return info(s, r);
		default:
			return null;
		}
	}

	private static Object save(Store s, Request r) {
		User u = BackendServer.user(s, r);
		Activity a = s.activity(r.num("activityid", 0));
		if (u == null) return fail("请先登录");
		if (a == null) return fail("活动不存在");
		long now = System.currentTimeMillis();
		if (a.registEnd != null && now > a.registEnd) return fail("报名已截止");
		if (now > a.end) return fail("活动已结束");
		for (Registration reg : s.registrations) {
			if (reg.activityid == a.id && reg.userid == u.id) return fail("您已报名该活动");
		}
		List<String> need = Arrays.asList(a.param.split(","));
		String phone = r.get("userphone");
		int people = r.num("userpeoplenum", 0);
		if (r.get("username") == null) return fail("请输入姓名");
		if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号错误");
		if (people < 1) return fail("请选择人数");
		if (need.contains("1") && r.get("usernumber") == null) return fail("请输入正确的身份证号");
		if (need.contains("2") && !"1".equals(r.get("usersex")) && !"2".equals(r.get("usersex"))) return fail("请输入正确的性别");
		int age = r.num("userage", 0);
		if (need.contains("3") && (age < 1 || age > 120)) return fail("年龄须在0 ~ 120 之间");
		if (need.contains("4") && r.get("useraddress") == null) return fail("请填写地址");
		Registration reg = new Registration();
		reg.id = s.nextId(s.registrations);
		reg.time = now;
		reg.activityid = a.id;
		reg.userid = u.id;
		reg.name = r.get("username");
		reg.phone = phone;
		reg.people = people;
		reg.number = r.get("usernumber");
		reg.sex = r.get("usersex");
		reg.age = r.get("userage");
		reg.address = r.get("useraddress");
		s.registrations.add(reg);
		if (a.userid != u.id) {
			s.message(a.userid, reg.name + " 报名了您的活动《" + a.title + "》，共" + people + "人");
		}
		return ok("报名成功", reg.id);
	}

	/** The sign-ups in order; every row carries the total as registnum. */
	private static Object list(Store s, Request r) {
		int id = r.num("activityid", 0);
		String total = String.valueOf(s.registCount(id));
		List<Object> out = new ArrayList<>();
		for (Registration reg : s.registrations) {
			if (reg.activityid != id) continue;
			out.add(obj("registid", String.valueOf(reg.id), "userid", String.valueOf(reg.userid), "username", reg.name,
					"userphone", reg.phone, "userpic", s.userPic(reg.userid), "userpeoplenum", String.valueOf(reg.people),
					"registtime", String.valueOf(reg.time), "registnum", total));
		}
		return ok(out);
	}

	private static Object info(Store s, Request r) {
		int id = r.num("registId", 0);
		for (Registration reg : s.registrations) {
			if (reg.id != id) continue;
			Activity a = s.activity(reg.activityid);
			return ok(obj("registid", String.valueOf(reg.id), "username", reg.name, "userphone", reg.phone,
					"userpeoplenum", String.valueOf(reg.people), "activityMoney", a == null ? null : a.money,
					"registtime", String.valueOf(reg.time), "activityTitle", a == null ? null : a.title,
					"usernumber", reg.number, "usersex", reg.sex, "userage", reg.age, "useraddress", reg.address));
		}
		return fail("报名信息不存在");
	}
}
