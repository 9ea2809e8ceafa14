/*
 * Hands a click on a grid cell to the ActivityGallery's adapter, which applies its selection rule.
 */
package com.dravitor.videowallpaper.app;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityGallery activity;

	GalleryItemClickListener(ActivityGallery activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.adapter.onItemClick(position, view);
	}
}
