/*
 * Shared helpers for the details tests: they seed the backend store, build screens through
 * Robolectric controllers and wait for loading dialogs to close. Every screen built by start is
 * recorded in a static list. Each test must call closeAll afterwards to destroy those screens,
 * newest first.
 */
package com.zenmelia.yinghuochong.details;

import static com.zenmelia.yinghuochong.TestSupport.idleUntil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.renlavex.widget.MyProcessDialog;
import com.zenmelia.yinghuochong.ui.DetailsActivity;

import backend.Store;

/** Steps shared by the activity-details tests. */
class Details {

	/**
	 * Holds controllers in the order their screens were built. It is static, so it outlives a
	 * single test until closeAll clears it.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Adds records to the backend; the JSON may use single quotes. */
	static void load(Store store, String json) {
		// Every single quote becomes a double quote, so text values inside the JSON cannot hold an
		// apostrophe.
		store.load(json.replace('\'', '"'));
	}

	/** Opens an activity's details as the activity list does and waits until its four loads are in. */
	static DetailsActivity open(int activityid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("activityid", activityid);
		DetailsActivity details = start(DetailsActivity.class, intent);
		waitForLoads();
		return details;
	}

	/** Builds the screen that an activity asked to start. */
	static <T extends Activity> T start(Class<T> type, Intent started) {
		// setup runs the activity through create, start and resume, so the screen is already
		// showing and loading when it is returned.
		ActivityController<T> controller = Robolectric.buildActivity(type, started).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Closes the screens a test opened, so none stays subscribed to the app's events. */
	static void closeAll() {
		// Walks backwards so the newest screen is torn down first.
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
		opened.clear();
	}

	/** Waits until no loading dialog is showing. */
	static void waitForLoads() {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A shown dialog that is not a MyProcessDialog does not block the wait; only a
				// loading dialog still showing does.
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof MyProcessDialog && d.isShowing()) {
						return false;
					}
				}
				return true;
			}
		});
	}
}
