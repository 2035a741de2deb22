/*
 * Robolectric tests of publishing homework for activity 31 from its details screen. They cover
 * picking photos through the picture dialog's result, choosing a place from the map, the checks
 * made before upload, and publishing again after failures. Bimp.tempSelectBitmap is a static list
 * the publish screen shares, so it is cleared before each case. details is kept so the first test
 * can wait for the new entry to appear there.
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

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renlavex.utils.Bimp;
import com.renlavex.widget.UserHeadimgSetDialogActivity2;
import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.BaiduMapActivity;
import com.zenmelia.yinghuochong.ui.DetailsActivity;
import com.zenmelia.yinghuochong.ui.Publish_Activity;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class PublishHomeworkTest {

	private Store store;
	/**
	 * Set by openPublish and read after publishing to watch for the new entry.
	 */
	private DetailsActivity details;

	@Before
	public void activity() {
		// Photos picked in an earlier case would otherwise count toward the eight-picture limit.
		Bimp.tempSelectBitmap.clear();
		store = backend();
		// Activity 31 started a day ago and runs three days.
		Details.load(store, "{'activities': [{'id': 31, 'userid': 1, 'typeid': 2, 'title': '潮白河骑行', 'startInDays': -1, 'days': 3,"
				+ " 'address': '北京市顺义区', 'headpic': 'seed/t31.png'}]}");
		login(store, 2);
	}

	@After
	public void close() {
		Details.closeAll();
	}

	@Test
	public void publishesHomeworkWithPictures() {
		Publish_Activity publish = openPublish();
		assertEquals("潮白河骑行", ((TextView) publish.findViewById(R.id.title_txt)).getText().toString());
		addPicture(publish);
		addPicture(publish);
		// Two photos plus the add cell make three grid cells.
		assertEquals(3, ((GridView) publish.findViewById(R.id.img_grid)).getAdapter().getCount());

		publish.findViewById(R.id.locat_lin).performClick();
		ShadowActivity.IntentForResult map = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(BaiduMapActivity.class.getName(), map.intent.getComponent().getClassName());
		Intent place = new Intent().putExtra("address", "北京市顺义区潮白河").putExtra("lat", "40.1").putExtra("lng", "116.7");
		// Returns a place as the map screen's result; lat and lng travel as strings.
		shadowOf(publish).receiveResult(map.intent, Activity.RESULT_OK, place);
		assertEquals("北京市顺义区潮白河", ((TextView) publish.findViewById(R.id.local_txt)).getText().toString());

		((TextView) publish.findViewById(R.id.message_edt)).setText("骑完啦，风很大");
		publish.findViewById(R.id.publish_txt).performClick();
		idleUntilToast("发布作业成功");
		assertTrue(publish.isFinishing());
		Store.Homework homework = store.homework.get(store.homework.size() - 1);
		assertEquals(31, homework.activityid);
		// typeid 2 comes from the activity, not from anything typed on the form.
		assertEquals(2, homework.typeid);
		assertEquals(2, homework.pics.size());
		assertEquals("北京市顺义区潮白河", homework.address);
		assertTrue(homework.pics.get(0).startsWith("http://"));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(details.findViewById(R.id.homework_contaner)).contains("骑完啦，风很大");
			}
		});
	}

	@Test
	public void checksPicturesAndText() {
		Publish_Activity publish = openPublish();
		publish.findViewById(R.id.publish_txt).performClick();
		// Pictures are checked before text, so an empty form first reports the missing picture.
		assertEquals("请选择上传的图片", ShadowToast.getTextOfLatestToast());
		addPicture(publish);
		publish.findViewById(R.id.publish_txt).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// Eight more tries after the first photo: the ninth is refused with a toast and the list
		// stays at eight.
		for (int i = 2; i <= 9; i++) {
			addPicture(publish);
		}
		assertEquals("最多只能选择8张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(8, Bimp.tempSelectBitmap.size());
		assertEquals(1, store.homework.size());
	}

	@Test
	public void publishesAgainAfterAFailure() {
		Publish_Activity publish = openPublish();
		addPicture(publish);
		((TextView) publish.findViewById(R.id.message_edt)).setText("骑完啦，风很大");
		final View button = publish.findViewById(R.id.publish_txt);

		// The upload gets no reply.
		BackendServer.stop();
		pressUntilEnabled(button);
		assertEquals("网络或服务器异常", ShadowToast.getTextOfLatestToast());
		BackendServer.start();

		// The upload works, but the server fails on a broken record while saving.
		store.homework.add(null);
		// Clears the first failure's toast, so the assert below reads a toast from this attempt.
		ShadowToast.reset();
		pressUntilEnabled(button);
		assertEquals("网络或服务器异常", ShadowToast.getTextOfLatestToast());
		// Removes the broken record so the third press can save.
		store.homework.remove(null);

		button.performClick();
		idleUntilToast("发布作业成功");
		assertEquals("骑完啦，风很大", store.homework.get(store.homework.size() - 1).text);
	}

	/** Presses publish and waits until the button can be pressed again. */
	private static void pressUntilEnabled(final View button) {
		button.performClick();
		// The button is disabled while a publish is in flight and enabled again after a failure.
		assertFalse(button.isEnabled());
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return button.isEnabled();
			}
		});
		// Also waits for the loading dialog, so the next press does not begin with one still
		// showing.
		Details.waitForLoads();
	}

	private Publish_Activity openPublish() {
		details = Details.open(31);
		details.findViewById(R.id.showHomeWorkTipsTxt).performClick();
		Intent started = shadowOf(details).getNextStartedActivity();
		// The tips text starts the publish screen with the activity id as the string extra actid.
		assertEquals("31", started.getStringExtra("actid"));
		return Details.start(Publish_Activity.class, started);
	}

	/** Taps the add cell and answers the picture dialog with a photo, as the framework would. */
	private static void addPicture(Publish_Activity publish) {
		GridView grid = (GridView) publish.findViewById(R.id.img_grid);
		// The add cell is the last grid cell: with no photos the count is 1 and it sits at
		// position 0.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, add, add);
		ShadowActivity.IntentForResult dialog = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(UserHeadimgSetDialogActivity2.class.getName(), dialog.intent.getComponent().getClassName());
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		// Returns a 40 by 30 bitmap under the data extra as the picture dialog's result.
		shadowOf(publish).receiveResult(dialog.intent, Activity.RESULT_OK, photo);
	}
}
