// Stand-in for the Umeng social share SDK (ShareAction): no platform SDK is here; it records the share and hands the text to the system share sheet.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class ShareAction {

	/** The last share made, for whoever wants to see it. */
	public static ShareAction last;

	private Context context;
	public String platform;
	public String title;
	public String text;
	public Bitmap media;
	public String targetUrl;

	public ShareAction(Context context) {
		this.context = context;
	}

	public ShareAction setPlatform(String platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(Bitmap media) {
		this.media = media;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public void share() {
		last = this;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// Platform and media are not sent; the share sheet gets only the title, and the text
		// joined to the link.
		send.putExtra(Intent.EXTRA_TEXT, text + "\n" + targetUrl);
		context.startActivity(Intent.createChooser(send, title));
	}
}
