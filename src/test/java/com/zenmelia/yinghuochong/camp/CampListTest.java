/*
 * Robolectric tests of the camp list tab in MainActivity: locating the city, filter tabs, paging
 * at the bottom of the scroll view, search, the city popup and the banner. start builds the
 * activity and waits for a given number of rows. waitForRows is the wait every step relies on; it
 * passes only once the list is visible and both its laid-out children and its adapter count equal
 * the number asked for. pick and pickShanghai act on the latest popup window, so each must follow
 * the click that opened that popup.
 */
package com.zenmelia.yinghuochong.camp;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.ui.MainActivity;
import com.zenmelia.yinghuochong.ui.ViewPagerActivity;
import com.zenmelia.yinghuochong.ui.fragments.CampFragment;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class CampListTest {

	/**
	 * Set by start and read by waitForRows and the tests.
	 */
	private MainActivity main;
	private ListView list;

	/** Starts the app on its camp tab and waits for the first page of camps. */
	private void start(final int rows) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) main.findViewById(R.id.camp_list);
		waitForRows(rows);
	}

	private void waitForRows(final int rows) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Checking children as well as the adapter makes sure the rows are laid out, not
				// just loaded; waitForRows(0) therefore needs a visible but empty list.
				return list.getVisibility() == View.VISIBLE && list.getChildCount() == rows && list.getCount() == rows;
			}
		});
	}

	/** Picks a row of the filter popup that is showing. */
	private static void pick(int position) {
		// The latest popup is the filter list opened by the tab clicked just before.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.listview);
		// No view is passed; the position is used as the id too.
		items.performItemClick(null, position, position);
	}

	/** Opens the city popup, waits for the area list and picks 上海 in it; returns the popup. */
	private PopupWindow pickShanghai() {
		// The area list loads asynchronously, so the wait needs more than one entry before
		// position 1 is checked to be 上海 and clicked.
		main.findViewById(R.id.local_txt).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView cities = (ListView) popup.getContentView().findViewById(R.id.country_lvcountry);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return cities.getCount() > 1;
			}
		});
		assertEquals("上海", cities.getItemAtPosition(1));
		cities.performItemClick(null, 1, 1);
		return popup;
	}

	@Test
	public void browsesCampsOfTheLocatedCityWithFiltersAndPages() {
		Store store = backend();
		// Seven Shanghai camps with price 50×i and i recommendations; for i = 3 that is 浦江营地3 at
		// 150 with 3. With the store's own Shanghai camp they make eight.
		StringBuilder camps = new StringBuilder();
		for (int i = 1; i <= 7; i++) {
			camps.append(i > 1 ? "," : "").append("{\"name\":\"浦江营地").append(i).append("\",\"price\":").append(50 * i)
					.append(",\"recommendnum\":").append(i).append(",\"areaid\":\"295\",\"provincename\":\"上海\"}");
		}
		store.load("{\"camps\":[" + camps + "]}");
		// Two rows are shown before any location is known.
		start(2);

		CampFragment fragment = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CampFragment) {
				fragment = (CampFragment) f;
			}
		}
		Address shanghai = new Address(Locale.CHINA);
		shanghai.setLocality("上海市");
		// Reads the geocoder field from mLocationClient reflectively and makes it resolve any
		// location to the locality 上海市; the label later shows it as 上海.
		shadowOf((Geocoder) ReflectionHelpers.getField(fragment.mLocationClient, "geocoder"))
				.setFromLocation(Arrays.asList(shanghai));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		// The simulated network fix is what starts the lookup that changes the city label.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		final TextView city = (TextView) main.findViewById(R.id.local_txt);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "上海".equals(city.getText().toString());
			}
		});

		// Pull down: the first page of Shanghai's 8 camps, then the rest at the bottom.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefresh);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		// A page holds 7 rows, so one of the 8 camps, 浦江营地1, waits for the next page.
		waitForRows(7);
		assertFalse(texts(list).contains("浦江营地1"));
		View scroll = main.findViewById(R.id.scrollView);
		// Moving to 1 first makes the move to the bottom a real scroll change, which triggers the
		// next page.
		scroll.scrollTo(0, 1);
		scroll.scrollTo(0, 100000);
		waitForRows(8);
		assertTrue(texts(list).contains("浦江营地1"));

		main.findViewById(R.id.tab_type).performClick();
		// Picking the first sort entry renames the tab and restarts at a 7-row page headed by the
		// store's 87-recommendation camp.
		pick(0);
		waitForRows(7);
		assertEquals("关注度", ((TextView) main.findViewById(R.id.tab_tv_0)).getText().toString());
		// Row texts run price, name, recommendations with the parking note, then province, city
		// and district joined without separators.
		assertEquals(Arrays.asList("¥450", "崇明东滩营地", "87人推荐/有房车停车位", "上海上海市崇明区"), texts(list.getChildAt(0)));

		main.findViewById(R.id.tab_time).performClick();
		// The sixth time filter matches nothing: the no-data layout replaces the list.
		pick(5);
		final View noData = main.findViewById(R.id.common_no_data_layout);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return noData.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, list.getVisibility());

		// isparking "1" produces the parking note, and the three place names are joined into the
		// address shown below.
		store.load("{\"camps\":[{\"name\":\"滴水湖营地\",\"price\":900,\"recommendnum\":3,\"isparking\":\"1\","
				+ "\"areaid\":\"295\",\"provincename\":\"上海\",\"cityname\":\"上海市\",\"districtname\":\"浦东新区\"}]}");
		// Retry fetches again with the new store contents, hides the no-data layout and shows the
		// one camp.
		main.findViewById(R.id.common_click_retry_tv).performClick();
		waitForRows(1);
		assertEquals(View.GONE, noData.getVisibility());
		assertEquals(Arrays.asList("¥900", "滴水湖营地", "3人推荐/有房车停车位", "上海上海市浦东新区"), texts(list.getChildAt(0)));

		main.findViewById(R.id.tab_zuire).performClick();
		// Another filter with no matches brings the no-data layout back.
		pick(1);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return noData.getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void searchesCampsByName() {
		backend();
		start(2);
		// Clicking the search field swaps the title bar for the search bar.
		main.findViewById(R.id.search_edt).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.select_lin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.title_lin).getVisibility());

		EditText search = (EditText) main.findViewById(R.id.select_edt);
		search.setText("雁栖");
		// The keyboard's search action runs the query; only one camp matches 雁栖.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForRows(1);
		assertTrue(texts(list).contains("雁栖湖房车营地"));

		// Leaving search clears the text, restores the title bar and reloads the two unfiltered
		// rows.
		main.findViewById(R.id.exit_txt).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_lin).getVisibility());
		waitForRows(2);
	}

	@Test
	public void cancellingASearchOrPickingACityAfterLoadMoreStartsAtPageOne() {
		StringBuilder camps = new StringBuilder();
		// Fourteen camps in area 294 fill exactly two 7-row pages.
		for (int i = 1; i <= 14; i++) {
			camps.append(i > 1 ? "," : "").append("{\"name\":\"松山营地").append(i).append("\",\"areaid\":\"294\"}");
		}
		backend().load("{\"camps\":[" + camps + "]}");
		start(7);
		View scroll = main.findViewById(R.id.scrollView);
		main.findViewById(R.id.search_edt).performClick();
		EditText search = (EditText) main.findViewById(R.id.select_edt);
		search.setText("松山");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForRows(7);
		scroll.scrollTo(0, 1);
		scroll.scrollTo(0, 100000);
		waitForRows(14);
		// Leaving search after a second page was loaded shows 7 rows, so the unfiltered list
		// starts again at page one.
		main.findViewById(R.id.exit_txt).performClick();
		waitForRows(7);

		scroll.scrollTo(0, 1);
		scroll.scrollTo(0, 100000);
		waitForRows(14);
		// Picking a city after loading more also restarts at page one: the single Shanghai camp
		// shows.
		pickShanghai();
		waitForRows(1);
		assertTrue(texts(list).contains("崇明东滩营地"));
	}

	@Test
	public void aFailedLoadEndsSoTheNextPullLoads() {
		backend();
		start(2);
		BackendServer.stop();
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefresh);
		SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener");
		// The indicator is set by hand because onRefresh is called directly; the wait passes only
		// if the failed load turns it off.
		swipe.setRefreshing(true);
		pull.onRefresh();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !swipe.isRefreshing();
			}
		});
		// A search empties the shown rows at once, whatever the reply.
		main.findViewById(R.id.search_edt).performClick();
		EditText search = (EditText) main.findViewById(R.id.select_edt);
		search.setText("雁栖");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Zero rows while the server is still down.
		waitForRows(0);

		BackendServer.start();
		swipe.setRefreshing(true);
		// Once the server is back, the next pull loads the one matching row and ends the refresh
		// indicator.
		pull.onRefresh();
		waitForRows(1);
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void aBlankSearchDoesNothing() {
		backend();
		start(2);
		// This row also opens the search bar.
		main.findViewById(R.id.showselect_lin).performClick();
		EditText search = (EditText) main.findViewById(R.id.select_edt);
		search.setText("   ");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search empties the rows at once; a blank one leaves them.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void picksACity() {
		backend();
		start(2);
		// The popup closes once a city is picked, and the label and list follow the pick.
		assertFalse(pickShanghai().isShowing());
		assertEquals("上海", ((TextView) main.findViewById(R.id.local_txt)).getText().toString());
		waitForRows(1);
		assertTrue(texts(list).contains("崇明东滩营地"));
	}

	@Test
	public void bannerOpensThePictureView() {
		backend();
		// Mounted external storage lets the banner's picture be kept as a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start(2);
		View banner = main.findViewById(R.id.bg_img);
		// The first click starts no screen; only the second does.
		banner.performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		banner.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), intent.getComponent().getClassName());
		String picture = intent.getStringArrayListExtra("viewpagerlist").get(0);
		assertTrue(new File(picture.substring("file:///".length())).length() > 0);

		ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
		// The pager is the content view's only child and has one page; clicking that page closes
		// the viewer.
		ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		assertTrue(viewer.isFinishing());
	}
}
