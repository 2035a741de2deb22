/*
 * Exercises the homework sub-tab of the activity tab: rendering a post with its comments, counts
 * and pictures, paging with a retry after a failed page, likes, follows, comments, the login
 * prompt, and a late reply after a filter has emptied the feed. Each test starts the backend,
 * optionally logs in or seeds data through the store, opens the feed with openFeed, and finds the
 * row it needs by its text. After each action the test checks both the row's state on screen and
 * the store's homework, likes, followers or comments, so a change that only shows locally or only
 * reaches the server fails.
 */
package com.zenmelia.yinghuochong.activity;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.idleUntilToast;
import static com.zenmelia.yinghuochong.TestSupport.login;
import static com.zenmelia.yinghuochong.TestSupport.texts;
import static com.zenmelia.yinghuochong.activity.ActivityTab.list;
import static com.zenmelia.yinghuochong.activity.ActivityTab.open;
import static com.zenmelia.yinghuochong.activity.ActivityTab.pick;
import static com.zenmelia.yinghuochong.activity.ActivityTab.row;
import static com.zenmelia.yinghuochong.activity.ActivityTab.view;
import static com.zenmelia.yinghuochong.activity.ActivityTab.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.modle.HomeworkListInfo;
import com.zenmelia.yinghuochong.ui.DetailsActivity;
import com.zenmelia.yinghuochong.ui.LoginOrRegister_Activity;
import com.zenmelia.yinghuochong.ui.MainActivity;
import com.zenmelia.yinghuochong.ui.ViewPagerActivity;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class HomeworkFeedTest {

	/**
	 * The text of the seeded post that most tests use to find their row.
	 */
	private static final String POST = "上次露营的星空，孩子说还想再去！";

	/** MainActivity on the homework sub-tab of the activity tab. */
	private static MainActivity openFeed() {
		MainActivity main = open();
		// tab_ll_1 switches the activity tab to its homework sub-tab.
		view(R.id.tab_ll_1).performClick();
		return main;
	}

	@Test
	public void showsTheHomeworkFeed() {
		backend();
		MainActivity main = openFeed();
		View row = row(list("homework"), POST);
		// The comment loads separately from the row, so the test waits for it before checking the
		// other texts and counts.
		waitFor(row, "营地君: 拍得真好！");
		assertTrue(texts(row).containsAll(Arrays.asList("小明", "1个赞", "1条评论", "周末亲子露营", "营地君", "1人参加", "1人作业")));
		assertEquals("1", ((TextView) view(R.id.homework_num)).getText().toString());

		((GridView) row.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
		Intent pictures = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(2, pictures.getStringArrayListExtra("viewpagerlist").size());
		assertEquals(1, pictures.getIntExtra("position", 0));
		row.findViewById(R.id.active).performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1, details.getIntExtra("activityid", 0));

		// The "户外" type has no homework, so the feed shows its empty-state text.
		pick(R.id.tab_type, "户外");
		waitFor((View) list("homework").getParent(), "暂无数据，点击刷新");
	}

	@Test
	public void aPageThatFailedIsAskedForAgain() throws InterruptedException {
		Store store = backend();
		StringBuilder posts = new StringBuilder();
		// Twenty posts need two pages, and the first load stops at 10 rows.
		for (int i = 1; i <= 20; i++) {
			posts.append(i > 1 ? "," : "").append("{\"activityid\":3,\"userid\":1,\"areaid\":\"294\",\"typeid\":2,\"text\":\"作业")
					.append(i).append("\"}");
		}
		store.load("{\"homework\":[" + posts + "]}");
		openFeed();
		final ListView list = list("homework");
		waitForCount(list, 10);
		View scroll = view(R.id.scrollView);
		// Stopping the server before scrolling to the bottom makes the request for the second page
		// fail; scrolling to 1 first ensures the jump to the bottom counts as a move.
		BackendServer.stop();
		scroll.scrollTo(0, 1);
		scroll.scrollTo(0, 100000);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A RemoteDataHandler log entry that mentions homelist marks the failed request;
				// the sleep and idle then let its failure finish on the main thread.
				return ShadowLog.getLogsForTag("RemoteDataHandler").toString().contains("homelist");
			}
		});
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		BackendServer.start();
		scroll.scrollTo(0, 1);
		// After the restart the same scroll must ask for the second page again and reach all 20
		// rows, so the failed page was not counted as loaded.
		scroll.scrollTo(0, 100000);
		waitForCount(list, 20);
	}

	private static void waitForCount(final ListView list, final int count) {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == count;
			}
		});
	}

	@Test
	public void likesAHomework() {
		Store store = backend();
		store.load("{\"homework\":[{\"activityid\":3,\"userid\":1,\"areaid\":\"294\",\"typeid\":2,\"text\":\"香山的红叶\",\"likes\":[2]}]}");
		login(store, 2);
		openFeed();
		View liked = row(list("homework"), "香山的红叶").findViewById(R.id.zan);
		// A post this user already likes shows as selected and disabled, so it cannot be liked a
		// second time.
		assertTrue(liked.isSelected() && !liked.isEnabled());
		View zan = row(list("homework"), POST).findViewById(R.id.zan);
		assertFalse(zan.isSelected());
		zan.performClick();
		idleUntilToast("点赞成功");
		assertTrue(zan.isSelected());
		// Index 0 is the seeded post, whose likes must now include user 2.
		assertTrue(store.homework.get(0).likes.contains(2));
		// Redrawn (the feed's comment loads redraw rows at any time), the row stays liked.
		((BaseAdapter) list("homework").getAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		zan = row(list("homework"), POST).findViewById(R.id.zan);
		assertTrue(zan.isSelected() && !zan.isEnabled());
	}

	@Test
	public void aRowBoundJustBeforeAFilterEmptiesTheFeedKeepsItRunning() throws Exception {
		backend();
		openFeed();
		ListView list = list("homework");
		row(list, POST);
		pick(R.id.tab_type, "户外");
		Thread.sleep(300);
		// The row is bound before the emptied list is handled, with its comments not yet loaded
		// (as after any reload), so it asks for them; their reply comes after the empty list.
		((HomeworkListInfo) list.getAdapter().getItem(0)).setList(null);
		list.getAdapter().getView(0, null, list);
		Thread.sleep(300);
		// The feed must still end on the empty-state text, so the late comment reply may not bring
		// rows back or stop the screen.
		waitFor((View) list.getParent(), "暂无数据，点击刷新");
	}

	@Test
	public void likingWhileLoggedOutAsksToLogIn() {
		Store store = backend();
		MainActivity main = openFeed();
		row(list("homework"), POST).findViewById(R.id.zan).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.dialog_login)));
		// Only the seeded like remains, so a click while logged out sent nothing to the server.
		assertEquals(1, store.homework.get(0).likes.size());
		// The dialog's call_phone button confirms and opens the login hub.
		dialog.getWindow().getDecorView().findViewById(R.id.call_phone).performClick();
		assertEquals(LoginOrRegister_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void followsAndUnfollowsAHomework() {
		Store store = backend();
		// User 2 starts as a follower, so the first click unfollows and the second follows again.
		store.homework.get(0).followers.add(2);
		login(store, 2);
		openFeed();
		View follow = row(list("homework"), POST).findViewById(R.id.subcribe);
		assertTrue(follow.isSelected());
		follow.performClick();
		idleUntilToast("已取消关注");
		assertFalse(follow.isSelected());
		assertTrue(store.homework.get(0).followers.isEmpty());
		follow.performClick();
		idleUntilToast("关注成功");
		assertTrue(follow.isSelected());
		assertTrue(store.homework.get(0).followers.contains(2));
	}

	@Test
	public void commentsOnAHomework() {
		Store store = backend();
		login(store, 2);
		MainActivity main = openFeed();
		View row = row(list("homework"), POST);
		row.findViewById(R.id.comment).performClick();
		((EditText) main.findViewById(R.id.edit_comment)).setText("下次带上我");
		main.findViewById(R.id.send_text).performClick();
		idleUntilToast("评论成功！");
		waitFor(row, "小明: 下次带上我");
		// The seeded comment plus the new one make two.
		assertEquals(2, store.opcomments.size());
	}
}
