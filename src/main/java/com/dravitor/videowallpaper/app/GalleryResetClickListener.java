/*
 * Reset button of the video picker: clears every clip's selection and redraws the grid.
 */
package com.dravitor.videowallpaper.app;

import android.view.View;

class GalleryResetClickListener implements View.OnClickListener {
	final ActivityGallery activity;

	GalleryResetClickListener(ActivityGallery activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		for (int i = 0; i < activity.clips.size(); i++) {
			((Clip) activity.clips.get(i)).setSelected(false);
		}
		activity.adapter.notifyDataSetChanged();
	}
}
