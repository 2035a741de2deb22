// Part of the stand-in for the app's backend server: accounts, logins, SMS codes and user info.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.rsp;

import backend.BackendServer.Request;
import backend.Store.User;

/**
 * Phone registration runs registerone (sends a 6-digit code), registertwo (checks it) and
 * registerthree (creates the account; the code then also works as its ticket, as the app
 * stores it so). getCode with forwhat 1 (register) or 2 (reset) sends a 4-digit code, without
 * forwhat a 6-digit one; checkCode checks the last code sent to the phone.
 */
class UserApi {

	static Object handle(Store s, Request r) {
		switch (r.path) {
		case "/huodong/mbuser/login.json":
			return login(s, r);
		case "/yinghuochong/mbuser/loginByOpenNew.json":
			return loginByOpen(s, r);
		case "/yinghuochong/mbUser/getUserInfo.json":
			return infoByToken(s, r);
		case "/huodong/mbuser/getUserInfo.json":
			return infoByUid(s, r);
		case "/huodong/mbuser/registerone.json":
			return registerOne(s, r);
		case "/huodong/mbuser/registertwo.json":
			return registerTwo(s, r);
		case "/huodong/mbuser/registerthree.json":
			return registerThree(s, r);
		case "/yinghuochong/mbuser/registByOpen.json":
			return registByOpen(s, r);
		case "/yinghuochong/mbuser/forgotPassword.json":
			return forgotPassword(s, r);
		case "/huodong/mbuser/auth/changePass.json":
			return changePass(s, r);
		case "/huodong/mbuser/auth/chkPassword.json":
			return chkPassword(s, r);
		case "/yinghuochong/mbUserPer/getCode.json":
			return getCode(s, r);
		case "/yinghuochong/mbUserPer/checkCode.json":
			return checkCode(s, r);
		default:
			return null;
		}
	}

	private static Object login(Store s, Request r) {
		User u = s.userByPhone(r.get("phoneNum"));
		if (u == null) return fail(2, "此号码未注册");
		if (!u.password.equals(r.params.get("password"))) return fail(0, "密码不正确");
		return ok("登录成功", obj("token", s.login(u.id), "uid", String.valueOf(u.id)));
	}

	private static Object loginByOpen(Store s, Request r) {
		String type = r.get("userOpenType");
		String id = r.get("userOpenId");
		for (User u : s.users) {
			if (id != null && id.equals(u.openId) && type != null && type.equals(u.openType)) {
				u.openToken = r.get("userOpenToken");
				return ok("登录成功", s.login(u.id));
			}
		}
		return fail(2, "该账号未绑定，请先注册");
	}

	private static Object infoByToken(Store s, Request r) {
		User u = r.token() == null ? null : s.userByToken(r.token());
		if (u == null) return fail("登录已失效，请重新登录");
		return ok(obj("userid", String.valueOf(u.id), "usernick", u.name, "school", u.school, "userpic", u.pic,
				"phone", u.phone, "email", u.email, "gender", u.gender));
	}

	private static Object infoByUid(Store s, Request r) {
		Integer id = r.num("uid");
		User u = id == null ? null : s.user(id);
		if (u == null) return rsp("1003", "用户不存在", null);
		return rsp("1000", "", obj("uid", String.valueOf(u.id), "username", u.name, "middle_avatar", Store.img(u.pic),
				"gender", u.gender, "email", u.email));
	}

	private static boolean validPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	private static boolean codeMatches(Store s, String phone, String code) {
		return phone != null && code != null && code.equals(s.codes.get(phone));
	}

	private static Object registerOne(Store s, Request r) {
		String phone = r.get("telphone");
		if (!validPhone(phone)) return rsp("1001", "手机号码有误", null);
		if (s.userByPhone(phone) != null) return rsp("1002", "该手机号已注册", null);
		s.newCode(phone, 6);
		return rsp("1000", "验证码已发送", null);
	}

	private static Object registerTwo(Store s, Request r) {
		if (!codeMatches(s, r.get("telphone"), r.get("telcode"))) return rsp("1004", "验证码不正确", null);
		return rsp("1000", "验证成功", null);
	}

	private static Object registerThree(Store s, Request r) {
		String phone = r.get("telphone");
		String code = r.get("telcode");
		String info;
		if (!codeMatches(s, phone, code)) {
			info = "验证码不正确";
		} else if (s.userByPhone(phone) != null) {
			info = "该手机号已注册";
		} else if (r.get("username") == null) {
			info = "请输入账号名";
		} else if (r.get("password") == null) {
			info = "请输入密码";
		} else {
			User u = s.addUser(phone, r.get("password"), r.get("username"));
			u.email = r.get("email");
			s.codes.remove(phone);
			s.tokens.put(code, u.id);
			return obj("rspInfo", obj("rspCode", "1000", "rspDesc", "注册成功", "rspData", obj("uid", String.valueOf(u.id))));
		}
		return obj("rspInfo", obj("rspCode", "1004", "rspDesc", info, "rspData", null));
	}

	private static Object registByOpen(Store s, Request r) {
		Integer id = r.num("userid");
		User u = id == null ? null : s.user(id);
		if (u == null) return fail("用户不存在");
		if (r.get("userOpenId") != null) {
			u.openType = r.get("userOpenType");
			u.openId = r.get("userOpenId");
			u.openToken = r.get("userOpenToken");
		}
		return ok("绑定成功", String.valueOf(u.id));
	}

	private static Object forgotPassword(Store s, Request r) {
		String phone = r.get("phoneNum");
		User u = s.userByPhone(phone);
		if (u == null) return fail("此号码未注册");
		if (!codeMatches(s, phone, r.get("userCode"))) return fail("验证码不正确");
		if (r.get("password") == null) return fail("请输入新密码");
		u.password = r.get("password");
		s.codes.remove(phone);
		return ok("密码已重置", obj("token", s.login(u.id), "uid", String.valueOf(u.id)));
	}

	private static Object changePass(Store s, Request r) {
		User u = r.token() == null ? null : s.userByToken(r.token());
		if (u == null) return fail("登录已失效，请重新登录");
		if (!u.password.equals(r.params.get("userPass"))) return fail("原密码不正确");
		if (r.get("newPass") == null) return fail("请输入新密码");
		u.password = r.get("newPass");
		return ok("修改成功", null);
	}

	private static Object chkPassword(Store s, Request r) {
		User u = r.token() == null ? null : s.userByToken(r.token());
		if (u == null) return fail("登录已失效，请重新登录");
		return u.password.equals(r.params.get("userPass")) ? ok("密码正确", null) : fail("密码不正确");
	}

	private static Object getCode(Store s, Request r) {
		String phone = r.get("phoneNum");
		if (!validPhone(phone)) return fail("手机号码有误");
		String forwhat = r.get("forwhat");
		if ("1".equals(forwhat) && s.userByPhone(phone) != null) return fail("此号码已注册");
		if ("2".equals(forwhat) && s.userByPhone(phone) == null) return fail("此号码未注册");
		s.newCode(phone, forwhat == null ? 6 : 4);
		return ok("验证码已发送", null);
	}

	private static Object checkCode(Store s, Request r) {
		return codeMatches(s, r.get("phoneNum"), r.get("code")) ? ok("验证成功", null) : fail("验证码不正确");
	}
}
