/*
 * Binds the registered ColorTones to gallery_item cells: the tone's icon (its index is the icon's
 * drawable id), its name and a check that follows isSelected. A click selects the clicked tone and
 * clears every other, so one tone stays selected; getSelectedPosition gives its position, the
 * index the engine reads from the registry.
 */
package com.dravitor.videowallpaper.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitor.video.ColorTone;

import java.util.List;

public class FilterAdapter extends BaseAdapter {
	private List tones = null ;
	private LayoutInflater inflater;
	private int screenWidth = 480 ;
	private int screenHeight = 800 ;

	public FilterAdapter(Context context, List tones, int width, int height) {
		this.tones = tones ;
		this.screenWidth = width ;
		this.screenHeight = height ;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return tones.size();
	}

	@Override
	public Object getItem(int position) {
		return tones.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.gallery_item, parent, false);
		}
		ColorTone tone = (ColorTone) tones.get(position);
		ImageView image = (ImageView) view.findViewById(R.id.dispImage);
		image.setImageResource(tone.getIndex());
		image.setMaxHeight(screenWidth / 2);
		((TextView) view.findViewById(R.id.titleText)).setText(tone.getName());
		((CheckBox) view.findViewById(R.id.chkBox)).setChecked(tone.isSelected());
		tone.setView(view);
		return view;
	}

	public void onItemClick(int position, View view) {
		for (int i = 0; i < tones.size(); i++) {
			((ColorTone) tones.get(i)).setSelected(i == position);
		}
		notifyDataSetChanged();
	}

	/**
	 * Position of the first selected tone, or 0 (the first tone) when none is selected.
	 */
	public int getSelectedPosition() {
		for (int i = 0; i < tones.size(); i++) {
			if (((ColorTone) tones.get(i)).isSelected()) {
				return i;
			}
		}
		return 0;
	}
}
