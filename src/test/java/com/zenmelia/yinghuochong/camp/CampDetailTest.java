/*
 * Robolectric tests of the camp detail screen, run against the local backend that backend() starts
 * and whose Store each test seeds with load(). open builds CampDetail_Activity from an intent with
 * a "campid" extra, then waits until the comment list has settled. Each test then clicks views and
 * polls with idleUntil until the asynchronous replies show. The detail field holds the activity
 * that text, comment and waitForComments read, so open, or a direct build into that field, must
 * come first. comment() runs the whole comment flow: it opens the box, types, sends, waits for the
 * success toast and the new row, and then checks that the box is hidden again.
 */
package com.zenmelia.yinghuochong.camp;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.idleUntilToast;
import static com.zenmelia.yinghuochong.TestSupport.login;
import static com.zenmelia.yinghuochong.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.MyApp;
import com.zenmelia.yinghuochong.ui.CampDetail_Activity;
import com.zenmelia.yinghuochong.ui.LoginOrRegister_Activity;
import com.zenmelia.yinghuochong.ui.MainActivity;
import com.zenmelia.yinghuochong.ui.ViewPagerActivity;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class CampDetailTest {

	/**
	 * Set by open or by a test; every helper below reads its views from this activity.
	 */
	private CampDetail_Activity detail;

	private void open(String campid) {
		Intent intent = new Intent().putExtra("campid", campid);
		detail = Robolectric.buildActivity(CampDetail_Activity.class, intent).setup().get();
		waitForComments();
	}

	/**
	 * Done when either a comment row exists or the "no comments" layout is visible, so one helper
	 * serves camps with and without evaluations.
	 */
	private void waitForComments() {
		final ViewGroup comments = (ViewGroup) detail.findViewById(R.id.common_list);
		final View none = detail.findViewById(R.id.nocommon_lin);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getChildCount() > 0 || none.getVisibility() == View.VISIBLE;
			}
		});
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * Asserts the latest dialog is still showing, so a dismissed dialog fails the test instead of
	 * handing back a view from a hidden window.
	 */
	private static TextView dialogView(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (TextView) dialog.findViewById(id);
	}

	/** Opens the comment box from the given view, writes the text and sends it. */
	private void comment(View opener, String words) {
		// The opener must reveal the comment box before any text is typed into it.
		opener.performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_comment).getVisibility());
		((EditText) detail.findViewById(R.id.eidt_comment)).setText(words);
		detail.findViewById(R.id.send_text).performClick();
		// The toast alone does not show the list has changed, so this also waits until the sent
		// words appear among the list's texts.
		idleUntilToast("评论成功！");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(detail.findViewById(R.id.common_list)).toString().contains(words);
			}
		});
		// After a successful send the comment box must be hidden again.
		assertEquals(View.GONE, detail.findViewById(R.id.linear_comment).getVisibility());
	}

	@Test
	public void showsACampFromItsRow() {
		// These two evaluations of camp 1 come before the backend's own ones; the later comment
		// and its reply appear only on the next page.
		Store store = backend();
		store.load("{\"evaluates\":[{\"campid\":1,\"userid\":1,\"text\":\"第二条\"},{\"campid\":1,\"userid\":2,\"text\":\"第三条\"}]}");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView camps = (ListView) main.findViewById(R.id.camp_list);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(camps).contains("雁栖湖房车营地");
			}
		});
		// texts gives four strings per row (price, name, recommendation, address), so the name's
		// index divided by 4 is its row: a name at index 5 is in row 1.
		camps.getChildAt(texts(camps).indexOf("雁栖湖房车营地") / 4).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("campid"));
		// Built from the intent MainActivity really started, so the campid is the one the click
		// produced.
		detail = Robolectric.buildActivity(CampDetail_Activity.class, intent).setup().get();
		final ListView prices = (ListView) detail.findViewById(R.id.price_list);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for both the title and the two price rows; the comments are loaded
				// separately, so they get their own wait.
				return "雁栖湖房车营地".equals(text(R.id.title_txt)) && prices.getChildCount() == 2;
			}
		});
		waitForComments();

		assertEquals("126人推荐", text(R.id.good_txt));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.homecar_txt).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.wifi_txt).getVisibility());
		assertEquals("北京-北京市-怀柔区", text(R.id.address_txt));
		assertEquals(store.camps.get(0).describe, text(R.id.content_txt));
		GridView pictures = (GridView) detail.findViewById(R.id.grid_view);
		// The grid's adapter items are the picture address strings themselves, three for this
		// camp.
		assertEquals(3, pictures.getAdapter().getCount());
		assertEquals("http://images.example:8090/seed/camp1_a.png", pictures.getAdapter().getItem(0));
		assertEquals(Arrays.asList("房车营位", "工作日280/天", "节假日380/天"), texts(prices.getChildAt(0)));

		// The parameter table: a header and the first 3 rows, then all 5.
		ListView params = (ListView) detail.findViewById(R.id.parame_list);
		// The adapter count includes one header row: 4 means the header plus the first 3 rows, and
		// 6 means the header plus all 5.
		assertEquals(4, params.getAdapter().getCount());
		detail.findViewById(R.id.seeall_txt).performClick();
		assertEquals("收起", text(R.id.seeall_txt));
		assertEquals(6, params.getAdapter().getCount());
		detail.findViewById(R.id.seeall_txt).performClick();
		assertEquals("查看全部", text(R.id.seeall_txt));
		assertEquals(4, params.getAdapter().getCount());

		// Evaluations come 2 at a time; the bottom of the page brings the next ones.
		final View comments = detail.findViewById(R.id.common_list);
		// The first page holds only the two seeded evaluations.
		assertTrue(texts(comments).containsAll(Arrays.asList("第三条", "第二条")));
		assertFalse(texts(comments).contains("环境很好，晚上很安静。"));
		View scroll = detail.findViewById(R.id.scroll_view);
		// Scrolling far past the end reaches the bottom, which requests the next page of
		// evaluations together with their replies.
		scroll.scrollTo(0, 100000);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(comments).contains("营地君 回复 小明: 谢谢，欢迎再来！");
			}
		});

		// The header image opens the viewer with a single picture, not the grid's three.
		detail.findViewById(R.id.img).performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(Arrays.asList("http://images.example:8090/seed/camp1.png"), viewer.getStringArrayListExtra("viewpagerlist"));

		// The call row shows a dialog with the number; confirming it starts ACTION_CALL with a
		// tel: address built from the same number.
		detail.findViewById(R.id.call_rel).performClick();
		assertEquals("拨打：010-61234567", dialogView(R.id.call_phone_number).getText().toString());
		dialogView(R.id.call_phone).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-61234567", call.getDataString());
	}

	@Test
	public void aMissingPriceAndLoadsThatFail() {
		Store store = backend();
		// A null workday price is shown as "工作日暂无", while the holiday price is still formatted as
		// usual.
		store.camps.get(0).prices.get(0).workprice = null;
		store.load("{\"evaluates\":[{\"campid\":1,\"userid\":1,\"text\":\"第二条\"},{\"campid\":1,\"userid\":2,\"text\":\"第三条\"}]}");
		open("1");
		final ListView prices = (ListView) detail.findViewById(R.id.price_list);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prices.getChildCount() == 2;
			}
		});
		assertEquals(Arrays.asList("房车营位", "工作日暂无", "节假日380/天"), texts(prices.getChildAt(0)));

		// With the backend down the next comments don't come, and a camp opened meanwhile stops waiting.
		BackendServer.stop();
		final View scroll = detail.findViewById(R.id.scroll_view);
		scroll.scrollTo(0, 100000);
		Robolectric.buildActivity(CampDetail_Activity.class, new Intent().putExtra("campid", "1")).setup();
		// Taken right after the second build, so it is that activity's waiting dialog.
		final Dialog waiting = ShadowDialog.getLatestDialog();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !waiting.isShowing();
			}
		});
		// Back up, the bottom of the page brings them.
		BackendServer.start();
		final View comments = detail.findViewById(R.id.common_list);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves near the top and then to the bottom, so every check reaches the
				// bottom anew until a load succeeds.
				scroll.scrollTo(0, 1);
				scroll.scrollTo(0, 100000);
				return texts(comments).contains("环境很好，晚上很安静。");
			}
		});
	}

	@Test
	public void commentsAndRepliesOnACamp() {
		Store store = backend();
		// User 1 writes a top-level comment on camp 2, which then becomes the first row.
		login(store, 1);
		open("2");
		comment(detail.findViewById(R.id.addcommon1_txt), "营地很干净");

		// Switching to user 2 before replying makes the reply's author differ from the comment's.
		login(store, 2);
		ViewGroup review = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.common_list)).getChildAt(0);
		comment(review.findViewById(R.id.resonseImg2), "同感");
		// Read again because the list has been refilled after the reply; the earlier row reference
		// may no longer be shown.
		review = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.common_list)).getChildAt(0);
		// The row's last two texts are the comment and the reply line, which names the replier,
		// then the author replied to.
		assertEquals(Arrays.asList("营地很干净", "小明 回复 营地君: 同感"),
				texts(review).subList(texts(review).size() - 2, texts(review).size()));
	}

	@Test
	public void commentingNeedsALoginAndText() {
		Store store = backend();
		// Kept to prove that nothing was written to the store by the end of the test.
		int saved = store.evaluates.size();
		open("2");
		// Logged out, the add button shows the login dialog instead of the comment box; confirming
		// opens LoginOrRegister_Activity.
		detail.findViewById(R.id.addcommon1_txt).performClick();
		assertEquals(detail.getString(R.string.dialog_login), dialogView(R.id.call_phone_number).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.linear_comment).getVisibility());
		dialogView(R.id.call_phone).performClick();
		assertEquals(LoginOrRegister_Activity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		login(store, 1);
		detail.findViewById(R.id.addcommon1_txt).performClick();
		View send = detail.findViewById(R.id.send_text);
		// The send button stays disabled until the box has text.
		assertFalse(send.isEnabled());
		((EditText) detail.findViewById(R.id.eidt_comment)).setText("好");
		assertTrue(send.isEnabled());
		// Logging out after the button is enabled checks that the send itself tests the login: it
		// shows the dialog again and stores nothing.
		MyApp.getInstance().logout();
		send.performClick();
		assertEquals(detail.getString(R.string.dialog_login), dialogView(R.id.call_phone_number).getText().toString());
		assertEquals(saved, store.evaluates.size());
	}
}
