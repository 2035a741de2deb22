/*
 * Drives phone-number registration end to end under Robolectric against the test backend, covering
 * the hub's register page, the details screen, the separate SMS registration screen and the
 * four-slot code widget. Each test acts through the AccountSteps helpers and then reads the
 * store's users, codes and tokens to confirm what reached the server. Replies come back off the
 * main thread, so assertions that depend on them wait with idleUntil or idleUntilToast, while
 * checks made before any request can be read from the latest toast at once. The store field is the
 * only shared state, and it is set when JUnit builds the instance for each test method.
 */
package com.zenmelia.yinghuochong.account;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.idleUntilToast;
import static com.zenmelia.yinghuochong.account.AccountSteps.iconToast;
import static com.zenmelia.yinghuochong.account.AccountSteps.openHub;
import static com.zenmelia.yinghuochong.account.AccountSteps.page;
import static com.zenmelia.yinghuochong.account.AccountSteps.register;
import static com.zenmelia.yinghuochong.account.AccountSteps.sms;
import static com.zenmelia.yinghuochong.account.AccountSteps.smsFillsTheCodeField;
import static com.zenmelia.yinghuochong.account.AccountSteps.started;
import static com.zenmelia.yinghuochong.account.AccountSteps.text;
import static com.zenmelia.yinghuochong.account.AccountSteps.tip;
import static com.zenmelia.yinghuochong.account.AccountSteps.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renlavex.user.RegActivity;
import com.renlavex.widget.KurtEditText;
import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.ui.LoginOrRegister_Activity;
import com.zenmelia.yinghuochong.ui.MainActivity;
import com.zenmelia.yinghuochong.ui.UserRegistActivity;
import com.zenmelia.yinghuochong.ui.fragments.FragmentRegister;

import backend.Store;

/** Jobs 30 and 32: register with a phone number, and the SMS registration screen with its code field. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * JUnit creates a new instance for every test method, so backend() runs once per test and
	 * addUser calls in one test do not carry over to the next.
	 */
	private Store store = backend();

	@Test
	public void registerInThreeSteps() {
		// setup() runs create, start and resume, so the main screen is live before openHub taps
		// through to the hub.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginOrRegister_Activity hub = openHub(main);
		hub.findViewById(R.id.register_txt).performClick();
		// The register link moves the hub's pager to index 1, where the register page sits.
		assertEquals(1, hub.viewPager.getCurrentItem());
		UserRegistActivity last = register(store, hub, "13712345678", "小红");
		Store.User user = user(store, "13712345678");
		assertEquals("小红", user.name);
		// The session must hold the new user's id as text, and its ticket must map back to that
		// same id in store.tokens, so the app kept the token the server issued for this account.
		assertEquals(String.valueOf(user.id), MyApp.getInstance().getUserid());
		assertEquals(Integer.valueOf(user.id), store.tokens.get(MyApp.getInstance().getUserTicket()));
		assertTrue(hub.isFinishing());
		assertTrue(last.isFinishing());
	}

	@Test
	public void registerMistakes() {
		store.addUser("13912345678", "secret1", "萤火虫小明");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginOrRegister_Activity hub = openHub(main);
		hub.findViewById(R.id.register_txt).performClick();
		View reg = page(hub, FragmentRegister.class);
		TextView getCode = (TextView) reg.findViewById(R.id.get_pwd);
		// Five digits fail the local phone check before any request is sent, so the toast is
		// already set and can be read without idling.
		text(reg, R.id.name_edt, "12345");
		getCode.performClick();
		assertEquals("手机号有误！", ShadowToast.getTextOfLatestToast());
		text(reg, R.id.name_edt, "13912345678");
		getCode.performClick();
		// The countdown starts and disables the button on the click itself, before the server
		// answers, and the already-registered toast only arrives later.
		assertEquals("60秒后重新发送", getCode.getText().toString());
		assertFalse(getCode.isEnabled());
		idleUntilToast("该手机号已注册");

		text(reg, R.id.name_edt, "13712345678");
		// performClick calls the listener even on a disabled view, so the handler's own empty-code
		// check still runs and produces its toast.
		assertFalse(reg.findViewById(R.id.register_btn).isEnabled());
		reg.findViewById(R.id.register_btn).performClick();
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		text(reg, R.id.try_edt, "000000");
		reg.findViewById(R.id.register_btn).performClick();
		idleUntilToast("验证码不正确");

		// The details screen is built directly from an intent carrying the phone and code extras,
		// so its password checks can be tested without going through the SMS step.
		Intent intent = new Intent(main, UserRegistActivity.class).putExtra("telphone", "13712345678").putExtra("telcode", "123456");
		UserRegistActivity details = Robolectric.buildActivity(UserRegistActivity.class, intent).setup().get();
		text(details, R.id.accountNameTxt, "小红");
		text(details, R.id.emailTxt, "me@mail.example");
		text(details, R.id.passWordTxt, "secret1");
		// "secret1" and "secret12" differ in length (7 against 8), and "secret2" then matches the
		// length but not the content, which shows that the length message is checked before the
		// content comparison.
		text(details, R.id.confirmPassWordTxt, "secret12");
		details.findViewById(R.id.submitBtn).performClick();
		assertEquals("两次输入密码长度不一致", ShadowToast.getTextOfLatestToast());
		text(details, R.id.confirmPassWordTxt, "secret2");
		details.findViewById(R.id.submitBtn).performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		// Neither failure may start another screen or close this one.
		assertNull(shadowOf(details).getNextStartedActivity());
		assertFalse(details.isFinishing());
	}

	@Test
	public void codeFromTheInboxAndACountdownForEachRequest() {
		store.addUser("13912345678", "secret1", "萤火虫小明");
		// The controller is kept so that the screen's managed cursors can be inspected at the end.
		ActivityController<LoginOrRegister_Activity> controller = Robolectric.buildActivity(LoginOrRegister_Activity.class).setup();
		View reg = page(controller.get(), FragmentRegister.class);
		TextView getCode = (TextView) reg.findViewById(R.id.get_pwd);
		text(reg, R.id.name_edt, "13712345678");
		getCode.performClick();
		idleUntilToast("获取验证码成功！");
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// After a successful reply and one more simulated second, the button is enabled again.
		assertTrue(getCode.isEnabled());
		// A second request counts down from the start again, whatever the first one did.
		text(reg, R.id.name_edt, "13912345678");
		getCode.performClick();
		idleUntilToast("该手机号已注册");
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// The count restarts at 60, and one second of idling leaves 59, so the second request did
		// not go on from where the first countdown stood.
		assertEquals("59秒后重新发送", getCode.getText().toString());
		assertFalse(getCode.isEnabled());

		// The code of a new text fills the field without stalling the screen.
		assertTrue(sms("【萤火虫】您的验证码是654321，5分钟内有效") < 1000);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		// One simulated second after the message arrives, its six digits are in the code field.
		assertEquals("654321", ((TextView) reg.findViewById(R.id.try_edt)).getText().toString());
		// A cursor left to the screen to manage must stay open: the screen reopens it when it comes
		// back, and a closed one makes it crash.
		for (Cursor managed : shadowOf(controller.get()).getManagedCursors()) {
			assertFalse(managed.isClosed());
		}
	}

	@Test
	public void smsRegistrationScreen() {
		store.addUser("13912345678", "secret1", "萤火虫小明");
		final RegActivity screen = Robolectric.buildActivity(RegActivity.class).setup().get();
		View getCode = screen.findViewById(R.id.btnValidate);
		// Seven digits are rejected with an icon toast, while eleven digits that begin with 12 get
		// past that check and are rejected with an inline tip instead.
		text(screen, R.id.etxtMobile, "1391234");
		getCode.performClick();
		assertTrue(iconToast("请输入正确的手机号码"));
		text(screen, R.id.etxtMobile, "12345678901");
		getCode.performClick();
		tip(screen, "手机号码有误");
		text(screen, R.id.etxtMobile, "13912345678");
		getCode.performClick();
		tip(screen, "此号码已注册");
		text(screen, R.id.etxtMobile, "13712345678");
		getCode.performClick();
		tip(screen, "已将验证码发送至手机");

		final View next = screen.findViewById(R.id.btnLogin);
		// The "x" prefix makes a code that cannot equal the stored one.
		text(screen, R.id.etxtRegValidate, "x" + store.code("13712345678"));
		next.performClick();
		tip(screen, "验证码不正确");
		text(screen, R.id.etxtRegValidate, store.code("13712345678"));
		next.performClick();
		// The wait ends once the next button is visible again; by then the tip box must be gone
		// and the details screen must have been started with the number and the verified code.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return next.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, screen.findViewById(R.id.reg_tishikuang).getVisibility());
		Intent details = started(screen);
		assertEquals(UserRegistActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("13712345678", details.getStringExtra("telphone"));
		assertEquals(store.code("13712345678"), details.getStringExtra("telcode"));
	}

	@Test
	public void smsCodeFillsTheRegistrationCodeField() {
		smsFillsTheCodeField(RegActivity.class);
	}

	@Test
	public void codeFieldTakesAPastedCode() {
		// A one-element array lets the anonymous listener store a value the test can read, because
		// captured locals must be final.
		final String[] code = new String[1];
		KurtEditText field = new KurtEditText(RuntimeEnvironment.getApplication(), null);
		field.setKurtListener(new KurtEditText.KurtListener() {
			public void keyword(String key) {
				code[0] = key;
			}
		});
		EditText input = (EditText) field.findViewById(R.id.et);
		input.setText("1");
		// The callback gets "1234": the first "1" and the first three pasted characters fill the
		// four slots, and the trailing "5" is dropped.
		input.setText("2345");
		assertEquals("1234", code[0]);
		// A delete key-up clears the last slot, which hides its image iv4.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals(View.INVISIBLE, field.findViewById(R.id.iv4).getVisibility());
	}
}
