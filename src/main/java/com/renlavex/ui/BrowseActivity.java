package com.renlavex.ui;

/**
 * In-app browser for the "url" extra; the fuller gathering.BrowseActivity does the work.
 */
public class BrowseActivity extends com.zenmelia.yinghuochong.ui.gathering.BrowseActivity {
}
