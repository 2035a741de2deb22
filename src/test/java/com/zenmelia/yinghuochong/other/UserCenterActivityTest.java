package com.zenmelia.yinghuochong.other;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntil;
import static com.zenmelia.yinghuochong.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.ui.LoginOrRegister_Activity;
import com.zenmelia.yinghuochong.ui.UserActivity;
import com.zenmelia.yinghuochong.user.SetSystemActivity;
import com.zenmelia.yinghuochong.user.UserCenterActivity;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

	@Test
	public void showsTheUserByTicketAndOpensItsLinks() {
		Store store = backend();
		Store.User user = store.addUser("13900000005", "123456", "小红");
		user.school = "清华大学";
		user.pic = "seed/head5.png";
		login(store, user.id);
		final UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) center.findViewById(R.id.tvName)).getText().toString().equals("小红");
			}
		});
		assertEquals("清华大学", ((TextView) center.findViewById(R.id.tvCollege)).getText().toString());
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !MemoryCacheUtils.findCachedBitmapsForImageUri("http://images.example:8090/seed/head5.png",
						ImageLoader.getInstance().getMemoryCache()).isEmpty();
			}
		});

		center.findViewById(R.id.myHuodong).performClick();
		assertEquals(UserActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		center.findViewById(R.id.write_homework).performClick();
		assertEquals(LoginOrRegister_Activity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		center.findViewById(R.id.rlSetSystem).performClick();
		assertEquals(SetSystemActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
	}
}
