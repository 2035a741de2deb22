/*
 * Robolectric tests of signing up for an activity from its details screen. They cover the form's
 * extra fields, the price total, the SMS-code countdown, the order of the validation messages, a
 * wrong code, and filling the code from an incoming SMS. Each case seeds activities 21 and 22 and
 * logs in a new user with PHONE, so the store can return that phone's code and registrations.
 * Main-looper time is advanced by hand to step the countdown and the SMS delay.
 */
package com.zenmelia.yinghuochong.details;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.idleUntilToast;
import static com.zenmelia.yinghuochong.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.ui.DetailsActivity;
import com.zenmelia.yinghuochong.ui.SignUpInfoActivity;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	/**
	 * Phone of the logged-in user; codes are sent to it and store.code reads them back.
	 */
	private static final String PHONE = "13900000003";

	private Store store;
	private DetailsActivity details;

	@Before
	public void activities() {
		store = backend();
		// param selects the extra fields: '1,3' gives two fields (ID number and age), and
		// '1,2,3,4' gives four.
		Details.load(store, "{'activities': [{'id': 21, 'userid': 1, 'typeid': 2, 'title': '潮白河骑行', 'startInDays': 5, 'days': 1,"
				+ " 'address': '北京市顺义区', 'money': 99, 'param': '1,3', 'headpic': 'seed/t21.png'},"
				+ " {'id': 22, 'userid': 1, 'typeid': 2, 'title': '免费徒步', 'startInDays': 5, 'days': 1, 'param': '1,2,3,4'}]}");
		// Adds a user with this phone and logs in with the new id.
		login(store, store.addUser(PHONE, "123456", "小红").id);
	}

	@After
	public void close() {
		Details.closeAll();
	}

	@Test
	public void signsUpForAnActivity() {
		final SignUpInfoActivity form = openForm(21);
		assertEquals("潮白河骑行", text(form, R.id.title));
		assertEquals(2, ((ViewGroup) form.findViewById(R.id.container)).getChildCount());
		// One person at 99.
		assertEquals("合计99元", text(form, R.id.sum_money));
		// Two increments and one decrement take the count from 1 to 3 to 2, so the total is 2 × 99
		// = 198.
		form.findViewById(R.id.jia).performClick();
		form.findViewById(R.id.jia).performClick();
		form.findViewById(R.id.jian).performClick();
		assertEquals("2", text(form, R.id.num_peop));
		assertEquals("合计198元", text(form, R.id.sum_money));

		set(form, R.id.phone, PHONE);
		form.findViewById(R.id.get_yanzhengma).performClick();
		// The countdown starts at 60 seconds and disables the button meanwhile.
		assertEquals("60秒后重新获取", text(form, R.id.get_yanzhengma));
		assertFalse(form.findViewById(R.id.get_yanzhengma).isEnabled());
		// Waits until the backend has stored a code for PHONE.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return store.code(PHONE) != null;
			}
		});
		// Each second of looper time lowers the count by one. After 60 → 59, the loop's 59 more
		// seconds reach zero, which restores the label and the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后重新获取", text(form, R.id.get_yanzhengma));
		for (int i = 0; i < 59; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals("获取验证码", text(form, R.id.get_yanzhengma));
		assertTrue(form.findViewById(R.id.get_yanzhengma).isEnabled());

		set(form, R.id.name, "李小红");
		set(form, R.id.yanzhengma, store.code(PHONE));
		// For '1,3', field 0 is the ID number and field 1 the age.
		field(form, 0, "110101199001011234");
		field(form, 1, "30");
		form.findViewById(R.id.register).performClick();
		idleUntilToast("报名成功");
		assertTrue(form.isFinishing());
		Store.Registration reg = store.registrations.get(store.registrations.size() - 1);
		assertEquals("李小红", reg.name);
		// people is the count from num_peop, 2; the age is stored as the typed string.
		assertEquals(2, reg.people);
		assertEquals("30", reg.age);
		// This is the first registration row for activity 21, so the refreshed details screen
		// shows 1人.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "1人".equals(text(details, R.id.goTogethorTipTxt));
			}
		});
	}

	@Test
	public void checksTheFormInOrder() {
		SignUpInfoActivity form = openForm(22);
		// '1,2,3,4' gives four fields in the order ID number, gender, age, address.
		assertEquals(4, ((ViewGroup) form.findViewById(R.id.container)).getChildCount());
		set(form, R.id.phone, "123");
		form.findViewById(R.id.get_yanzhengma).performClick();
		// The code button checks the phone before sending anything.
		assertEquals("手机号有误", ShadowToast.getTextOfLatestToast());

		set(form, R.id.num_peop, "");
		// Each step fixes the last error and expects the next message, which pins the order: name,
		// phone, count, code, ID, gender, age, age range, address.
		submit(form, "请输入姓名");
		set(form, R.id.name, "李小红");
		submit(form, "手机号错误");
		set(form, R.id.phone, PHONE);
		submit(form, "请选择人数");
		set(form, R.id.num_peop, "1");
		submit(form, "请输入验证码");
		set(form, R.id.yanzhengma, "000000");
		submit(form, "请输入正确的身份证号");
		field(form, 0, "110101199001011234");
		field(form, 1, "男人");
		submit(form, "请输入正确的性别");
		field(form, 1, "女");
		submit(form, "请填写年龄");
		field(form, 2, "150");
		// 150 is outside the 0 to 120 range.
		submit(form, "年龄须在0 ~ 120 之间");
		field(form, 2, "30");
		submit(form, "请填写地址");
		field(form, 3, "北京市海淀区");

		// A wrong SMS code is refused by checkCode and nothing is saved.
		int registrations = store.registrations.size();
		form.findViewById(R.id.get_yanzhengma).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return store.code(PHONE) != null;
			}
		});
		set(form, R.id.yanzhengma, "000000".equals(store.code(PHONE)) ? "111111" : "000000");
		form.findViewById(R.id.register).performClick();
		idleUntilToast("验证码不正确");
		assertFalse(form.isFinishing());
		assertEquals(registrations, store.registrations.size());
	}

	@Test
	public void readsTheCodeFromAnSms() {
		// The provider answers any query with one row whose third value is the message text.
		ShadowContentResolver.registerProviderInternal("sms", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(columns);
				cursor.addRow(new Object[] { "10690000", null, "您的验证码是 483920，5分钟内有效" });
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		SignUpInfoActivity form = openForm(21);

		// The code is filled a second after the SMS arrives, and the screen does not freeze meanwhile.
		form.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		// Real time is measured around one second of looper time. The fill must come from a
		// delayed looper task, not from sleeping on the main thread.
		long before = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(System.currentTimeMillis() - before < 1000);
		assertEquals("483920", text(form, R.id.yanzhengma));
	}

	private SignUpInfoActivity openForm(int activityid) {
		details = Details.open(activityid);
		// Both seeded activities start in five days, so the button still offers signing up.
		assertEquals("我要报名", text(details, R.id.signUpTxt));
		details.findViewById(R.id.signUpTxt).performClick();
		return Details.start(SignUpInfoActivity.class, shadowOf(details).getNextStartedActivity());
	}

	private static void submit(SignUpInfoActivity form, String toast) {
		form.findViewById(R.id.register).performClick();
		// The checks finish inside the click, so the latest toast can be read at once.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void field(SignUpInfoActivity form, int index, String value) {
		// Extra fields are rows of container, and each row has its own edit view.
		ViewGroup container = (ViewGroup) form.findViewById(R.id.container);
		((TextView) container.getChildAt(index).findViewById(R.id.edit)).setText(value);
	}

	private static void set(Activity screen, int id, String value) {
		((TextView) screen.findViewById(id)).setText(value);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
