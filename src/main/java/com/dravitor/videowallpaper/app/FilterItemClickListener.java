/*
 * Hands a click on a grid cell to the ActivityFilter's adapter, which applies its selection rule.
 */
package com.dravitor.videowallpaper.app;

import android.view.View;
import android.widget.AdapterView;

class FilterItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityFilter activity;

	FilterItemClickListener(ActivityFilter activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.adapter.onItemClick(position, view);
	}
}
