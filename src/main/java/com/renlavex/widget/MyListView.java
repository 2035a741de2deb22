package com.renlavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenmelia.yinghuochong.R;

/**
 * ListView that asks for the next page when it is scrolled to its last row and more pages exist.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	private View footerProgress;
	private View footerText;
	private LoadDataListener mLoadDataListener;
	private boolean hasMore;
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footer = LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_footer_view, this, false);
		footerProgress = footer.findViewById(R.id.pull_to_refresh_footer_progress);
		footerText = footer.findViewById(R.id.pull_to_refresh_footer_text);
		showFooter(false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setLoadDataListener(LoadDataListener listener) {
		mLoadDataListener = listener;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void onLoadComplete(boolean success) {
		isLoading = false;
		showFooter(false);
	}

	private void showFooter(boolean show) {
		int visibility = show ? View.VISIBLE : View.GONE;
		footerProgress.setVisibility(visibility);
		footerText.setVisibility(visibility);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount
				&& hasMore && !isLoading) {
			isLoading = true;
			showFooter(true);
			mLoadDataListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	public interface LoadDataListener {
		void onLoadMore();
	}
}
