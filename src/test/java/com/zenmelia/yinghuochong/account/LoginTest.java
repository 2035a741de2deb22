/*
 * Drives logins end to end against the backend server. Success is judged on the Store's side: the
 * ticket MyApp now keeps must map to the user's id in store.tokens. The flows covered are a phone
 * and password login from the hub reached through the "my" tab, the step-by-step checks of
 * LoginActivity, an open-account login that sets the push alias, and an unknown open account that
 * must register a phone before it can log in.
 */
package com.zenmelia.yinghuochong.account;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.idleUntilToast;
import static com.zenmelia.yinghuochong.TestSupport.texts;
import static com.zenmelia.yinghuochong.account.AccountSteps.finishing;
import static com.zenmelia.yinghuochong.account.AccountSteps.iconToast;
import static com.zenmelia.yinghuochong.account.AccountSteps.openHub;
import static com.zenmelia.yinghuochong.account.AccountSteps.page;
import static com.zenmelia.yinghuochong.account.AccountSteps.register;
import static com.zenmelia.yinghuochong.account.AccountSteps.started;
import static com.zenmelia.yinghuochong.account.AccountSteps.text;
import static com.zenmelia.yinghuochong.account.AccountSteps.tip;
import static com.zenmelia.yinghuochong.account.AccountSteps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renlavex.user.ForgetPassActivity;
import com.renlavex.user.LoginActivity;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.ui.LoginOrRegister_Activity;
import com.zenmelia.yinghuochong.ui.MainActivity;
import com.zenmelia.yinghuochong.ui.fragments.FragmentLogin;
import com.zenmelia.yinghuochong.ui.fragments.WodeFragment;

import backend.Store;

/** Jobs 29 and 31: log in with phone and password, and through a third-party account. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * JUnit creates a new instance for each test method, so backend() resets the store before
	 * every test.
	 */
	private Store store = backend();

	@Test
	public void logInFromTheMyTab() {
		final Store.User user = store.addUser("13912345678", "secret1", "萤火虫小明");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		LoginOrRegister_Activity hub = openHub(main.get());
		// MainActivity is paused while the hub is in front, as Android would do, and resume below
		// triggers what it does on return.
		main.pause();
		View login = page(hub, FragmentLogin.class);
		text(login, R.id.name_edt, user.phone);
		text(login, R.id.pwd_edt, "secret1");
		login.findViewById(R.id.login_btn).performClick();
		idleUntil(finishing(hub));
		// The ticket MyApp now holds must be a key in store.tokens that maps to this user's id.
		assertEquals(Integer.valueOf(user.id), store.tokens.get(MyApp.getInstance().getUserTicket()));
		assertEquals(String.valueOf(user.id), MyApp.getInstance().getUserid());

		main.resume();
		// Returning after a login from the "my" tab is expected to land on page 3 of the container
		// pager.
		assertEquals(3, ((ViewPager) main.get().findViewById(R.id.container)).getCurrentItem());
		// WodeFragment.sInstance is static. The wait is for the page to show the user's name,
		// which is loaded after the login.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(WodeFragment.sInstance.getView()).contains(user.name);
			}
		});
	}

	@Test
	public void loginScreenChecksThenLogsIn() {
		store.addUser("13912345678", "secret1", "萤火虫小明");
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		screen.findViewById(R.id.txtvPass).performClick();
		assertEquals(ForgetPassActivity.class.getName(), started(screen).getComponent().getClassName());
		View button = screen.findViewById(R.id.btnLogin);
		// performClick runs the click listener even on a disabled view, so the empty-field checks
		// are still reached.
		assertFalse(button.isEnabled());
		button.performClick();
		tip(screen, "手机号不能为空，请输入手机号");
		text(screen, R.id.etxtMobile, "13912345678");
		button.performClick();
		tip(screen, "密码不能为空，请输入密码");

		text(screen, R.id.etxtPass, "secret1");
		// The button becomes enabled once both fields have text.
		assertTrue(button.isEnabled());
		// "12345" fails the local format check and only shows an icon toast. "13900000000" passes
		// the format but is not in the store, so the server's answer produces "此号码未注册".
		text(screen, R.id.etxtMobile, "12345");
		button.performClick();
		assertTrue(iconToast("请输入正确的手机号码"));
		text(screen, R.id.etxtMobile, "13900000000");
		button.performClick();
		tip(screen, "此号码未注册");
		text(screen, R.id.etxtMobile, "13912345678");
		text(screen, R.id.etxtPass, "wrong12");
		button.performClick();
		tip(screen, "密码不正确");

		text(screen, R.id.etxtPass, "secret1");
		button.performClick();
		assertEquals(MainActivity.class.getName(), started(screen).getComponent().getClassName());
		// The userid MyApp keeps must equal the id the store holds for MyApp's ticket.
		assertEquals(store.tokens.get(MyApp.getInstance().getUserTicket()).toString(), MyApp.getInstance().getUserid());
	}

	@Test
	public void thirdPartyLoginOnTheLoginScreenSetsThePushAlias() throws Exception {
		Store.User user = store.addUser("13912345678", "secret1", "萤火虫小明");
		user.openType = "qq";
		user.openId = "qq_萤火虫";
		final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Calls loginByOpen directly, with an open type and id the stored user already has.
		screen.loginByOpen("qq", "qq_萤火虫", "open-token");
		idleUntil(finishing(screen));
		assertEquals(Integer.valueOf(user.id), store.tokens.get(MyApp.getInstance().getUserTicket()));
		// PushAgent's private prefs field is read by reflection. The expected alias is "smt"
		// followed by the open id.
		final Field prefs = PushAgent.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		// The alias is set asynchronously, so it is polled rather than asserted once.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				SharedPreferences agent = (SharedPreferences) prefs.get(PushAgent.getInstance(screen));
				return "smtqq_萤火虫".equals(agent.getString("alias", null));
			}
		});
	}

	@Test
	public void thirdPartyAccountRegistersOnceThenLogsIn() {
		// account is static, so it is set back to null in finally to keep later tests from seeing
		// it.
		UMShareAPI.account = "萤火虫";
		try {
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			LoginOrRegister_Activity hub = openHub(main.get());
			page(hub, FragmentLogin.class).findViewById(R.id.QQshare_img).performClick();
			// The first time, the account is unknown, so the app asks for a phone registration and
			// moves the pager to page 1.
			idleUntilToast("请先注册手机号");
			assertEquals(1, hub.viewPager.getCurrentItem());
			register(store, hub, "13712345678", "小红");
			Store.User user = user(store, "13712345678");
			// Registration is expected to bind the pending open id to the new phone user.
			assertEquals("qq_萤火虫", user.openId);

			// After logout, the same open account logs in directly and the hub finishes.
			MyApp.getInstance().logout();
			hub = openHub(main.get());
			page(hub, FragmentLogin.class).findViewById(R.id.QQshare_img).performClick();
			idleUntil(finishing(hub));
			assertEquals(Integer.valueOf(user.id), store.tokens.get(MyApp.getInstance().getUserTicket()));
		} finally {
			UMShareAPI.account = null;
		}
	}
}
