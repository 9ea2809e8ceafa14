/*
 * Rebuilds Clip objects from a Parcel, so clip lists survive being passed in an Intent.
 */
package com.dravitor.videowallpaper.app;

import android.os.Parcel;
import android.os.Parcelable;

class ClipCreator implements Parcelable.Creator<Clip> {
	@Override
	public Clip createFromParcel(Parcel src) {
		return new Clip(src);
	}

	@Override
	public Clip[] newArray(int size) {
		return new Clip[size];
	}
}
