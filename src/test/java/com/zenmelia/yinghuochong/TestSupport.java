/*
 * Shared test helpers. backend hands out the Store of a freshly reset BackendServer. login writes
 * a store user's phone, password and a new ticket from store.login into MyApp. idleUntil polls
 * RemoteDataHandler's private static executor and Robolectric's main looper together until both
 * are quiet and a condition holds. idleUntilToast builds on idleUntil, and texts walks a view
 * tree.
 */
package com.zenmelia.yinghuochong;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlavex.handler.RemoteDataHandler;
import com.zenmelia.yinghuochong.common.MyApp;

import backend.BackendServer;
import backend.Store;

/** Shared steps of the screen tests: the backend stand-in, a login, and waiting for callbacks. */
public class TestSupport {

	/** Starts the backend stand-in (once per JVM) with the seed data only. */
	public static Store backend() {
		BackendServer.start();
		// Resetting after start gives every caller only the seed data, so users added by an
		// earlier test are gone.
		BackendServer.reset();
		return BackendServer.store();
	}

	/** Logs the given user of the backend in, as a login screen would. */
	public static void login(Store store, int userid) {
		// With duplicate ids the last match wins. An id that is not in the store leaves user null,
		// and the next line then throws NullPointerException.
		Store.User user = null;
		for (Store.User u : store.users) {
			if (u.id == userid) {
				user = u;
			}
		}
		MyApp.getInstance().setUserLogin(user.phone, user.password, store.login(userid), String.valueOf(userid));
	}

	/**
	 * Runs the main looper until no call is in flight and the condition holds (network callbacks
	 * arrive there), at most 20 s. Waiting for every call keeps a slower reply to an earlier call
	 * from changing the screen after the check.
	 */
	public static void idleUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		// Reads RemoteDataHandler's private field "executor" by reflection, so renaming that field
		// breaks every test that waits with idleUntil.
		ThreadPoolExecutor calls = ReflectionHelpers.getStaticField(RemoteDataHandler.class, "executor");
		try {
			while (true) {
				// Quiet is checked before and after idling because a callback run by idle may
				// start a new call. The second check catches work queued during this round.
				boolean quiet = quiet(calls);
				shadowOf(Looper.getMainLooper()).idle();
				if (quiet && quiet(calls) && condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not met in time");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Passed on as it is, so that the timeout is not wrapped by the RuntimeException catch
			// below.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean quiet(ThreadPoolExecutor calls) {
		// Both the running count and the queue must be zero; either alone can miss a call that is
		// waiting or already running.
		return calls.getActiveCount() == 0 && calls.getQueue().isEmpty();
	}

	/** Waits until the latest toast says the given text. */
	public static void idleUntilToast(final String text) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The texts of every shown TextView under the view. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Unlike Start.onScreen, only visibility is checked, so views scrolled out of the window
		// are still collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
