/*
 * Maps each name to the upper-case first letter of its pinyin from CharacterParser, or "#" when
 * that letter is not A–Z, and sorts with PinyinComparator. A second test lays out a SideBar 270 px
 * tall, drags a touch down it, and records what the listener and the overlay TextView report.
 */
package com.renlavex.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sign-up list is grouped by the first pinyin letter of each name, "#" last, and the side
 * bar jumps to the letter under the finger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinyinSortTest {

	@Test
	public void namesSortByPinyinLetterWithHashLast() {
		// "8号" and the blank name produce no letter in A–Z, so both map to "#". "bob" and "Alice"
		// keep their own letters.
		String[] names = { "张伟", "8号", "bob", "李娜", "Alice", " " };
		List<SortModel> list = new ArrayList<SortModel>();
		for (String name : names) {
			// the same mapping as PeopleList_Activity.filledData
			SortModel m = new SortModel();
			m.setUsername(name);
			String letter = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
			m.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
			list.add(m);
		}
		Collections.sort(list, new PinyinComparator());

		assertEquals("zhangwei", CharacterParser.getInstance().getSelling("张伟"));
		String order = "";
		for (SortModel m : list) {
			order += m.getSortLetters();
		}
		// The expected order is A (Alice), B (bob), L (李娜), Z (张伟), then the two "#" entries. The
		// test does not fix the order between the two "#" names.
		assertEquals("ABLZ##", order);
		assertEquals("Alice", list.get(0).getUsername());
		assertEquals("张伟", list.get(3).getUsername());
	}

	@Test
	public void sideBarReportsTheTouchedLetter() {
		SideBar bar = new SideBar(RuntimeEnvironment.getApplication(), null);
		// The expected letters fit 27 bands of 10 px each. y 5 gives index 0 (A), y 125 gives
		// index 12 (M), and y 265 gives index 26 (#).
		bar.layout(0, 0, 30, 270);
		TextView overlay = new TextView(RuntimeEnvironment.getApplication());
		bar.setTextView(overlay);
		final List<String> got = new ArrayList<String>();
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				got.add(s);
			}
		});

		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 125, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 265, 0));
		// While the finger is down the overlay shows the current letter. After ACTION_UP it is
		// expected to be hidden.
		assertEquals("#", overlay.getText().toString());
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 15, 265, 0));

		// Exactly one report per letter reached.
		assertEquals("[A, M, #]", got.toString());
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}
}
