/*
 * Runs as a JUnit test so that Robolectric supplies the Android runtime, with NATIVE graphics so
 * that draw() produces real pixels. The steps are: start the backend server, drive MainActivity
 * through setup(), and wait until no network call is in flight and the camp list has rows. The
 * decor view is then laid out at a fixed pixel size, and the texts of on-screen views are printed
 * before the PNG is written.
 */
package com.zenmelia.yinghuochong;

import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmelia.yinghuochong.ui.MainActivity;

import backend.BackendServer;

/**
 * The start command (README): runs the backend stand-in and the app's launcher screen with
 * Robolectric as its host, prints the texts the first screen shows and writes a screenshot of it
 * to target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		// setup() runs create, start and resume, which begins the first screen's network loads.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView camps = (ListView) main.findViewById(R.id.camp_list);
				return camps.getAdapter() != null && camps.getAdapter().getCount() > 0;
			}
		});
		// Lets the image loader's pictures arrive before the screenshot.
		Thread.sleep(1000);
		// Runs callbacks that were queued on the main looper during the sleep.
		shadowOf(Looper.getMainLooper()).idle();
		View root = main.getWindow().getDecorView();
		// The xhdpi qualifier scales by 2, so the configured 360×640 dp screen is 720×1280 px.
		int width = 720;
		int height = 1280;
		// EXACTLY specs force the root to the full screen size whatever the default window size
		// is; layout then places it at the origin.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		System.out.println("First screen shows: " + onScreen(root, new ArrayList<String>()));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/first-screen.png");
		// FileOutputStream does not create missing directories, so target must already exist. PNG
		// is lossless, so the quality value 100 has no effect.
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}

	/**
	 * Collects, depth-first, the text of every TextView that is VISIBLE and has some part inside
	 * the window according to getGlobalVisibleRect. A hidden or off-screen parent skips its whole
	 * subtree. Returns the same list it was given.
	 */
	private static List<String> onScreen(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				onScreen(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}
}
