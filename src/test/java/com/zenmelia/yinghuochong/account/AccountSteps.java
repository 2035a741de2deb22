package com.zenmelia.yinghuochong.account;

import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.idleUntilToast;
import static com.zenmelia.yinghuochong.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.ui.LoginOrRegister_Activity;
import com.zenmelia.yinghuochong.ui.MainActivity;
import com.zenmelia.yinghuochong.ui.UserRegistActivity;
import com.zenmelia.yinghuochong.ui.fragments.FragmentRegister;

import backend.Store;

/** Steps the account tests share: the login hub from the "my" tab, phone registration, waits. */
class AccountSteps {

	/** Taps the "my" tab while logged out and confirms the login dialog; returns the hub it opens. */
	static LoginOrRegister_Activity openHub(MainActivity main) {
		// While logged out, the "my" tab is expected to show a dialog, and its call_phone button
		// confirms.
		main.findViewById(R.id.my_lin).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.call_phone).performClick();
		// The hub is built from the intent MainActivity issued, so any extras on it reach the hub.
		return Robolectric.buildActivity(LoginOrRegister_Activity.class, started(main)).setup().get();
	}

	/** The view of the hub's page of the given type. */
	static View page(LoginOrRegister_Activity hub, Class<? extends Fragment> type) {
		// Returns the first attached fragment of that type, or null if there is none; callers then
		// fail on findViewById.
		for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		return null;
	}

	/** Runs steps 1–3 of phone registration from the hub's register page; returns the last screen. */
	static UserRegistActivity register(Store store, LoginOrRegister_Activity hub, String phone, String name) {
		View reg = page(hub, FragmentRegister.class);
		text(reg, R.id.name_edt, phone);
		reg.findViewById(R.id.get_pwd).performClick();
		// The code request must finish, shown by its toast, before store.code holds a code for
		// this phone.
		idleUntilToast("获取验证码成功！");
		text(reg, R.id.try_edt, store.code(phone));
		reg.findViewById(R.id.register_btn).performClick();
		// register_btn is expected to start UserRegistActivity and to switch the hub's pager back
		// to page 0.
		Intent intent = started(hub);
		assertEquals(0, hub.viewPager.getCurrentItem());
		UserRegistActivity details = Robolectric.buildActivity(UserRegistActivity.class, intent).setup().get();
		text(details, R.id.accountNameTxt, name);
		text(details, R.id.emailTxt, "me@mail.example");
		text(details, R.id.passWordTxt, "secret1");
		text(details, R.id.confirmPassWordTxt, "secret1");
		details.findViewById(R.id.submitBtn).performClick();
		// The details screen finishing marks step 3 as done.
		idleUntil(finishing(details));
		return details;
	}

	/** Waits for the next activity the given one starts. */
	static Intent started(final Activity from) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent queued, so the get below takes exactly the one seen here.
				// A later call on the same activity then waits for a new start.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	/** Waits until the screen's tip box (reg_tishikuang) shows the text. */
	static void tip(final Activity activity, final String text) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				TextView tip = (TextView) activity.findViewById(R.id.reg_tishikuang);
				// The tip must be both visible and match the text exactly.
				return tip.getVisibility() == View.VISIBLE && text.equals(tip.getText().toString());
			}
		});
	}

	/** The text of the latest icon toast (MyToast). */
	static boolean iconToast(String text) {
		// The toast's text is searched among the TextViews in its custom view rather than read
		// with getTextOfLatestToast.
		return texts(ShadowToast.getLatestToast().getView()).contains(text);
	}

	static void text(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void text(View view, int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	/**
	 * On a screen of the type (its code field etxtRegValidate), a new SMS fills the code without
	 * stalling the main thread; a second screen that closed left no observer, and this one drops its
	 * own once the code is in; no cursor the screen manages was closed by hand.
	 */
	static void smsFillsTheCodeField(Class<? extends Activity> type) {
		// This screen stays alive, while the second one built next is destroyed at once to check
		// that it unregisters its observer.
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
		Robolectric.buildActivity(type).setup().destroy();
		Uri sms = Uri.parse("content://sms");
		assertEquals(1, shadowOf(screen.get().getContentResolver()).getContentObservers(sms).size());
		// The main thread must spend under 1000 ms on the change, so reading the inbox cannot
		// block it for long.
		assertTrue(sms("您的验证码是4321，请勿泄露") < 1000);
		// idleFor moves the looper clock ahead one second, so delayed posts also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("4321", ((TextView) screen.get().findViewById(R.id.etxtRegValidate)).getText().toString());
		// Once the code is filled in, the screen is expected to remove its own observer.
		assertTrue(shadowOf(screen.get().getContentResolver()).getContentObservers(sms).isEmpty());
		assertFalse(shadowOf(screen.get()).getManagedCursors().stream().anyMatch(Cursor::isClosed));
	}

	/** An SMS with the body lands in the inbox; returns the milliseconds the main thread spent on the change. */
	static long sms(String body) {
		// Static, because Robolectric creates the provider instance itself and query reads the
		// body from here.
		Inbox.body = body;
		Robolectric.setupContentProvider(Inbox.class, "sms");
		shadowOf(Looper.getMainLooper()).idle();
		long start = System.currentTimeMillis();
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		shadowOf(Looper.getMainLooper()).idle();
		return System.currentTimeMillis() - start;
	}

	/** The SMS inbox: one message from a short number. */
	public static class Inbox extends ContentProvider {
		static String body;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Builds a fresh in-memory database on each query, holding one row whose body is the
			// current Inbox.body. The caller's projection, selection and order are applied to it.
			SQLiteDatabase db = SQLiteDatabase.create(null);
			db.execSQL("create table sms (address text, person text, body text, date integer)");
			// The body is bound as a parameter, so quotes in it cannot break the SQL.
			db.execSQL("insert into sms values ('10690000', null, ?, 1)", new Object[] { body });
			return db.query("sms", projection, selection, args, null, null, order);
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Returns the first user with that phone, or null.
	 */
	static Store.User user(Store store, String phone) {
		for (Store.User u : store.users) {
			if (phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}
}
