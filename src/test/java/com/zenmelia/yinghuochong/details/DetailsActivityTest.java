/*
 * Robolectric tests of the activity details screen and the screens it starts: the registrant list
 * and the paged list of all homework. Each case seeds the store in activity(), opens a seeded
 * activity through Details.open, and drives views by clicks and tagged EventBus posts. Stopping
 * BackendServer leaves requests unanswered, which checks that loading dialogs and spinners still
 * close. Every such block starts the server again before the next load. close() destroys every
 * opened screen, so no subscription carries into the next case.
 */
package com.zenmelia.yinghuochong.details;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.idleUntilToast;
import static com.zenmelia.yinghuochong.TestSupport.login;
import static com.zenmelia.yinghuochong.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.widget.SideBar;
import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.BaiDuMap;
import com.zenmelia.yinghuochong.selectcity.SPUtils;
import com.zenmelia.yinghuochong.ui.AllHomeworkOfActivities;
import com.zenmelia.yinghuochong.ui.DetailsActivity;
import com.zenmelia.yinghuochong.ui.PeopleList_Activity;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

	/**
	 * Store returned by backend() before each case. Tests read its lists to check what the screens
	 * saved.
	 */
	private Store store;

	@Before
	public void activity() {
		store = backend();
		// Seeds activity 11, owned by user 1. It has three registrations (two of them by user 2),
		// one star by user 2, and a question 101 answered by user 1 through parentid 101. The text
		// has four lines, so the collapse to three lines can be seen.
		Details.load(store, "{'activities': [{'id': 11, 'userid': 1, 'typeid': 2, 'areaid': '294', 'title': '潮白河骑行',"
				+ " 'text': '沿潮白河骑行 30 公里。\\n第二行\\n第三行\\n第四行', 'startInDays': 3, 'days': 2, 'registEndInDays': 1,"
				+ " 'lat': '40.01', 'lng': '116.0', 'address': '北京市顺义区潮白河', 'money': 99, 'headpic': 'seed/t11.png',"
				+ " 'pics': ['seed/t11_a.png', 'seed/t11_b.png']}],"
				+ " 'registrations': [{'activityid': 11, 'userid': 2, 'name': '王小明', 'phone': '13800000002', 'people': 1},"
				+ " {'activityid': 11, 'userid': 1, 'name': '李雷', 'phone': '13800000001', 'people': 2},"
				+ " {'activityid': 11, 'userid': 2, 'name': 'Amy', 'phone': '13800000009', 'people': 1}],"
				+ " 'stars': [{'userid': 2, 'activityid': 11}],"
				+ " 'comments': [{'id': 101, 'activityid': 11, 'userid': 2, 'parentid': 0, 'content': '要自己带车吗？'},"
				+ " {'id': 102, 'activityid': 11, 'userid': 1, 'parentid': 101, 'content': '可以租车。'}]}");
		// Loads twelve homework entries one call at a time, so 作业1 is the oldest and 作业12 the
		// newest.
		for (int i = 1; i <= 12; i++) {
			Details.load(store, "{'homework': [{'activityid': 11, 'userid': 2, 'text': '作业" + i + "', 'pics': ['seed/hw.png']}]}");
		}
	}

	@After
	public void close() {
		Details.closeAll();
	}

	@Test
	public void viewsAnActivity() {
		// A saved location of 40.0, 116.0 against the activity's 40.01, 116.0 differs by 0.01
		// degree of latitude, about 1.11 km. That is the distance asserted below.
		SPUtils.saveLoc(RuntimeEnvironment.getApplication(), 40.0, 116.0);
		login(store, 2);
		DetailsActivity details = Details.open(11);
		// The last stored activity is activity 11; its start and end times are computed from
		// startInDays and days.
		Store.Activity a = store.activities.get(store.activities.size() - 1);
		SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");

		assertEquals("潮白河骑行", text(details, R.id.title));
		// The author is user 1; the same name prefixes the answers in the question list.
		assertEquals("营地君", text(details, R.id.authorName));
		assertEquals(day.format(new Date(a.start)) + "-" + day.format(new Date(a.end)), text(details, R.id.startTxt));
		assertEquals("北京市顺义区潮白河", text(details, R.id.lationNameTxt));
		assertEquals("1.11km", text(details, R.id.distanceTxt));
		assertEquals("￥99", text(details, R.id.spendTxt));
		assertEquals(4, ((android.support.v4.view.ViewPager) details.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(View.GONE, details.findViewById(R.id.no_pics).getVisibility());
		// The count is of registration rows, not of the people field: three rows here, although 1
		// + 2 + 1 people gives 4.
		assertEquals("3人", text(details, R.id.goTogethorTipTxt));
		// One avatar per registration row, so user 2 shows twice.
		assertEquals(3, ((ViewGroup) details.findViewById(R.id.image_register_container)).getChildCount());
		// The last six homework entries, the newest last.
		List<String> homework = texts(details.findViewById(R.id.homework_contaner));
		// Of twelve entries, the newest six are 作业7 to 作业12, so 作业6 must be absent. Having more
		// than six also shows the show-all arrow.
		assertFalse(homework.contains("作业6"));
		assertTrue(homework.contains("作业7") && homework.contains("作业12"));
		assertEquals(View.VISIBLE, details.findViewById(R.id.showAllHomeWorkImg).getVisibility());
		List<String> qa = texts(details.findViewById(R.id.container));
		assertTrue(qa.contains("要自己带车吗？"));
		// An answer is shown as the author name, a colon and the text, in the same container as
		// the questions.
		assertTrue(qa.contains("营地君: 可以租车。"));
		// Selected because the logged-in user 2 holds a star for activity 11.
		assertTrue(details.findViewById(R.id.starImg).isSelected());
		// Registration closes in a day and the start is three days away, so signing up is still
		// open.
		assertEquals("我要报名", text(details, R.id.signUpTxt));

		TextView content = (TextView) details.findViewById(R.id.contentTxt);
		// The first tap lifts the line limit; the second restores the three-line collapse.
		details.findViewById(R.id.displayAllImgLayout).performClick();
		assertEquals(Integer.MAX_VALUE, content.getMaxLines());
		details.findViewById(R.id.displayAllImgLayout).performClick();
		assertEquals(3, content.getMaxLines());

		details.findViewById(R.id.homeWorkImg).performClick();
		// The share dialog is recognised by its invite_wx view.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.invite_wx) != null);
		details.findViewById(R.id.locateImg).performClick();
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(BaiDuMap.class.getName(), map.getComponent().getClassName());
		assertEquals("北京市顺义区潮白河", map.getStringExtra("address"));
		// Coordinates reach the map as the stored strings: weidu carries the latitude and jingdu
		// the longitude.
		assertEquals("40.01", map.getStringExtra("weidu"));
		assertEquals("116.0", map.getStringExtra("jingdu"));

		// Three more activities cover the other states: registration closed two days ago, started
		// a day ago and still running, and a one-day activity that ended two days ago.
		Details.load(store, "{'activities': ["
				+ "{'id': 12, 'userid': 1, 'typeid': 1, 'title': '截止', 'startInDays': 2, 'days': 1, 'registEndInDays': -2},"
				+ "{'id': 13, 'userid': 1, 'typeid': 1, 'title': '进行中', 'startInDays': -1, 'days': 5, 'registEndInDays': 1},"
				+ "{'id': 14, 'userid': 1, 'typeid': 1, 'title': '结束', 'startInDays': -3, 'days': 1}]}");
		// Each open adds another controller to Details, and close() destroys them all.
		assertEquals("报名截止", text(Details.open(12), R.id.signUpTxt));
		assertEquals("活动进行中", text(Details.open(13), R.id.signUpTxt));
		assertEquals("活动已结束", text(Details.open(14), R.id.signUpTxt));
	}

	@Test
	public void reloadsRegistrantsAndHomework() {
		// Activity 15 has no homework yet, so the arrow starts hidden.
		Details.load(store, "{'activities': [{'id': 15, 'userid': 1, 'typeid': 2, 'title': '新活动', 'startInDays': 3, 'days': 1}]}");
		DetailsActivity details = Details.open(15);
		assertEquals(View.GONE, details.findViewById(R.id.showAllHomeWorkImg).getVisibility());

		// Reloads after a sign-up or a publish that get no reply close the loading dialog.
		BackendServer.stop();
		// The tagged posts make the screen reload. With the server stopped, waitForLoads only
		// returns if the failed reload closes its dialog.
		EventBus.getDefault().post(1, "initRegistData");
		Details.waitForLoads();
		EventBus.getDefault().post(1, "initHomeWorkData");
		Details.waitForLoads();
		BackendServer.start();

		// With more than six entries the show-all arrow shows.
		for (int i = 1; i <= 7; i++) {
			Details.load(store, "{'homework': [{'activityid': 15, 'userid': 2, 'text': '作业" + i + "'}]}");
		}
		EventBus.getDefault().post(1, "initHomeWorkData");
		Details.waitForLoads();
		assertEquals(View.VISIBLE, details.findViewById(R.id.showAllHomeWorkImg).getVisibility());
	}

	@Test
	public void collectsAndUncollects() {
		// No login call comes first here, and the first tap is expected to show a dialog.
		DetailsActivity details = Details.open(11);
		View star = details.findViewById(R.id.starImg);
		assertFalse(star.isSelected());
		star.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(store.stars.size() == 2);

		login(store, 1);
		star.performClick();
		idleUntilToast("收藏成功");
		assertTrue(star.isSelected());
		// The newest star record belongs to user 1, who was just logged in.
		assertEquals(1, store.stars.get(store.stars.size() - 1).userid);

		star.performClick();
		idleUntilToast("已取消收藏");
		assertFalse(star.isSelected());
		// Uncollecting removes user 1's star, bringing the count back to the two seen before
		// collecting.
		assertEquals(2, store.stars.size());
	}

	@Test
	public void asksAndAnswersAQuestion() {
		login(store, 1);
		final DetailsActivity details = Details.open(11);
		details.findViewById(R.id.questionTipsTxt).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.linear_comment).getVisibility());
		View send = details.findViewById(R.id.send_text);
		// Send stays disabled until the comment box has text.
		assertFalse(send.isEnabled());
		((TextView) details.findViewById(R.id.eidt_comment)).setText("几点集合？");
		assertTrue(send.isEnabled());
		send.performClick();
		idleUntilToast("发布提问成功！");
		waitForQuestion(details, "几点集合？");
		// A new question is stored with parentid 0; an answer stores its question's id instead.
		assertEquals(0, store.comments.get(store.comments.size() - 1).parentid);

		// Answer the newest question, which is listed first.
		ViewGroup first = (ViewGroup) ((ViewGroup) details.findViewById(R.id.container)).getChildAt(0);
		// Tapping the reply icon aims the next send at this question, so the text is posted as an
		// answer.
		first.findViewById(R.id.resonseImg2).performClick();
		((TextView) details.findViewById(R.id.eidt_comment)).setText("早上八点。");
		send.performClick();
		waitForQuestion(details, "营地君: 早上八点。");
		Store.Comment answer = store.comments.get(store.comments.size() - 1);
		// The answer's parentid is the id of the question saved just before it.
		assertEquals(store.comments.get(store.comments.size() - 2).id, answer.parentid);
	}

	@Test
	public void listsTheRegistrants() {
		login(store, 2);
		DetailsActivity details = Details.open(11);
		// Starts the registrant list with the creator's id as the userid extra, 1 for activity 11.
		details.findViewById(R.id.loadMoreView).performClick();
		Intent started = shadowOf(details).getNextStartedActivity();
		assertEquals("1", started.getStringExtra("userid"));
		final PeopleList_Activity people = Details.start(PeopleList_Activity.class, started);
		Details.waitForLoads();
		assertEquals("报名人员(3)", text(people, R.id.Info_txt));
		ListView list = (ListView) people.findViewById(R.id.people_list);
		// Rows sort by initial: A for Amy, L for 李雷, W for 王小明, which puts 李雷 at row 1 under an L
		// header.
		assertEquals("Amy", name(list, 0));
		assertEquals("李雷", name(list, 1));
		assertEquals("王小明", name(list, 2));
		// A viewer who is not the creator sees the middle four digits masked: 13800000001 becomes
		// 138****0001.
		assertEquals("138****0001", text(list.getAdapter().getView(1, null, list), R.id.phone_txt));
		assertEquals("L", text(list.getAdapter().getView(1, null, list), R.id.catalog));

		// The creator sees the phones in full.
		login(store, 1);
		// The same intent again, now logged in as user 1, who created activity 11.
		PeopleList_Activity creator = Details.start(PeopleList_Activity.class, started);
		Details.waitForLoads();
		ListView all = (ListView) creator.findViewById(R.id.people_list);
		assertEquals("13800000001", text(all.getAdapter().getView(1, null, all), R.id.phone_txt));

		// An activity nobody signed up for shows no-data, and retry loads again.
		Intent none = new Intent(started).putExtra("actid", "2");
		PeopleList_Activity empty = Details.start(PeopleList_Activity.class, none);
		Details.waitForLoads();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.common_no_data_layout).getVisibility());
		Details.load(store, "{'registrations': [{'activityid': 2, 'userid': 2, 'name': '王小明', 'phone': '13800000002', 'people': 1}]}");
		// Retry loads again, now finding one row, so the list frame shows and the count reads 1.
		empty.findViewById(R.id.common_click_retry_tv).performClick();
		Details.waitForLoads();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.frm).getVisibility());
		assertEquals("报名人员(1)", text(empty, R.id.Info_txt));

		// No reply: the loading dialog closes and the letter bar can be touched.
		BackendServer.stop();
		PeopleList_Activity failed = Details.start(PeopleList_Activity.class, started);
		Details.waitForLoads();
		SideBar bar = (SideBar) failed.findViewById(R.id.fast_scroller);
		// After the failed load, the test only needs this touch at 5,5 on the letter bar to finish
		// without an exception.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		BackendServer.start();
	}

	@Test
	public void pagesThroughAllHomework() {
		login(store, 1);
		DetailsActivity details = Details.open(11);
		// Twelve entries exceed six, so the arrow shows and this tap starts the all-homework list.
		details.findViewById(R.id.showAllHomeWorkImg).performClick();
		final AllHomeworkOfActivities all = Details.start(AllHomeworkOfActivities.class, shadowOf(details).getNextStartedActivity());
		Details.waitForLoads();
		final ListView list = (ListView) all.findViewById(R.id.listView);
		// The first page holds ten of the twelve entries, footers not counted, with the newest
		// first.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("作业12", text(list.getAdapter().getView(0, null, list), R.id.content));

		// A refresh and a load-more that get no reply stop their spinners; the next load-more asks again.
		BackendServer.stop();
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) all.findViewById(R.id.swipeRefresh);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !swipe.isRefreshing();
			}
		});
		scrollToEnd(list);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// isLoading is read by reflection from the list; it turns false once the load-more
				// gives up.
				return !(Boolean) ReflectionHelpers.getField(list, "isLoading");
			}
		});
		BackendServer.start();

		scrollToEnd(list);
		// With the server back, the next page adds entries 2 and 1, bringing the count to 12.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getFooterViewsCount() == 12;
			}
		});

		// A row likes its homework as in the feed.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.zan).performClick();
		idleUntilToast("点赞成功");
		assertTrue(store.homework.get(store.homework.size() - 1).likes.contains(1));
	}

	private static void scrollToEnd(ListView list) {
		// The list is its own scroll listener, so the test can call it directly.
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) list;
		int count = list.getAdapter().getCount();
		// Reports every item as visible (first 0, visible and total both count) and then an idle
		// state, as a scroll that stopped at the bottom would.
		l.onScroll(list, 0, count, count);
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void waitForQuestion(final DetailsActivity details, final String text) {
		// Polls because the question appears only after the backend answers and the list is
		// rebuilt.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(details.findViewById(R.id.container)).contains(text);
			}
		});
	}

	private static String name(ListView list, int position) {
		// Builds a fresh row view from the adapter rather than reading rows laid out on screen.
		return text(list.getAdapter().getView(position, null, list), R.id.name_txt);
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
