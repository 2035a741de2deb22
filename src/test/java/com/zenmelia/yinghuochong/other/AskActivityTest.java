/*
 * Tests that AskActivity sends a question on an activity to the backend Store, finishes after the
 * success toast, and refuses with a toast, storing nothing, when the text, the logged-in user or
 * the activity id is missing.
 */
package com.zenmelia.yinghuochong.other;

import static com.zenmelia.yinghuochong.TestSupport.backend;
import static com.zenmelia.yinghuochong.TestSupport.idleUntilToast;
import static com.zenmelia.yinghuochong.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.ui.AskActivity;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AskActivityTest {

	@Test
	public void postsAQuestionOnTheActivity() {
		Store store = backend();
		login(store, 2);
		// New comments are appended, so the question will be at this index.
		int before = store.comments.size();
		AskActivity ask = open("2");
		((EditText) ask.findViewById(R.id.contentTxt)).setText("晚上几点集合？");
		ask.findViewById(R.id.sendImg).performClick();
		idleUntilToast("发布提问成功！");
		assertTrue(ask.isFinishing());
		Store.Comment question = store.comments.get(before);
		assertEquals(2, question.activityid);
		assertEquals(2, question.userid);
		// A parentid of 0 is expected for a question posted straight on the activity.
		assertEquals(0, question.parentid);
		assertEquals("晚上几点集合？", question.content);
	}

	@Test
	public void refusesNoTextNoUserAndNoActivity() {
		Store store = backend();
		int before = store.comments.size();
		// No login has happened yet, so after the empty-text check the send must fail on the user.
		AskActivity ask = open("2");
		ask.findViewById(R.id.sendImg).performClick();
		assertEquals("请输入提问内容！", ShadowToast.getTextOfLatestToast());

		((EditText) ask.findViewById(R.id.contentTxt)).setText("有停车位吗？");
		ask.findViewById(R.id.sendImg).performClick();
		assertEquals("没有用户ID！", ShadowToast.getTextOfLatestToast());

		login(store, 2);
		// An empty activity id is the last case, checked once text and user are both present.
		ask = open("");
		((EditText) ask.findViewById(R.id.contentTxt)).setText("有停车位吗？");
		ask.findViewById(R.id.sendImg).performClick();
		assertEquals("没有活动ID！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, store.comments.size());
	}

	private static AskActivity open(String activityid) {
		// The activity id is passed as a String extra.
		Intent intent = new Intent().putExtra("activityid", activityid);
		return Robolectric.buildActivity(AskActivity.class, intent).setup().get();
	}
}
