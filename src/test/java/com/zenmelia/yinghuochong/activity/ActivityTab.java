/*
 * Shared steps for the activity tab tests: opening the tab, finding its views and sub-tab lists,
 * waiting for rendered text, and choosing from popups and the date picker. Every lookup starts
 * from the static ActivityFragment.instance, so the helpers always reach the tab that was created
 * most recently. The waiting helpers pass idleUntil a condition on visible text, so a caller never
 * reads a list before the backend reply has been bound to it.
 */
package com.zenmelia.yinghuochong.activity;

import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.ui.DatePickerActivity;
import com.zenmelia.yinghuochong.ui.MainActivity;
import com.zenmelia.yinghuochong.ui.fragments.ActivityFragment;

/** Steps of the activity tab tests: open the tab, read its lists, pick from its popups and the date picker. */
class ActivityTab {

	/** MainActivity showing the activity tab. */
	static MainActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping activity_lin switches the main screen to the activity tab.
		main.findViewById(R.id.activity_lin).performClick();
		return main;
	}

	/** A view of the activity tab; the camp tab uses some of the same ids. */
	static View view(int id) {
		// Searching only inside the fragment's own view stops ids shared with the camp tab from
		// matching there.
		return ActivityFragment.instance.getView().findViewById(id);
	}

	/** The list of the "activities" or the "homework" sub-tab. */
	static ListView list(String tag) {
		// Each sub-tab is a child fragment found by its tag; a tag that was never added gives a
		// NullPointerException here.
		return (ListView) ActivityFragment.instance.getChildFragmentManager().findFragmentByTag(tag).getView()
				.findViewById(R.id.listView);
	}

	/** Waits until the view shows the text. */
	static void waitFor(final View view, final String text) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(view).contains(text);
			}
		});
	}

	/** The row of the list that shows the text. */
	static View row(ListView list, String text) {
		waitFor(list, text);
		// waitFor has already made sure the text is somewhere in the list; null comes back only if
		// no single child row shows it.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The titles of the activity rows, top to bottom. */
	static List<String> titles() {
		ListView list = list("activities");
		List<String> out = new ArrayList<String>();
		// Only rows that are laid out as children count, so the titles are the ones on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return out;
	}

	/** Waits until the activity rows show these titles in this order and no reload is under way. */
	static void waitForTitles(final List<String> expected) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Also waiting for the refresh to finish keeps stale rows from the previous load,
				// which may show the same order, from ending the wait too early.
				return titles().equals(expected) && !((SwipeRefreshLayout) view(R.id.swipeRefresh)).isRefreshing();
			}
		});
	}

	/** Taps the tab's button, then the row of its popup list that says the label. */
	static void pick(int button, String label) {
		view(button).performClick();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View found = content.findViewById(R.id.listview);
		// Popups use one of two list ids, and whichever one exists is taken.
		final ListView list = (ListView) (found != null ? found : content.findViewById(R.id.country_lvcountry));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The popup's options may arrive later, so the wait holds until the adapter has at
				// least one item.
				return list.getCount() > 0;
			}
		});
		for (int i = 0; i < list.getCount(); i++) {
			// Items are compared to the label with equals, so this only matches adapters whose
			// items are plain strings.
			if (label.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(label + " not in the popup");
	}

	/** Taps a day of a month shown next to the current one, where every day can be picked. */
	static void tapDay(DatePickerActivity picker, String day) {
		ViewGroup pager = (ViewGroup) picker.findViewById(R.id.viewPager);
		for (int p = 0; p < pager.getChildCount(); p++) {
			ViewGroup grid = (ViewGroup) pager.getChildAt(p).findViewById(R.id.gridView);
			// The page showing "今天" is the current month and is skipped; the first other page that
			// shows the day gets the tap.
			if (texts(grid).contains("今天")) {
				continue;
			}
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (day.equals(((TextView) grid.getChildAt(i).findViewById(R.id.date)).getText().toString())) {
					grid.getChildAt(i).performClick();
					return;
				}
			}
		}
		throw new AssertionError("day " + day + " not shown");
	}
}
