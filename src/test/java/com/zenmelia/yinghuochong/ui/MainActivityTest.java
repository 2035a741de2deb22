package com.zenmelia.yinghuochong.ui;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.login;
import static com.zenmelia.yinghuochong.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenmelia.yinghuochong.R;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnCampsAndSwitchesTabs() {
		Store store = backend();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.container);
		assertEquals(0, pager.getCurrentItem());
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(main.findViewById(R.id.camp_list)).contains(store().camps.get(0).name);
			}
		});

		main.findViewById(R.id.activity_lin).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(main.findViewById(R.id.activity_lin).isSelected());

		// Without a ticket the "my" tab opens the login hub and stays where it was.
		main.findViewById(R.id.my_lin).performClick();
		assertEquals(2, pager.getCurrentItem());

		login(store, 1);
		main.findViewById(R.id.my_lin).performClick();
		assertEquals(3, pager.getCurrentItem());

		main.findViewById(R.id.camp_lin).performClick();
		assertEquals(0, pager.getCurrentItem());

		main.findViewById(R.id.trip_lin).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(main.findViewById(R.id.trip_lin).isSelected());
	}

	@Test
	public void comingBackStaysOnTheTabLeftWhenMyTabNeededNoLogin() {
		login(backend(), 1);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.my_lin).performClick();
		main.findViewById(R.id.activity_lin).performClick();
		controller.pause().resume();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
	}

	private static Store store() {
		return backend.BackendServer.store();
	}
}
