/*
 * Robolectric tests that drive the main screen's "my" tab (WodeFragment), its inner pager of
 * lists, and the screens it opens, all against the in-process Store from TestSupport.backend().
 * Each test seeds the store with addUser or JSON passed to load, logs in with login(store, id),
 * builds MainActivity, then taps views. The app's replies arrive asynchronously, so every check
 * waits through an idleUntil-based helper rather than asserting at once. openMyTab fills the
 * shared controller and main fields, and fragment() and started(Class) read main, so they only
 * work after it or after a test sets main itself. Paging is triggered by faking a scroll to the
 * end of a list, and rows are read by asking the adapter for a fresh row view.
 */
package com.zenmelia.yinghuochong.mine;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.idleUntilToast;
import static com.zenmelia.yinghuochong.TestSupport.login;
import static com.zenmelia.yinghuochong.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.ui.BrowseActivity;
import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.Constants;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.ui.DetailsActivity;
import com.zenmelia.yinghuochong.ui.IssueDetailsActivity;
import com.zenmelia.yinghuochong.ui.LoginOrRegister_Activity;
import com.zenmelia.yinghuochong.ui.MainActivity;
import com.zenmelia.yinghuochong.ui.MessageActivity;
import com.zenmelia.yinghuochong.ui.UserActivity;
import com.zenmelia.yinghuochong.ui.fragments.FragmentCollection;
import com.zenmelia.yinghuochong.ui.fragments.FragmentHuodong;
import com.zenmelia.yinghuochong.ui.fragments.FragmentLogin;
import com.zenmelia.yinghuochong.ui.fragments.FragmentZuoye;
import com.zenmelia.yinghuochong.ui.fragments.MyCreateActivities;
import com.zenmelia.yinghuochong.ui.fragments.MyJoinActivities;
import com.zenmelia.yinghuochong.ui.fragments.WodeFragment;
import com.zenmelia.yinghuochong.user.AboutActivity;
import com.zenmelia.yinghuochong.user.SetSystemActivity;

import backend.BackendServer;
import backend.Store;

/** Jobs 21–28: the "my" tab of the main screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	/**
	 * Each test gets the Store from backend() and changes its public lists (users, homework,
	 * messages, activities) directly to alter what the app will receive.
	 */
	private Store store = backend();
	/**
	 * Set by openMyTab or directly by a test; newIntent on it hands an Intent to the running
	 * MainActivity.
	 */
	private ActivityController<MainActivity> controller;
	/**
	 * Read by fragment() and started(Class); both throw a NullPointerException if it is still
	 * unset.
	 */
	private MainActivity main;

	@Test
	public void profileHeaderAndTabs() {
		View wode = openMyTab(1);
		waitText((TextView) wode.findViewById(R.id.name), "营地君");
		// Changing the stored name alone is not followed by a check; the header is only expected
		// to show the new name after the "getUserdata" event is posted.
		store.users.get(0).name = "营地君二号";
		EventBus.getDefault().post(0, "getUserdata");
		waitText((TextView) wode.findViewById(R.id.name), "营地君二号");

		// Inner pager pages as asserted here: huodong is 0, zuoye is 1, collection is 2, and the
		// tapped tab also becomes the selected one.
		ViewPager pager = (ViewPager) wode.findViewById(R.id.viewPager);
		wode.findViewById(R.id.zuoye).performClick();
		assertEquals(1, pager.getCurrentItem());
		wode.findViewById(R.id.collection).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(wode.findViewById(R.id.collection).isSelected());
		assertFalse(wode.findViewById(R.id.zuoye).isSelected());
		wode.findViewById(R.id.huodong).performClick();
		assertEquals(0, pager.getCurrentItem());

		// getNextStartedActivity consumes the queue of started intents, so each tap must be
		// checked before the next tap.
		wode.findViewById(R.id.xiaoxi).performClick();
		started(MessageActivity.class);
		wode.findViewById(R.id.setting).performClick();
		started(SetSystemActivity.class);
		wode.findViewById(R.id.publish).performClick();
		started(IssueDetailsActivity.class);
	}

	@Test
	public void joinedActivities() {
		Store.User me = store.addUser("13900000001", "123456", "参加者");
		// Eleven activities owned by user 2, all linked to the new user through registrations,
		// giving one full page of 10 plus one more.
		addActivities(2, me.id, "registrations", 11);
		openMyTab(me.id);
		ListView list = list(fragment(MyJoinActivities.class));
		checkRowsAndPaging(list);
		// The list shows the highest id first, so position 0 is activity 111.
		list.performItemClick(null, 0, 0);
		assertEquals(111, started(DetailsActivity.class).getIntExtra("activityid", 0));
	}

	@Test
	public void createdActivities() {
		Store.User me = store.addUser("13900000002", "123456", "发起者");
		addActivities(me.id, me.id, null, 11);
		openMyTab(me.id);
		// tab1 moves FragmentHuodong's own pager to page 1, where MyCreateActivities lives.
		fragment(FragmentHuodong.class).getView().findViewById(R.id.tab1).performClick();
		assertEquals(1, ((ViewPager) fragment(FragmentHuodong.class).getView().findViewById(R.id.viewPager)).getCurrentItem());
		ListView list = list(fragment(MyCreateActivities.class));
		checkRowsAndPaging(list);
		// Position 1 is the second newest, activity 110.
		list.performItemClick(null, 1, 1);
		assertEquals(110, started(DetailsActivity.class).getIntExtra("activityid", 0));
	}

	@Test
	public void collectedActivities() {
		Store.User me = store.addUser("13900000003", "123456", "收藏者");
		addActivities(2, me.id, "stars", 11);
		fragmentTab(openMyTab(me.id), R.id.collection);
		ListView list = list(fragment(FragmentCollection.class));
		checkRowsAndPaging(list);

		// Starring in the details screen posts "refreshData", which reloads the first page.
		store.load("{\"stars\":[{\"userid\":" + me.id + ",\"activityid\":1}]}");
		EventBus.getDefault().post(0, "refreshData");
		waitRowText(list, 0, store.activities.get(0).title);
		assertEquals(10, rows(list));
		list.performItemClick(null, 0, 0);
		assertEquals(1, started(DetailsActivity.class).getIntExtra("activityid", 0));
	}

	@Test
	public void myHomeworkAndDeleting() {
		Store.User me = store.addUser("13900000004", "123456", "作业者");
		// One homework entry for the new user on activity 1, with a browse count of 5 and one
		// picture.
		store.load("{\"homework\":[{\"activityid\":1,\"userid\":" + me.id + ",\"text\":\"我的星空作业\",\"browse\":5,"
				+ "\"pics\":[\"seed/hw1_a.png\"]}]}");
		fragmentTab(openMyTab(me.id), R.id.zuoye);
		ListView list = list(fragment(FragmentZuoye.class));
		waitRows(list, 1);
		// waitRows returns once no call is in flight, so the tab's own refresh has landed too.
		List<String> row = row(list, 0);
		// The count appears as "5次浏览" and the row also carries the author's name and the activity
		// title.
		assertTrue(row.toString(), row.contains("我的星空作业") && row.contains("5次浏览") && row.contains("作业者"));
		assertTrue(row.contains(store.activities.get(0).title));

		// A row view built fresh by the adapter is enough to reach that row's delete button.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		idleUntilToast("删除成功");
		assertEquals(0, rows(list));
		// The store held one seeded entry plus the loaded one, so 1 left means only the tapped
		// post was removed on the server.
		assertEquals(1, store.homework.size());
	}

	@Test
	public void deletingTwoPostsBeforeTheRepliesRemovesThoseTwo() throws Exception {
		Store.User me = store.addUser("13900000008", "123456", "删除者");
		store.load("{\"homework\":[{\"activityid\":1,\"userid\":" + me.id + ",\"text\":\"作业甲\"},{\"activityid\":1,\"userid\":"
				+ me.id + ",\"text\":\"作业乙\"},{\"activityid\":1,\"userid\":" + me.id + ",\"text\":\"作业丙\"}]}");
		fragmentTab(openMyTab(me.id), R.id.zuoye);
		ListView list = list(fragment(FragmentZuoye.class));
		waitRows(list, 3);
		// The third row's texts are kept to prove at the end that it is the one left.
		List<String> last = row(list, 2);
		// Built before the first delete, so this view stays bound to position 1 even after the
		// list shrinks.
		View second = list.getAdapter().getView(1, null, list);
		// The first row's reply arrives before the second row is tapped, but is handled after.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		// The store starts at 4 (one seeded plus three loaded); this polls for up to 100 x 20 ms
		// for it to drop to 3, meaning the server has done the first delete.
		for (int i = 0; i < 100 && store.homework.size() == 4; i++) {
			Thread.sleep(20);
		}
		// The pause lets the first reply reach the client, while the main looper, not yet idled,
		// has still not handled it.
		Thread.sleep(300);
		second.findViewById(R.id.delete).performClick();
		waitRows(list, 1);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Two left is the seeded entry plus the third post, so exactly the first two were
				// deleted.
				return store.homework.size() == 2;
			}
		});
		assertEquals(last, row(list, 0));
	}

	@Test
	public void systemMessages() {
		Store.User me = store.addUser("13900000005", "123456", "读者");
		StringBuilder json = new StringBuilder();
		for (int i = 1; i <= 11; i++) {
			// Builds 11 messages, "消息1" to "消息11", for the new user.
			json.append(i > 1 ? "," : "").append("{\"userid\":").append(me.id).append(",\"content\":\"消息").append(i).append("\"}");
		}
		store.load("{\"messages\":[" + json + "]}");
		openMyTab(me.id).findViewById(R.id.xiaoxi).performClick();
		// The intent the tap started is used to build the real MessageActivity.
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, started(MessageActivity.class)).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.listview);
		waitRows(list, 10);
		// The store holds 13 messages (two seeded plus 11), so index 12 is "消息11"; it is expected
		// on row 0 with its time formatted as yyyy-MM-dd in the default time zone.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(store.messages.get(12).time));
		assertTrue(row(list, 0).contains("消息11") && row(list, 0).contains(day));
		// With the backend down, a pull and a load-more end without rows and can be tried again.
		BackendServer.stop();
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) messages.findViewById(R.id.swipeRefresh);
		// Calling the listener directly does not raise the spinner, so it is set first; the wait
		// then proves that the failed reply lowers it.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !swipe.isRefreshing();
			}
		});
		loadMore(list);
		// The list's own footerProgress field holds the spinner that the load-more shows.
		final View footer = ReflectionHelpers.getField(list, "footerProgress");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return footer.getVisibility() == View.GONE;
			}
		});
		BackendServer.start();
		loadMore(list);
		// 13 rows, newest first, so the last row, 12, holds the oldest message, at store index 0.
		waitRows(list, 13);
		assertTrue(row(list, 12).contains(store.messages.get(0).content));
	}

	@Test
	public void settings() {
		openMyTab(1).findViewById(R.id.setting).performClick();
		SetSystemActivity settings = Robolectric.buildActivity(SetSystemActivity.class, started(SetSystemActivity.class)).setup().get();

		settings.findViewById(R.id.rlMessageSwitch).performClick();
		// The default of true makes a false result prove that the tap really wrote the key; at 235
		// the default of false does the same for true.
		assertFalse(settings.getSharedPreferences("PushAgent", Context.MODE_PRIVATE).getBoolean("pushagent", true));
		ImageView push = (ImageView) settings.findViewById(R.id.imgSwitch);
		// The switch image is checked by the drawable resource it was created from.
		assertEquals(R.drawable.btn_close, shadowOf(push.getDrawable()).getCreatedFromResId());
		settings.findViewById(R.id.rlMessageSwitch).performClick();
		assertTrue(settings.getSharedPreferences("PushAgent", Context.MODE_PRIVATE).getBoolean("pushagent", false));

		File cached = new File(Constants.ENVIROMENT_DIR_CACHE, "old.jpg");
		try {
			cached.getParentFile().mkdirs();
			cached.createNewFile();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		settings.findViewById(R.id.rlClear).performClick();
		// Clearing the cache needs the confirm button of the dialog that opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.call_phone).performClick();
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());

		settings.findViewById(R.id.rlAbout).performClick();
		Robolectric.buildActivity(AboutActivity.class, started(settings, AboutActivity.class)).setup();

		settings.findViewById(R.id.rlPass).performClick();
		// rlPass opens BrowseActivity, whose WebView is expected to load a fixed lost-password
		// page.
		Intent forgot = started(settings, BrowseActivity.class);
		BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, forgot).setup().get();
		assertEquals("http://bbs.forum.example/member.php?action=lostpasswd",
				shadowOf((WebView) browse.findViewById(R.id.wbShow)).getLastLoadedUrl());
	}

	@Test
	public void userCentre() {
		login(store, 2);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// activity_lin picks another main tab, and its userCenter button opens UserActivity.
		main.findViewById(R.id.activity_lin).performClick();
		main.findViewById(R.id.userCenter).performClick();
		UserActivity centre = Robolectric.buildActivity(UserActivity.class, started(UserActivity.class)).setup().get();
		waitText((TextView) centre.findViewById(R.id.name), "小明");
		FragmentManager pages = centre.getSupportFragmentManager();
		// UserActivity's pages are found by type through its own fragment manager.
		waitRowText(list(find(pages, MyJoinActivities.class)), 0, "周末亲子露营");
		centre.findViewById(R.id.zuoye).performClick();
		assertEquals(1, ((ViewPager) centre.findViewById(R.id.viewPager)).getCurrentItem());
		waitRowText(list(find(pages, FragmentZuoye.class)), 0, "上次露营的星空，孩子说还想再去！");
		centre.findViewById(R.id.collection).performClick();
		waitRowText(list(find(pages, FragmentCollection.class)), 0, "城市夜跑");
		centre.findViewById(R.id.xiaoxi).performClick();
		started(centre, MessageActivity.class);
		centre.findViewById(R.id.setting).performClick();
		started(centre, SetSystemActivity.class);
	}

	@Test
	public void emptyListsShowTheirHintsAndLinks() throws Exception {
		Store.User me = store.addUser("13900000006", "123456", "新人");
		openMyTab(me.id);
		final View joined = fragment(MyJoinActivities.class).getView();
		// A user with no data gets the ll_noData block and its hint text.
		waitVisible(joined.findViewById(R.id.ll_noData));
		assertTrue(texts(joined).contains("您还未参加过活动"));
		joined.findViewById(R.id.tv_click).performClick();
		Intent home = started(MainActivity.class);
		// The link starts MainActivity with "return" set to 3.
		assertEquals(3, home.getIntExtra("return", 0));
		// Started with a plain startActivity, the running screen gets it only as a single task.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(home.getComponent(), 0).launchMode);
		// newIntent delivers it to the running screen, which is then expected to move its
		// container pager to page 2.
		controller.newIntent(home);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());

		View created = fragment(MyCreateActivities.class).getView();
		waitVisible(created.findViewById(R.id.ll_noData));
		assertTrue(texts(created).contains("您还未发起过活动，您可以"));
		created.findViewById(R.id.tv_click).performClick();
		started(IssueDetailsActivity.class);

		// The collection and zuoye lists show rlRefresh when empty, not ll_noData.
		waitVisible(fragment(FragmentCollection.class).getView().findViewById(R.id.rlRefresh));
		waitVisible(fragment(FragmentZuoye.class).getView().findViewById(R.id.rlRefresh));

		// With no messages at all, a MessageActivity built without any intent should show
		// rlRefresh.
		store.messages.clear();
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		waitVisible(messages.findViewById(R.id.rlRefresh));
		// A message with userid 0 is loaded, and after tapping tvHint the list is expected to show
		// one row.
		store.load("{\"messages\":[{\"userid\":0,\"content\":\"新消息\"}]}");
		messages.findViewById(R.id.tvHint).performClick();
		waitRows((ListView) messages.findViewById(R.id.listview), 1);
	}

	@Test
	public void joinedAndCreatedListsReloadOnLoginSignUpAndPublish() {
		Store.User me = store.addUser("13900000007", "123456", "后登录");
		// One activity, 101, owned by user 2 with the new user registered, so the joined list will
		// hold one row once logged in.
		addActivities(2, me.id, "registrations", 1);
		// Nobody is logged in yet, so the joined list first shows ll_noData.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		waitVisible(fragment(MyJoinActivities.class).getView().findViewById(R.id.ll_noData));
		// Tapping the my tab while logged out opens a dialog whose confirm button starts the login
		// screen.
		main.findViewById(R.id.my_lin).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.call_phone).performClick();
		LoginOrRegister_Activity hub = Robolectric.buildActivity(LoginOrRegister_Activity.class, started(LoginOrRegister_Activity.class)).setup().get();
		View login = find(hub.getSupportFragmentManager(), FragmentLogin.class).getView();
		((TextView) login.findViewById(R.id.name_edt)).setText(me.phone);
		((TextView) login.findViewById(R.id.pwd_edt)).setText("123456");
		// After logging in on the separate login screen, the joined list of the still-running main
		// screen is expected to fill without rebuilding it.
		login.findViewById(R.id.login_btn).performClick();
		ListView joined = list(fragment(MyJoinActivities.class));
		waitRowText(joined, 0, "活动101");

		// A sign-up posts "initRegistData", a published activity "refreshActivities".
		store.load("{\"registrations\":[{\"userid\":" + me.id + ",\"activityid\":1}]}");
		EventBus.getDefault().post(0, "initRegistData");
		waitRows(joined, 2);
		// A new activity, 201, owned by the user, expected at the top of the created list after
		// "refreshActivities".
		store.load("{\"activities\":[{\"id\":201,\"userid\":" + me.id + ",\"typeid\":1,\"title\":\"新活动\",\"startInDays\":3}]}");
		EventBus.getDefault().post(0, "refreshActivities");
		waitRowText(list(fragment(MyCreateActivities.class)), 0, "新活动");
	}

	@Test
	public void loggingOutThenOpeningMyTabAsksForLogin() {
		final View wode = openMyTab(1);
		waitText((TextView) wode.findViewById(R.id.name), "营地君");
		wode.findViewById(R.id.setting).performClick();
		SetSystemActivity settings = Robolectric.buildActivity(SetSystemActivity.class, started(SetSystemActivity.class)).setup().get();
		// rlExit opens a dialog with the dialog_exit text, and its confirm button logs out.
		settings.findViewById(R.id.rlExit).performClick();
		assertEquals(settings.getString(R.string.dialog_exit),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.call_phone_number)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.call_phone).performClick();

		// Logging out empties the ticket and the header name, finishes settings, sends a broadcast
		// and starts MainActivity with "return" 1.
		assertEquals("", MyApp.getInstance().getUserTicket());
		assertEquals("", ((TextView) wode.findViewById(R.id.name)).getText().toString());
		assertTrue(settings.isFinishing());
		List<Intent> broadcasts = shadowOf(settings.getApplication()).getBroadcastIntents();
		assertEquals("com.renlavex.android", broadcasts.get(broadcasts.size() - 1).getAction());
		Intent home = started(settings, MainActivity.class);
		assertEquals(1, home.getIntExtra("return", 0));
		controller.newIntent(home);
		ViewPager pager = (ViewPager) main.findViewById(R.id.container);
		// Delivering that intent puts the main pager on page 0.
		assertEquals(0, pager.getCurrentItem());

		main.findViewById(R.id.my_lin).performClick();
		// With no user, the my tab stays on page 0 and shows the dialog_login prompt.
		assertEquals(0, pager.getCurrentItem());
		assertEquals(main.getString(R.string.dialog_login),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.call_phone_number)).getText().toString());
	}

	@Test
	public void listsTakeUpAgainAfterAnEmptyReply() {
		Store.User me = store.addUser("13900000008", "123456", "断网者");
		// Eleven activities owned by and registered to the same user, so both the joined and the
		// created list hold 11.
		addActivities(me.id, me.id, "registrations", 11);
		StringBuilder rows = new StringBuilder();
		for (int i = 1; i <= 11; i++) {
			rows.append(i > 1 ? "," : "").append("{\"userid\":").append(me.id).append(",\"activityid\":").append(100 + i).append("}");
		}
		// Each link object has exactly one "}", so the replace adds the text to every one:
		// {"userid":7,"activityid":101} becomes {"userid":7,"activityid":101,"text":"作业"}; stars
		// and homework then also hold 11.
		store.load("{\"stars\":[" + rows + "],\"homework\":[" + rows.toString().replace("}", ",\"text\":\"作业\"}") + "]}");
		View wode = openMyTab(me.id);
		loadMoreAfterAnEmptyReply(list(fragment(MyJoinActivities.class)));
		loadMoreAfterAnEmptyReply(list(fragment(MyCreateActivities.class)));
		loadMoreAfterAnEmptyReply(list(fragment(FragmentCollection.class)));

		// The homework tab refreshes when shown; an empty reply stops its spinner.
		ListView homework = list(fragment(FragmentZuoye.class));
		waitRows(homework, 10);
		// Down before the tab is shown, so the refresh that showing it starts gets an empty reply.
		BackendServer.stop();
		fragmentTab(wode, R.id.zuoye);
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment(FragmentZuoye.class).getView().findViewById(R.id.swipeRefresh);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !swipe.isRefreshing();
			}
		});
		BackendServer.start();
		loadMoreAfterAnEmptyReply(homework);
	}

	@Test
	public void pagesMadeVisibleBeforeTheirViewsExist() {
		// A pager does this to its first page before the page's view is made.
		new FragmentZuoye().setUserVisibleHint(true);
		// The test passes as long as none of these calls throws without a view.
		new FragmentCollection().setUserVisibleHint(true);
		new MyCreateActivities().setUserVisibleHint(true);
		new MyJoinActivities().setUserVisibleHint(true);
	}

	/** Asks for page 2 while the backend is down, then again once it is back: page 2 comes. */
	private static void loadMoreAfterAnEmptyReply(ListView list) {
		waitRows(list, 10);
		BackendServer.stop();
		loadMore(list);
		// The last adapter position is the footer, whose progress view must be showing right after
		// the request.
		final View footer = list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.pull_to_refresh_footer_progress);
		assertEquals(View.VISIBLE, footer.getVisibility());
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return footer.getVisibility() == View.GONE;
			}
		});
		BackendServer.start();
		loadMore(list);
		// A page holds 10, so page 2 brings only the 11th row.
		waitRows(list, 11);
	}

	/** Logs the user in, starts the app, taps the "my" tab and returns its view. */
	private View openMyTab(int userid) {
		login(store, userid);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.my_lin).performClick();
		// The "my" tab is page 3 of the main container pager.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
		// WodeFragment may sit inside another fragment, which fragment() also searches.
		return fragment(WodeFragment.class).getView();
	}

	/** Taps one of the my tab's inner tabs (作业 or 收藏). */
	private void fragmentTab(View wode, int tab) {
		wode.findViewById(tab).performClick();
		assertTrue(wode.findViewById(tab).isSelected());
	}

	/**
	 * Adds n activities (ids 101..100+n, the newest last: ended, then running, the rest to come)
	 * owned by owner, each linked to the user me through the named list (registrations, stars) if given.
	 */
	private void addActivities(int owner, int me, String links, int n) {
		StringBuilder acts = new StringBuilder();
		StringBuilder rows = new StringBuilder();
		for (int i = 1; i <= n; i++) {
			// For n = 11: activity 111 started 5 days ago and lasts 3 days, so it has ended; 110
			// started 1 day ago, so it is running; 101 to 109 start in 10 days.
			int start = i == n ? -5 : i == n - 1 ? -1 : 10;
			acts.append(i > 1 ? "," : "").append("{\"id\":").append(100 + i).append(",\"userid\":").append(owner)
					.append(",\"typeid\":1,\"areaid\":\"294\",\"title\":\"活动").append(100 + i)
					.append("\",\"startInDays\":").append(start).append(",\"days\":3}");
			rows.append(i > 1 ? "," : "").append("{\"userid\":").append(me).append(",\"activityid\":").append(100 + i).append("}");
		}
		// Without links only activities are loaded, so no user is tied to them.
		store.load("{\"activities\":[" + acts + "]" + (links == null ? "" : ",\"" + links + "\":[" + rows + "]") + "}");
	}

	/** The first page holds 10 of the 11 rows with their states; loading more adds only the 11th. */
	private void checkRowsAndPaging(ListView list) {
		waitRows(list, 10);
		// Row 0 is activity 111, the ended one; row 1 is the running 110 and is also expected to
		// show "亲子"; row 2 has not started yet.
		assertTrue(row(list, 0).toString(), row(list, 0).contains("活动111") && row(list, 0).contains("已结束"));
		assertTrue(row(list, 1).contains("进行中") && row(list, 1).contains("亲子"));
		assertTrue(row(list, 2).contains("未开始"));
		loadMore(list);
		waitRows(list, 11);
		assertTrue(row(list, 10).contains("活动101"));
	}

	private <T extends Fragment> T fragment(Class<T> type) {
		return find(main.getSupportFragmentManager(), type);
	}

	/**
	 * Searches depth first through child managers; getFragments may be null when nothing has been
	 * added, and a null entry is skipped.
	 */
	private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
		if (fm.getFragments() == null) {
			return null;
		}
		for (Fragment f : fm.getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
			T inner = f == null ? null : find(f.getChildFragmentManager(), type);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	private static ListView list(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.listView);
	}

	private static int rows(ListView list) {
		// The load-more footer is a footer view, so it is subtracted to count only data rows.
		return list.getCount() - list.getFooterViewsCount();
	}

	private static List<String> row(ListView list, int position) {
		// A fresh view from the adapter lets rows be read whether or not they are on screen.
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** Scrolls the list to its last row and lets it go, as a finger would. */
	private static void loadMore(ListView list) {
		// The list itself implements OnScrollListener.
		AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) list;
		// First visible 0 with visible count equal to total count tells the list its last item is
		// on screen; going idle then starts the load-more.
		listener.onScroll(list, 0, list.getCount(), list.getCount());
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void waitRows(final ListView list, final int n) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == n;
			}
		});
	}

	private static void waitRowText(final ListView list, final int position, final String text) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Checking the row count first keeps getView from being asked for a position that
				// does not exist yet.
				return rows(list) > position && row(list, position).contains(text);
			}
		});
	}

	private static void waitText(final TextView view, final String text) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	private static void waitVisible(final View view) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		});
	}

	private Intent started(Class<?> type) {
		return started(main, type);
	}

	private static Intent started(Activity from, Class<?> type) {
		// getNextStartedActivity removes the intent it returns; if nothing was started it is null
		// and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
