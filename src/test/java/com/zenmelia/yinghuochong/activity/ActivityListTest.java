/*
 * Exercises the main screen's activity tab: listing, sorting and filtering activities, the
 * date-range picker, search, the banner, recovery after the backend was down at startup, and reuse
 * of rows. Each test starts the backend with backend(), opens the tab through the ActivityTab
 * helpers, and waits on the main looper until rows or counts show the expected result before it
 * asserts. Store.load adds activities partway through a test so that a filter has something to
 * match, and BackendServer.stop and start simulate the server being unreachable. Filters are
 * applied by tapping a tab button and choosing a row in the popup it opens.
 */
package com.zenmelia.yinghuochong.activity;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.login;
import static com.zenmelia.yinghuochong.activity.ActivityTab.list;
import static com.zenmelia.yinghuochong.activity.ActivityTab.open;
import static com.zenmelia.yinghuochong.activity.ActivityTab.pick;
import static com.zenmelia.yinghuochong.activity.ActivityTab.tapDay;
import static com.zenmelia.yinghuochong.activity.ActivityTab.view;
import static com.zenmelia.yinghuochong.activity.ActivityTab.waitFor;
import static com.zenmelia.yinghuochong.activity.ActivityTab.waitForTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.ui.BrowseActivity;
import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.modle.ActivitiesListInfo;
import com.zenmelia.yinghuochong.ui.DatePickerActivity;
import com.zenmelia.yinghuochong.ui.DetailsActivity;
import com.zenmelia.yinghuochong.ui.LoginOrRegister_Activity;
import com.zenmelia.yinghuochong.ui.MainActivity;
import com.zenmelia.yinghuochong.ui.SearchActivity;
import com.zenmelia.yinghuochong.ui.UserActivity;
import com.zenmelia.yinghuochong.ui.fragments.ActivityFragment;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {

	@Test
	public void browsesAndFiltersActivities() throws Exception {
		Store store = backend();
		MainActivity main = open();
		waitForTitles(Arrays.asList("香山徒步", "城市夜跑", "周末亲子露营"));
		// The counter agrees with the three seeded activities listed in default order.
		assertEquals("3", ((TextView) view(R.id.activities_num)).getText().toString());

		// Clicking row 0 must start the details screen with that row's activity id, 3.
		list("activities").performItemClick(null, 0, 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(3, details.getIntExtra("activityid", 0));

		pick(R.id.tab_zuire, "最热");
		// "最热" reorders the same three activities, and the area pick then narrows them to one.
		waitForTitles(Arrays.asList("城市夜跑", "周末亲子露营", "香山徒步"));
		pick(R.id.area, "上海");
		waitForTitles(Arrays.asList("城市夜跑"));

		// A range of days in a month next to this one; one activity lies inside it, one after it.
		view(R.id.tab_time).performClick();
		// Robolectric does not run the round trip of a result, so the test builds the picker from
		// the captured request, picks days, and hands the picker's result back to main through
		// receiveResult.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1, request.intent.getIntExtra("from_where", 0));
		DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, request.intent).setup().get();
		tapDay(picker, "10");
		tapDay(picker, "20");
		picker.findViewById(R.id.ok).performClick();
		Intent range = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, range);
		String from = range.getStringExtra(DatePickerActivity.START_TIME);
		// The "start" extra must equal the START_TIME string parsed in yyyy-M-d form, which is the
		// start of that day in local time.
		assertEquals(new SimpleDateFormat("yyyy-M-d").parse(from).getTime(), range.getLongExtra("start", 0));
		assertEquals(monthDay(from) + "-" + monthDay(range.getStringExtra(DatePickerActivity.END_TIME)),
				((TextView) view(R.id.tab_tv_1)).getText().toString());
		// day is one day (86400000 ms) after the range start, inside the 10th–20th range; the
		// second activity begins 60 days later and lies outside it. 3600000 ms is one hour.
		long day = new SimpleDateFormat("yyyy-M-d").parse(from).getTime() + 86400000L;
		store.load("{\"activities\":[{\"userid\":1,\"typeid\":4,\"areaid\":\"295\",\"title\":\"书店夜读\",\"start\":" + day
				+ ",\"end\":" + (day + 3600000L) + "},{\"userid\":1,\"typeid\":4,\"areaid\":\"295\",\"title\":\"书展\",\"start\":"
				+ (day + 60 * 86400000L) + ",\"end\":" + (day + 61 * 86400000L) + "}]}");
		// The area and range filters are still in force, so picking this type leaves only the
		// activity inside the range.
		pick(R.id.tab_type, "文化");
		waitForTitles(Arrays.asList("书店夜读"));
		assertEquals("1", ((TextView) view(R.id.activities_num)).getText().toString());

		pick(R.id.tab_type, "公益");
		// A type with no match shows the empty-state text in the list's parent, not as a row.
		waitFor((View) list("activities").getParent(), "暂无数据，点击刷新");

		view(R.id.search_ll).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		view(R.id.userCenter).performClick();
		// Logged out, the user centre opens the login hub; after login(store, 1) the same button
		// opens UserActivity.
		assertEquals(LoginOrRegister_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		login(store, 1);
		view(R.id.userCenter).performClick();
		assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theTabRecoversFromAFailedStart() {
		backend();
		// The server is stopped before the screen opens, so every first request fails.
		BackendServer.stop();
		open();
		// The categories have not come: the filter has nothing to offer yet.
		view(R.id.tab_type).performClick();
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) view(R.id.swipeRefresh);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !swipe.isRefreshing();
			}
		});

		BackendServer.start();
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		waitForTitles(Arrays.asList("香山徒步", "城市夜跑", "周末亲子露营"));
	}

	@Test
	public void aRecreatedScreenKeepsOneOfEachList() {
		backend();
		// recreate destroys and rebuilds the screen, so child fragments restored from saved state
		// could sit next to newly added ones.
		Robolectric.buildActivity(MainActivity.class).setup().recreate();
		shadowOf(Looper.getMainLooper()).idle();
		int lists = 0;
		for (Fragment f : ActivityFragment.instance.getChildFragmentManager().getFragments()) {
			// Null entries are skipped; exactly two lists (activities and homework) must remain.
			lists += f != null ? 1 : 0;
		}
		assertEquals(2, lists);
		int receivers = 0;
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
			// Matching on the class-name prefix also counts inner and anonymous receiver classes
			// of ActivityFragment, so only one connectivity receiver may remain after the rebuild.
			receivers += r.getClass().getName().startsWith(ActivityFragment.class.getName()) ? 1 : 0;
		}
		assertEquals(1, receivers);
	}

	@Test
	public void searchesActivitiesByTitle() {
		backend();
		MainActivity main = open();
		view(R.id.search_ll).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		final ListView results = (ListView) search.findViewById(R.id.search_listview);
		((EditText) search.findViewById(R.id.search_et)).setText("夜跑");
		search.findViewById(R.id.search).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Searching "夜跑" must narrow the results to a single row, and clicking it opens
				// activity id 2.
				return results.getCount() == 1;
			}
		});
		results.performItemClick(null, 0, 0);
		assertEquals(2, shadowOf(search).getNextStartedActivity().getIntExtra("activityid", 0));
	}

	@Test
	public void bannerOpensActivityOrPage() {
		backend();
		MainActivity main = open();
		final ViewPager banner = (ViewPager) view(R.id.viewPager);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The test waits until the banner has four child pages, then clicks each one; at
				// least one must open details for activity 1 and at least one a browse page with
				// the given URL.
				return banner.getChildCount() == 4;
			}
		});
		boolean details = false;
		boolean page = false;
		for (int i = 0; i < banner.getChildCount(); i++) {
			banner.getChildAt(i).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			if (intent.getComponent().getClassName().equals(DetailsActivity.class.getName())) {
				details = true;
				assertEquals(1, intent.getIntExtra("activityid", 0));
			} else {
				page = true;
				assertEquals(BrowseActivity.class.getName(), intent.getComponent().getClassName());
				assertEquals("http://share.example:8090/huodong/share/huodong.html?actid=2", intent.getStringExtra("url"));
			}
		}
		assertTrue(details && page);
	}

	@Test
	public void aReusedRowShowsTheEmptyAddressImage() {
		Store store = backend();
		store.load("{\"activities\":[{\"userid\":1,\"typeid\":1,\"areaid\":\"294\",\"title\":\"无图活动\",\"startInDays\":3}]}");
		open();
		ListView list = list("activities");
		waitFor(list, "无图活动");
		Adapter adapter = list.getAdapter();
		// A row is first built for an activity that has an image and then passed back as
		// convertView for the one without; its img must now show R.drawable.zanwu instead of
		// keeping the old picture.
		View row = adapter.getView(position(adapter, "香山徒步"), null, list);
		adapter.getView(position(adapter, "无图活动"), row, list);
		ImageView img = (ImageView) row.findViewById(R.id.img);
		assertEquals(R.drawable.zanwu, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void datePickerNeedsBothDaysInOrder() {
		DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class,
				new Intent().putExtra("from_where", 1)).setup().get();
		// With nothing picked the start day is reported missing; once 20 is picked, the end day
		// is.
		picker.findViewById(R.id.ok).performClick();
		assertEquals("开始时间未选择", ShadowToast.getTextOfLatestToast());
		tapDay(picker, "20");
		picker.findViewById(R.id.ok).performClick();
		assertEquals("结束时间未选择", ShadowToast.getTextOfLatestToast());
		// Picking 10 after 20 is refused at once with a toast and is not kept, so ok still reports
		// the end day missing and the picker stays open.
		tapDay(picker, "10");
		assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
		picker.findViewById(R.id.ok).performClick();
		assertEquals("结束时间未选择", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
	}

	/** The position of the activity with this title in the list's adapter. */
	private static int position(Adapter adapter, String title) {
		// The scan reads the adapter rather than child views, so positions that are not laid out
		// count too; items that are not ActivitiesListInfo are skipped.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ActivitiesListInfo && title.equals(((ActivitiesListInfo) adapter.getItem(i)).getActivitytitle())) {
				return i;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	/** "2024-3-5" as the time filter shows it: "3.5". */
	private static String monthDay(String date) {
		// Only the text up to the first dash is removed, so the year drops out whatever its
		// length, and the remaining dash becomes a dot.
		return date.substring(date.indexOf('-') + 1).replace('-', '.');
	}
}
