/*
 * Scroll listener of the ActivityImage's grid; scrolling needs no handling beyond the grid's own.
 */
package com.dravitor.videowallpaper.app;

import android.widget.AbsListView;

class ImageScrollListener implements AbsListView.OnScrollListener {
	final ActivityImage activity;

	ImageScrollListener(ActivityImage activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
