package com.zenmelia.yinghuochong.other;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.login;
import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.ui.MyInfo_Activity;

import backend.BackendServer;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

	@Test
	public void showsTheSignUpWithThePhoneOnlyToTheActivityCreator() {
		Store store = backend();
		store.load("{\"registrations\":[{\"id\":7,\"activityid\":3,\"userid\":1,\"name\":\"李华\",\"phone\":\"13912345678\",\"people\":3}]}");
		login(store, 2);
		MyInfo_Activity creator = open("2");
		assertEquals("李华", text(creator, R.id.name_txt));
		assertEquals("13912345678", text(creator, R.id.phone_txt));
		assertEquals("3人", text(creator, R.id.num_txt));
		assertEquals("60元", text(creator, R.id.prize_txt));
		assertEquals("香山徒步", text(creator, R.id.action_txt));

		login(store, 1);
		assertEquals("139****5678", text(open("2"), R.id.phone_txt));
	}

	@Test
	public void aFailedLoadStopsWaiting() {
		login(backend(), 2);
		BackendServer.stop();
		Robolectric.buildActivity(MyInfo_Activity.class, new Intent().putExtra("registId", 7L).putExtra("userid", "2")).setup();
		final Dialog waiting = ShadowDialog.getLatestDialog();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !waiting.isShowing();
			}
		});
		BackendServer.start();
	}

	private static MyInfo_Activity open(String userid) {
		Intent intent = new Intent().putExtra("registId", 7L).putExtra("userid", userid);
		final MyInfo_Activity screen = Robolectric.buildActivity(MyInfo_Activity.class, intent).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.action_txt).length() > 0;
			}
		});
		return screen;
	}

	private static String text(MyInfo_Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
