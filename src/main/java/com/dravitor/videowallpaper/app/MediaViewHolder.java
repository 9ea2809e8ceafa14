/*
 * Holds one media row's thumbnail view, checkbox and list position, plus the adapter that created
 * it.
 */
package com.dravitor.videowallpaper.app;

import android.widget.CheckBox;
import android.widget.ImageView;

public class MediaViewHolder {
	ImageView thumbView;
    CheckBox checkBox;
    int position ;
    final MediaListAdapter adapter;
    
    public MediaViewHolder(MediaListAdapter adapter)
    {
        this.adapter = adapter;
    }
}
