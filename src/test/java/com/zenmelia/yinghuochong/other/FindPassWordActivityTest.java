/*
 * Tests FindPassWordActivity's two steps: the submit button is clickable only once both fields
 * hold text, and the first submit moves to a new-password page that hides sendCode, changes the
 * hints, empties the fields and disables submit again. On that page the two entries are checked,
 * length first, then content.
 */
package com.zenmelia.yinghuochong.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.ui.FindPassWordActivity;

@RunWith(RobolectricTestRunner.class)
public class FindPassWordActivityTest {

	@Test
	public void movesToTheNewPasswordPageAndChecksBothEntries() {
		FindPassWordActivity screen = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
		EditText first = (EditText) screen.findViewById(R.id.passWordTxt);
		EditText second = (EditText) screen.findViewById(R.id.confirmPassWordTxt);
		View submit = screen.findViewById(R.id.submitBtn);
		// Submit is off while both fields are empty and turns on once both hold text.
		assertFalse(submit.isClickable());
		first.setText("13800000001");
		second.setText("1234");
		assertTrue(submit.isClickable());
		submit.performClick();

		assertEquals(View.GONE, screen.findViewById(R.id.sendCode).getVisibility());
		assertEquals("请输入新密码", first.getHint().toString());
		assertEquals("请确认新密码", second.getHint().toString());
		assertEquals("", first.getText().toString());
		assertFalse(submit.isClickable());
		// Moving to the second page shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		first.setText("abc123");
		second.setText("abc1234");
		submit.performClick();
		// "abc123" has 6 characters and "abc1234" has 7, so the length check fires first; "abc124"
		// also has 6, so only the content check fails.
		assertEquals("两次输入密码长度不一致", ShadowToast.getTextOfLatestToast());
		second.setText("abc124");
		submit.performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
	}
}
