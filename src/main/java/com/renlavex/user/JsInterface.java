/*
 * Exposes methods to JavaScript in a WebView. Login opens LoginActivity, carrying the page's url
 * and a JSLogin marker. print and printCandan send a comma-separated item list, a time and a note
 * to a network printer at the given address. Both print methods split the list on the calling
 * thread, then connect and print on a new background thread, logging any IOException.
 */
package com.renlavex.user;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zenmelia.yinghuochong.common.MyApp;
import com.renlavex.widget.MyProcessDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class JsInterface {
	private Context context;
	public static MyProcessDialog dialog;
	private MyApp myApp;

	public JsInterface(Context context, MyApp myApp) {
		this.context = context;
		this.myApp = myApp;
	}

	/** 跳转 */
	@JavascriptInterface
	public void jump(int target) {
	}

	@JavascriptInterface
	public void Login(String url) {
		String JSLogin="JSLogin";
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("JSLogin", JSLogin);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	
	@JavascriptInterface
	public void print(final String ip,final String qingdan,final String time,final String beizhu) {
		
		// Splits on commas; for example, "rice,tea" becomes [rice, tea].
		final List<String> print_data=Arrays.asList(qingdan.split(","));
		new Thread(new Runnable() {
			@Override
			public void run() {
				Printer printer=new Printer();
				printer.setIp(ip);
				try {
					printer.connect();
					printer.print(print_data,time,beizhu);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@JavascriptInterface
	public void printCandan(final String ip,final String qingdan,final String time,final String beizhu) {

		final List<String> print_data=Arrays.asList(qingdan.split(","));
		new Thread(new Runnable() {
			@Override
			public void run() {
				Printer printer=new Printer();
				printer.setIp(ip);
				try {
					printer.connect();
					printer.print(print_data,time,beizhu);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
