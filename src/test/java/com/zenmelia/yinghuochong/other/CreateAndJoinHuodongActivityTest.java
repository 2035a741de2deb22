/*
 * Tests CreateAndJoinHuodongActivity, which shows the logged-in user's created activities, or
 * after tapping joinTxt the joined ones, filtered by the title typed into searchTxt. The second
 * test takes a tab's view down and back and recreates the screen, checking that no row is shown
 * twice and no extra text watcher is added to the search box.
 */
package com.zenmelia.yinghuochong.other;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.login;
import static com.zenmelia.yinghuochong.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.ui.CreateAndJoinHuodongActivity;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class CreateAndJoinHuodongActivityTest {

	@Test
	public void listsCreatedAndJoinedActivitiesOfTheLoggedInUserAndFiltersByTitle() {
		Store store = backend();
		// Adds activity 4, owned by user 2, and a registration of user 2 on activity 2, so each
		// list holds both seeded and new data.
		store.load("{\"activities\":[{\"id\":4,\"userid\":2,\"typeid\":1,\"areaid\":\"294\",\"title\":\"怀柔骑行\",\"startInDays\":3}],"
				+ "\"registrations\":[{\"activityid\":2,\"userid\":2,\"name\":\"小明\",\"phone\":\"13800000002\",\"people\":1}]}");
		login(store, 2);
		final CreateAndJoinHuodongActivity screen = Robolectric.buildActivity(CreateAndJoinHuodongActivity.class).setup().get();
		waitForRows(screen, "香山徒步", "怀柔骑行");
		// The created list must not show an activity the user only joined.
		assertFalse(rows(screen).contains("周末亲子露营"));

		((EditText) screen.findViewById(R.id.searchTxt)).setText("骑行");
		waitForRows(screen, "怀柔骑行");
		assertFalse(rows(screen).contains("香山徒步"));

		screen.findViewById(R.id.joinTxt).performClick();
		waitForRows(screen, "周末亲子露营", "城市夜跑");
		assertFalse(rows(screen).contains("怀柔骑行"));
		((EditText) screen.findViewById(R.id.searchTxt)).setText("夜跑");
		// Only that title is awaited to vanish, as the filter applies asynchronously.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !rows(screen).contains("周末亲子露营");
			}
		});
	}

	@Test
	public void rebuiltListsShowEachActivityOnce() {
		login(backend(), 2);
		ActivityController<CreateAndJoinHuodongActivity> controller = Robolectric.buildActivity(CreateAndJoinHuodongActivity.class).setup();
		rebuildView(controller.get(), "created", "香山徒步");
		controller.recreate();
		waitForRows(controller.get(), "香山徒步");

		controller.get().findViewById(R.id.joinTxt).performClick();
		rebuildView(controller.get(), "join", "周末亲子露营");
		controller.recreate();
		// After the second recreate the screen is expected to show "香山徒步" again.
		waitForRows(controller.get(), "香山徒步");
	}

	/** Takes the tab's view down and back, as a return from the back stack does. */
	private static void rebuildView(CreateAndJoinHuodongActivity screen, String tag, String title) {
		waitForRows(screen, title);
		EditText search = (EditText) screen.findViewById(R.id.searchTxt);
		// The watcher count before rebuilding is kept to show that rebuilding adds none.
		int watchers = shadowOf(search).getWatchers().size();
		FragmentManager fm = screen.getSupportFragmentManager();
		Fragment tab = fm.findFragmentByTag(tag);
		// commitNow runs each transaction at once, so the view really is destroyed and rebuilt
		// before the next check.
		fm.beginTransaction().detach(tab).commitNow();
		fm.beginTransaction().attach(tab).commitNow();
		waitForRows(screen, title);
		// Exactly one copy: a rebuilt view must not add its rows to the old ones.
		assertEquals(1, Collections.frequency(rows(screen), title));
		assertEquals(watchers, shadowOf(search).getWatchers().size());
	}

	private static void waitForRows(final CreateAndJoinHuodongActivity screen, final String... titles) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<String> shown = rows(screen);
				for (String title : titles) {
					if (!shown.contains(title)) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private static List<String> rows(CreateAndJoinHuodongActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.createdListView);
		// Reads the texts of the whole list view, covering every row it holds.
		return texts(list);
	}
}
