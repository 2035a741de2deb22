/*
 * Tests that BrowseActivity loads the URL from its "url" extra with a loading dialog that
 * onPageFinished hides, follows links in its own WebView, steps back through the WebView's history
 * on the back key and finishes only when no history is left.
 */
package com.zenmelia.yinghuochong.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zenmelia.yinghuochong.R;
import com.zenmelia.yinghuochong.ui.gathering.BrowseActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {

	@Test
	public void showsThePageAndGoesBackInItsHistory() {
		String page = "http://share.example:8090/huodong/share/huodong.html?actid=1";
		String link = "http://share.example:8090/huodong/share/huodong.html?actid=2";
		BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, new Intent().putExtra("url", page)).setup().get();
		WebView web = (WebView) browse.findViewById(R.id.wbShow);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(page, shadow.getLastLoadedUrl());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The shadow WebView does not record loads in its history, so each page is pushed by hand.
		shadow.pushEntryToHistory(page);
		shadow.getWebViewClient().onPageFinished(web, page);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Returning true means the link is loaded in this same view rather than handed elsewhere.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(link);
		// With two history entries, back is consumed and returns to the first page.
		assertTrue(browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(page, web.getUrl());
		// Nothing is left to go back to, so a full back press finishes the screen.
		browse.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		browse.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(browse.isFinishing());
	}
}
