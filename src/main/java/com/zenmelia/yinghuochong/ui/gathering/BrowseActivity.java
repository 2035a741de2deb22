/*
 * Displays a web page passed in the "url" intent extra, with the page title in the header and a
 * progress dialog until loading finishes. onCreate shows the dialog, clears the WebView cache and
 * calls loadData, which loads the page and configures JavaScript, DOM storage and cache-first
 * loading. The WebView, userid and reloadType are static so Reload can call JavaScript functions
 * in the page from other classes. The back key walks the web history before closing the activity.
 */
package com.zenmelia.yinghuochong.ui.gathering;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelia.yinghuochong.R;

public class BrowseActivity extends Activity {
    private LinearLayout linearLayoutBack;
    /**
     * Static so Reload can reach it; it holds the view of the most recently created instance.
     */
    public static WebView wbShow;
    private TextView TextView02;
    private String bUrl;
    private ProgressDialog progressDialog = null;
    public static String userid = "";
    /**
     * Chooses which page function Reload calls; userid is used only for type "3".
     */
    public static String reloadType = "1";

    public static BrowseActivity instance;
    private String WXPay = "";

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        Intent intent = getIntent();
        bUrl = intent.getStringExtra("url");
        WXPay = intent.getStringExtra("WXPay");
        setContentView(R.layout.activity_browse);
        linearLayoutBack = (LinearLayout) findViewById(R.id.linearLayoutBack);
        linearLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowseActivity.this.finish();
            }
        });
        TextView02 = (TextView) findViewById(R.id.TextView02);
        // The dialog can be dismissed with the back key but not by touching outside it.
        progressDialog = ProgressDialog.show(this, null, "请稍后...", true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        wbShow = (WebView) findViewById(R.id.wbShow);
        // Passing true also clears disk files, so the cache-first mode set in loadData starts from
        // an empty cache.
        wbShow.clearCache(true);
        loadData(bUrl);
    }

    /**
     * 刷新页面
     */
    public static void Reload() {
        // Requires onCreate to have run, since wbShow is null until then; "1" calls andriod(), "2"
        // calls andriod2(), "3" calls andriodDenglu with userid inserted unquoted, and any other
        // value does nothing.
        if (reloadType.equals("1")) {
            wbShow.loadUrl("javascript:andriod();");
        } else if (reloadType.equals("2")) {
            wbShow.loadUrl("javascript:andriod2();");
        } else if (reloadType.equals("3")) {
            wbShow.loadUrl("javascript:andriodDenglu(" + userid + ");");
        }
    }

    public void loadData(String url) {
        // Loads an empty document first so any previous content is cleared before the new URL
        // loads.
        wbShow.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        wbShow.loadUrl(url);
        wbShow.getSettings().setAllowFileAccess(true);
        wbShow.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = wbShow.getSettings();
        webSettings.setUseWideViewPort(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(false);
        // Cached responses are used whenever present, regardless of age, before the network is
        // tried.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);

        webSettings.setDomStorageEnabled(true);
        wbShow.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Called for every finished page, including pages reached through links.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        wbShow.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                TextView02.setText(title);
                super.onReceivedTitle(view, title);
            }
        });

    }

    /**
     * 重写返回键判断是否是网络视图后退状态
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history present, back returns to the previous page; otherwise the default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && wbShow.canGoBack()) {
            wbShow.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
