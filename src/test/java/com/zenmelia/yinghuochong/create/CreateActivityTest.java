/*
 * Drives IssueDetailsActivity, the form for publishing an activity, together with the screens it
 * opens: the picture dialog, album, gallery, date picker and map. Results are carried between
 * screens by hand. start builds the screen the form started from the exact intent it fired, and
 * finish, through reply, delivers that screen's result intent back to the form with RESULT_OK. The
 * first test fills every part of the form, survives a failed upload, and checks the stored
 * activity and the activity tab's list. The other tests check the order of the form's checks and
 * how reused grid cells show their selection.
 */
package com.zenmelia.yinghuochong.create;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.idleUntilToast;
import static com.zenmelia.yinghuochong.TestSupport.login;
import static com.zenmelia.yinghuochong.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.common.BaiduMapActivity;
import com.zenmelia.yinghuochong.ui.AlbumActivity;
import com.zenmelia.yinghuochong.ui.DatePickerActivity;
import com.zenmelia.yinghuochong.ui.GalleryActivity;
import com.zenmelia.yinghuochong.ui.IssueDetailsActivity;
import com.zenmelia.yinghuochong.ui.MainActivity;
import com.zenmelia.yinghuochong.ui.fragments.ActivityFragment;
import com.renlavex.widget.UserHeadimgSetDialogActivity2;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class CreateActivityTest {

	@Test
	public void publishesFromTheMyTabAndTheActivityShowsInTheList() throws Exception {
		Store store = backend();
		login(store, 1);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.activity_lin).performClick();
		// Shows the activity tab loaded before publishing; shows() polls the list held by
		// ActivityFragment.instance.
		idleUntil(shows(store.activities.get(0).title));
		main.findViewById(R.id.my_lin).performClick();
		main.findViewById(R.id.publish).performClick();
		// The controller is kept so the form can be destroyed at the end.
		ActivityController<IssueDetailsActivity> form = start(main, IssueDetailsActivity.class);
		final IssueDetailsActivity issue = form.get();

		((EditText) issue.findViewById(R.id.huodongName)).setText("河边观鸟");
		((EditText) issue.findViewById(R.id.contentName)).setText("带上望远镜，一起看白鹭。");

		// The cover: the picture dialog takes a photo and hands it back.
		issue.findViewById(R.id.fengmiantu_2x).performClick();
		UserHeadimgSetDialogActivity2 dialog = start(issue, UserHeadimgSetDialogActivity2.class).get();
		dialog.findViewById(R.id.btn_take_photo).performClick();
		// The camera intent started by the dialog is answered with an 80×60 bitmap under "data",
		// after which the dialog finishes and hands its result to the form.
		reply(dialog, shadowOf(dialog).getNextStartedActivity(),
				new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
		finish(issue, dialog);

		// One more photo from the album, looked at in the gallery.
		final File photo = new File(issue.getCacheDir(), "river.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The "media" provider answers every query with one row holding the photo's path, so it
		// works only for a one-column projection.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(columns);
				cursor.addRow(new Object[] { photo.getPath() });
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		ShadowApplication app = shadowOf(issue.getApplication());
		// Storage and image read permissions let the album list photos; fine location is needed
		// later by the map.
		app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES",
				Manifest.permission.ACCESS_FINE_LOCATION);
		GridView photos = (GridView) issue.findViewById(R.id.addPhotogridview);
		photos.performItemClick(null, 0, 0);
		AlbumActivity album = start(issue, AlbumActivity.class).get();
		GridView albumGrid = (GridView) album.findViewById(R.id.myGrid);
		albumGrid.performItemClick(null, 0, 0);
		album.findViewById(R.id.send_button).performClick();
		finish(issue, album);
		// After one album photo is sent, the grid's adapter reports two items.
		assertEquals(2, photos.getAdapter().getCount());
		// Item 0 is now a photo, so the same click opens the gallery instead of the album.
		photos.performItemClick(null, 0, 0);
		GalleryActivity gallery = start(issue, GalleryActivity.class).get();
		gallery.findViewById(R.id.back).performClick();
		finish(issue, gallery);

		// A category from the backend's list.
		final GridView types = (GridView) issue.findViewById(R.id.huodongListView);
		// Categories come from the backend, so the test waits for more than one cell before
		// picking the second one.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return types.getChildCount() > 1;
			}
		});
		types.getChildAt(1).findViewById(R.id.tv_itemName).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The pick is applied asynchronously, so the test waits until categorySelected is
				// no longer 0.
				return issue.categorySelected != 0;
			}
		});

		// The dates: the 1st to the 2nd of next month.
		issue.findViewById(R.id.beginDate).performClick();
		DatePickerActivity picker = start(issue, DatePickerActivity.class).get();
		ViewGroup pager = (ViewGroup) picker.findViewById(R.id.viewPager);
		View next = null;
		// Keeps the last pager page that does not contain 今天, which is the month after the current
		// one.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (!texts(pager.getChildAt(i)).contains("今天")) {
				next = pager.getChildAt(i);
			}
		}
		// Clicking 1 and then 2 chooses a range from the 1st to the 2nd.
		cell(next, "1").performClick();
		cell(next, "2").performClick();
		picker.findViewById(R.id.ok).performClick();
		finish(issue, picker);

		// The place: the map locates and the address is typed.
		issue.findViewById(R.id.linearLayout2).performClick();
		final BaiduMapActivity map = start(issue, BaiduMapActivity.class).get();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.99);
		here.setLongitude(116.31);
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		((EditText) map.findViewById(R.id.search_et)).setText("北京市海淀区清河");
		// Waits until the map view's text shows the simulated latitude, proving the fix arrived
		// before the address is confirmed.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) map.findViewById(R.id.bmapView)).getText().toString().contains("39.99");
			}
		});
		map.findViewById(R.id.search_tv).performClick();
		finish(issue, map);

		// The advanced panel: fee, sign-up deadline, ID and age asked at sign-up.
		issue.findViewById(R.id.advanceTxtLayout).performClick();
		EditText fee = (EditText) issue.findViewById(R.id.huodongfeiyongEdt);
		fee.setText("30");
		// Robolectric reports no focused view unless told; on a phone the fee field has it now.
		shadowOf(issue).setCurrentFocus(fee);
		issue.findViewById(R.id.baomingjiezhiEdt).performClick();
		// Confirms the deadline popup with its default date.
		app.getLatestPopupWindow().getContentView().findViewById(R.id.date_ok).performClick();
		final GridView fields = (GridView) issue.findViewById(R.id.yonghuListView);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return fields.getChildCount() == 4;
			}
		});
		// Picks the first and third of the four sign-up fields; they are stored as "1,3", position
		// 0 as 1 and position 2 as 3.
		fields.getChildAt(0).findViewById(R.id.tv_itemName).performClick();
		fields.getChildAt(2).findViewById(R.id.tv_itemName).performClick();

		// The cover upload gets no reply: the user is told, and submits again.
		BackendServer.stop();
		// With the server stopped, the submit fails and shows the network error toast; the form
		// stays open for a second try.
		issue.findViewById(R.id.tijiaoBtn).performClick();
		idleUntilToast("网络或服务器异常");
		BackendServer.start();

		issue.findViewById(R.id.tijiaoBtn).performClick();
		idleUntilToast("发布活动成功！");
		assertTrue(issue.isFinishing());
		idleUntil(shows("河边观鸟"));
		// The new activity is the last one in the store.
		Store.Activity made = store.activities.get(store.activities.size() - 1);
		assertEquals("1,3", made.param);
		assertEquals(1, made.pics.size());
		assertEquals(Double.valueOf(30), made.money);
		// Android destroys the finished form, which clears the shared photo selection.
		form.pause().stop().destroy();
	}

	@Test
	public void checksTitleAndCategory() {
		backend();
		final IssueDetailsActivity issue = Robolectric.buildActivity(IssueDetailsActivity.class).setup().get();
		// With nothing filled in, the title check fires first; once title, content and cover are
		// set, the category check is next.
		issue.findViewById(R.id.tijiaoBtn).performClick();
		assertEquals("请输入活动标题！", ShadowToast.getTextOfLatestToast());
		((EditText) issue.findViewById(R.id.huodongName)).setText("河边观鸟");
		((EditText) issue.findViewById(R.id.contentName)).setText("看白鹭");
		issue.findViewById(R.id.fengmiantu_2x).performClick();
		// Answers the intent fired by the cover button directly, without building the picture
		// dialog.
		reply(issue, shadowOf(issue).getNextStartedActivity(),
				new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
		issue.findViewById(R.id.tijiaoBtn).performClick();
		assertEquals("请选择活动类别！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReusedFieldCellShowsItsOwnSelection() {
		backend();
		IssueDetailsActivity issue = Robolectric.buildActivity(IssueDetailsActivity.class).setup().get();
		issue.findViewById(R.id.advanceTxtLayout).performClick();
		final GridView fields = (GridView) issue.findViewById(R.id.yonghuListView);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return fields.getChildCount() == 4;
			}
		});
		View picked = fields.getChildAt(0);
		View other = fields.getChildAt(1);
		picked.findViewById(R.id.tv_itemName).performClick();
		// Rebinds each cell to the other's position: picked now shows position 1, which is not
		// selected, and other shows the selected position 0, whose text is white.
		fields.getAdapter().getView(1, picked, fields);
		fields.getAdapter().getView(0, other, fields);
		assertEquals(0xff424242, ((TextView) picked.findViewById(R.id.tv_itemName)).getCurrentTextColor());
		assertEquals(0xffffffff, ((TextView) other.findViewById(R.id.tv_itemName)).getCurrentTextColor());
	}

	/** The screen the activity started, built from the intent it started it with. */
	private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
		// Fails if the last started screen is not the expected class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Hands the result the finished screen set back to the screen that started it. */
	private static void finish(Activity from, Activity screen) {
		assertTrue(screen.isFinishing());
		// The screen's own starting intent pairs the result with the request the parent made.
		reply(from, screen.getIntent(), shadowOf(screen).getResultIntent());
	}

	private static void reply(Activity to, Intent started, Intent result) {
		shadowOf(to).receiveResult(started, Activity.RESULT_OK, result);
	}

	private static View cell(View page, String day) {
		GridView grid = (GridView) page.findViewById(R.id.gridView);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View root = grid.getChildAt(i);
			// Disabled cells are skipped, so a day number that appears twice matches only the
			// enabled cell.
			if (root.isEnabled() && day.equals(((TextView) root.findViewById(R.id.date)).getText().toString())) {
				return root;
			}
		}
		// Thrown when the page has no enabled cell for that day.
		throw new AssertionError("no day " + day);
	}

	/** Whether the activity tab's list shows the title. */
	private static Callable<Boolean> shows(final String title) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Reads the static instance at each poll, so the activity tab must already have
				// been created.
				return texts(ActivityFragment.instance.getView()).contains(title);
			}
		};
	}
}
