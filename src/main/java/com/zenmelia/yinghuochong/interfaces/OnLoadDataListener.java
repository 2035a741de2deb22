package com.zenmelia.yinghuochong.interfaces;

/**
 * Told by a child list when a load ends.
 */
public interface OnLoadDataListener {

	/** isNoHasMore is true when the refreshed list came back empty. */
	void onRefresh(boolean isNoHasMore);

	/** hasMoreData is false when the last page has arrived. */
	void onLoadMore(boolean hasMoreData);
}
