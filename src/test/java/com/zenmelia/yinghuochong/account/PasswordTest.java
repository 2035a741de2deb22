/*
 * Covers the SMS reset path, ForgetPassActivity followed by Forget2PassActivity, and two change
 * paths, UpdatePassActivity and the PawwCallDialog that leads to AlterActivity. Each outcome is
 * checked twice: on screen through toasts and tips, and in the Store through the user's password
 * and tickets. On the second reset screen and on AlterActivity, the fields etxtMobile and
 * etxtRegValidate hold the new password and its repeat.
 */
package com.zenmelia.yinghuochong.account;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.idleUntilToast;
import static com.zenmelia.yinghuochong.TestSupport.login;
import static com.zenmelia.yinghuochong.account.AccountSteps.finishing;
import static com.zenmelia.yinghuochong.account.AccountSteps.iconToast;
import static com.zenmelia.yinghuochong.account.AccountSteps.openHub;
import static com.zenmelia.yinghuochong.account.AccountSteps.page;
import static com.zenmelia.yinghuochong.account.AccountSteps.smsFillsTheCodeField;
import static com.zenmelia.yinghuochong.account.AccountSteps.started;
import static com.zenmelia.yinghuochong.account.AccountSteps.text;
import static com.zenmelia.yinghuochong.account.AccountSteps.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.renlavex.user.AlterActivity;
import com.renlavex.user.Forget2PassActivity;
import com.renlavex.user.ForgetPassActivity;
import com.renlavex.user.UpdatePassActivity;
import com.renlavex.widget.PawwCallDialog;
import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.ui.LoginOrRegister_Activity;
import com.zenmelia.yinghuochong.ui.MainActivity;
import com.zenmelia.yinghuochong.ui.fragments.FragmentLogin;

import backend.BackendServer;
import backend.Store;

/** Jobs 33 and 34: forgot password by SMS, and change password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	private Store store = backend();
	/**
	 * Declared after store because its initialiser uses store, and Java runs field initialisers in
	 * order, once per test instance.
	 */
	private Store.User user = store.addUser("13912345678", "secret1", "萤火虫小明");

	@Test
	public void forgotPassword() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginOrRegister_Activity hub = openHub(main);
		// forget_pwd starts ForgetPassActivity, which is built here from the hub's pending intent.
		page(hub, FragmentLogin.class).findViewById(R.id.forget_pwd).performClick();
		ForgetPassActivity first = Robolectric.buildActivity(ForgetPassActivity.class, started(hub)).setup().get();
		text(first, R.id.etxtMobile, user.phone);
		first.findViewById(R.id.btnValidate).performClick();
		tip(first, "已将验证码发送至手机");
		// The code is taken from the Store instead of an SMS.
		text(first, R.id.etxtRegValidate, store.code(user.phone));
		first.findViewById(R.id.btnLogin).performClick();
		Forget2PassActivity second = Robolectric.buildActivity(Forget2PassActivity.class, started(first)).setup().get();
		text(second, R.id.etxtMobile, "newpass1");
		text(second, R.id.etxtRegValidate, "newpass1");
		second.findViewById(R.id.btnLogin).performClick();
		idleUntilToast("修改成功");
		assertEquals("newpass1", user.password);
		// A reset is also expected to log the user in, so MyApp's ticket must map to the user's
		// id.
		assertEquals(Integer.valueOf(user.id), store.tokens.get(MyApp.getInstance().getUserTicket()));
		assertEquals(MainActivity.class.getName(), started(second).getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	@Test
	public void forgotPasswordMistakes() {
		ForgetPassActivity first = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
		text(first, R.id.etxtMobile, "123");
		first.findViewById(R.id.btnValidate).performClick();
		assertTrue(iconToast("请输入正确的手机号码"));
		text(first, R.id.etxtMobile, "13700000000");
		first.findViewById(R.id.btnValidate).performClick();
		tip(first, "此号码未注册");
		text(first, R.id.etxtMobile, user.phone);
		first.findViewById(R.id.btnValidate).performClick();
		tip(first, "已将验证码发送至手机");
		// Prefixing "x" makes the code wrong while the real one stays issued.
		text(first, R.id.etxtRegValidate, "x" + store.code(user.phone));
		first.findViewById(R.id.btnLogin).performClick();
		tip(first, "验证码不正确");

		// The second screen is built straight from an intent with the "Code" and "Mobile" extras,
		// so its own checks can be tried without repeating step 1.
		Intent intent = new Intent(first, Forget2PassActivity.class).putExtra("Code", store.code(user.phone)).putExtra("Mobile", user.phone);
		Forget2PassActivity second = Robolectric.buildActivity(Forget2PassActivity.class, intent).setup().get();
		text(second, R.id.etxtMobile, "12345");
		text(second, R.id.etxtRegValidate, "12345");
		second.findViewById(R.id.btnLogin).performClick();
		// Five characters are rejected; at least six are required.
		tip(second, "请输入6位以上密码");
		text(second, R.id.etxtMobile, "newpass1");
		text(second, R.id.etxtRegValidate, "newpass2");
		second.findViewById(R.id.btnLogin).performClick();
		tip(second, "两次密码输入不一致，请重新输入");
		// None of the failed attempts changed the password.
		assertEquals("secret1", user.password);
	}

	@Test
	public void smsCodeFillsTheResetCodeField() {
		smsFillsTheCodeField(ForgetPassActivity.class);
	}

	@Test
	public void changePasswordWhenTheServerFails() {
		login(store, user.id);
		UpdatePassActivity screen = Robolectric.buildActivity(UpdatePassActivity.class).setup().get();
		text(screen, R.id.etxtOldPass, "secret1");
		text(screen, R.id.etxtNewPass, "secret2");
		// With the server stopped the request fails. It is restarted in finally so later tests
		// still have a backend even if the wait times out.
		BackendServer.stop();
		try {
			screen.findViewById(R.id.btnOk).performClick();
			idleUntilToast("您的网络连接可能有问题");
		} finally {
			BackendServer.start();
		}
		// The progress dialog is expected to be closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void changePasswordThenLoggedOut() {
		login(store, user.id);
		UpdatePassActivity screen = Robolectric.buildActivity(UpdatePassActivity.class).setup().get();
		View ok = screen.findViewById(R.id.btnOk);
		text(screen, R.id.etxtNewPass, "secret2");
		ok.performClick();
		// These checks run before any request, so the toast is already set when performClick
		// returns. Checks that go through the server need idleUntilToast.
		assertEquals("请输入旧密码！", ShadowToast.getTextOfLatestToast());
		text(screen, R.id.etxtOldPass, "secret1");
		text(screen, R.id.etxtNewPass, "");
		ok.performClick();
		assertEquals("请输入新密码！", ShadowToast.getTextOfLatestToast());
		text(screen, R.id.etxtNewPass, "12345");
		ok.performClick();
		assertEquals("密码必须为6~32位数字或字符", ShadowToast.getTextOfLatestToast());
		text(screen, R.id.etxtOldPass, "wrong12");
		text(screen, R.id.etxtNewPass, "secret2");
		ok.performClick();
		idleUntilToast("原密码不正确");

		text(screen, R.id.etxtOldPass, "secret1");
		ok.performClick();
		idleUntilToast("修改成功！");
		assertEquals("secret2", user.password);
		// Success clears the ticket to an empty string, which logs the user out, and closes the
		// screen.
		assertEquals("", MyApp.getInstance().getUserTicket());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void changePasswordThroughThePasswordDialog() {
		login(store, user.id);
		UpdatePassActivity host = Robolectric.buildActivity(UpdatePassActivity.class).setup().get();
		// UpdatePassActivity serves only as the dialog's host activity; started(host) later picks
		// up the AlterActivity intent.
		new PawwCallDialog(host, "", "").showDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// call_phone confirms the dialog, and the dialog's password field has the id etxtMobile.
		View ok = dialog.findViewById(R.id.call_phone);
		ok.performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// The dialog's fields are reached through its window's decor view.
		text(dialog.getWindow().getDecorView(), R.id.etxtMobile, "wrong12");
		ok.performClick();
		idleUntilToast("密码不正确");
		text(dialog.getWindow().getDecorView(), R.id.etxtMobile, "secret1");
		ok.performClick();
		AlterActivity alter = Robolectric.buildActivity(AlterActivity.class, started(host)).setup().get();
		// The dialog is expected to close once the password checks out.
		assertFalse(dialog.isShowing());

		text(alter, R.id.etxtMobile, "12345");
		text(alter, R.id.etxtRegValidate, "12345");
		alter.findViewById(R.id.btnLogin).performClick();
		// AlterActivity asks for 6–16 characters, whereas UpdatePassActivity accepts 6–32.
		tip(alter, "密码必须为6~16位数字或字符");
		text(alter, R.id.etxtRegValidate, "secret3");
		// secret2 against secret3 gives a mismatched pair.
		text(alter, R.id.etxtMobile, "secret2");
		alter.findViewById(R.id.btnLogin).performClick();
		tip(alter, "两次密码不一样");
		text(alter, R.id.etxtRegValidate, "secret2");
		alter.findViewById(R.id.btnLogin).performClick();
		idleUntilToast("修改成功");
		assertEquals("secret2", user.password);
		// AlterActivity is expected to finish after the change succeeds.
		idleUntil(finishing(alter));
	}
}
