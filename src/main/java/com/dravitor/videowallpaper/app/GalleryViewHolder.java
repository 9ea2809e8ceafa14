/*
 * Holds one gallery row's thumbnail view, checkbox and list position, plus the adapter that
 * created it.
 */
package com.dravitor.videowallpaper.app;

import android.widget.CheckBox;
import android.widget.ImageView;

public class GalleryViewHolder {
	ImageView thumbView;
    CheckBox checkBox;
    int position ;
    final GalleryAdapter adapter;
    
    public GalleryViewHolder(GalleryAdapter adapter)
    {
        this.adapter = adapter;
    }
}
