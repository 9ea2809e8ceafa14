/*
 * Scroll listener of the ActivityGallery's grid; scrolling needs no handling beyond the grid's own.
 */
package com.dravitor.videowallpaper.app;

import android.widget.AbsListView;

class GalleryScrollListener implements AbsListView.OnScrollListener {
	final ActivityGallery activity;

	GalleryScrollListener(ActivityGallery activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
