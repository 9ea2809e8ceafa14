/*
 * Hands a click on a grid cell to the ActivityImage's adapter, which applies its selection rule.
 */
package com.dravitor.videowallpaper.app;

import android.view.View;
import android.widget.AdapterView;

class ImageItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityImage activity;

	ImageItemClickListener(ActivityImage activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.adapter.onItemClick(position, view);
	}
}
