/*
 * Media item shared by the galleries and passed between activities. It is built either from a
 * MediaStore video row (filePath stays "") or from an id, a media type and a file path (the
 * MediaStore fields stay ""). Selection is kept as an int 0/1 so it can be parcelled with
 * writeInt. writeToParcel and readFromParcel must use the same field order: id, type code,
 * selected, id again, the MediaStore fields, then filePath.
 */
package com.dravitor.videowallpaper.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import java.io.Serializable;

public class Clip implements Parcelable, Serializable
{	
	/**
	 * Defaults to VIDEO, which is also what readFromParcel leaves when it reads an unknown type
	 * code.
	 */
	private MediaType mediaType = MediaType.VIDEO;

	// Media list request types
	static final int MEDIA_VIDEO				= 1;
	static final int MEDIA_VIDEO_INTERNAL		= 2;
	static final int MEDIA_VIDEO_EXTERNAL		= 3;
	
	// Default Parcel Item setting
	private Integer id 							= 0;
	private String displayName 					= "";
	private String title 						= "";
	private Integer size 						= 0;
	private String label 						= "";
	private String dateAdded 					= "";
	private String mimeType 					= "";
	private String duration 					= "";
	private String resolution 					= "";
	private String data 						= "";
	private String filePath						= "";
	private int selected						= 0;
	
	// Thumbnail View (not written to the parcel)
	View thumbnailView = null;
	
	/* Constructor */
	public Clip(int id, 
			String displayName, String title, int size, String label, String dateAdded,  
			String mimeType, String duration, String resolution, 
			String data) {
		
		this.id = id;
		this.displayName = displayName;
		this.title = title;
		this.size = size;
		this.label = label;
		this.dateAdded = dateAdded;
		this.mimeType = mimeType;
		this.duration = duration;
		this.resolution = resolution;
		this.data = data;
		
		Log.d("VWALL_MOVIECLIP", "Movie Clip ID:" + this.id);
		Log.d("VWALL_MOVIECLIP", "DisplayName:" + this.displayName);
		Log.d("VWALL_MOVIECLIP", "Title:" + this.title);
		Log.d("VWALL_MOVIECLIP", "MadeDate:" + this.dateAdded);
		Log.d("VWALL_MOVIECLIP", "Mime:" + this.mimeType);
		Log.d("VWALL_MOVIECLIP", "Duration:" + this.duration);
		Log.d("VWALL_MOVIECLIP", "resolution:" + this.resolution);
		Log.d("VWALL_MOVIECLIP", "data:" + this.data);
	}
	
	/**
	 * The Parcelable contract looks up this static field by name to rebuild Clip objects; the raw
	 * type is why the warning is suppressed.
	 */
	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new ClipCreator();
	
	public Clip(Parcel src)
	{
		readFromParcel(src);
	}

	/**
	 * Reads must follow writeToParcel's order exactly, or every later field shifts. The id is read
	 * twice; the second read overwrites the first with the value written at the same position.
	 */
	private void readFromParcel(Parcel src)
	{
		// Media 
		this.id = src.readInt();

		// Codes map 1 to IMAGE, 2 to VIDEO, 3 to AUDIO and 4 to TEXT, the same as in
		// writeToParcel. Any other code leaves mediaType unchanged.
		int type = src.readInt();
		
		if(type == 1) {
			this.mediaType = MediaType.IMAGE;
		} else
		if(type == 2) {
			this.mediaType = MediaType.VIDEO;
		} else 
		if(type == 3) {
			this.mediaType = MediaType.AUDIO;
		} else
		if(type == 4) {
			this.mediaType = MediaType.TEXT;
		}
		
		// Selection
		this.selected = src.readInt();
		// Movie
		this.id = src.readInt();
		this.displayName = src.readString();
		this.title = src.readString();
		this.size = src.readInt();
		this.label = src.readString();
		this.dateAdded = src.readString();
		this.mimeType = src.readString();
		this.duration = src.readString();
		this.resolution = src.readString();
		this.data = src.readString();
		
		// filePath
		this.filePath = src.readString();
	}
	
	/* Constructor */
	public Clip(Integer id, MediaType mediaType, String filePath) {
		
		this.id = id;
		this.filePath = filePath;
		this.mediaType = mediaType;
		
		Log.d("VWALL_MOVIECLIP", "id:" + this.id);
		Log.d("VWALL_MOVIECLIP", "mediaType:" + this.mediaType);
		Log.d("VWALL_MOVIECLIP", "file:" + this.filePath);
	}
	
	/* Set Methods */
	public void setThumbnailView(View thumbnailView) {
		this.thumbnailView = thumbnailView;
	}
	
	public void setSelected(boolean selected) {
		// Stored as 1 or 0; isSelected treats any non-zero value as selected.
		this.selected = (selected == true ? 1 : 0);
	}
	
	/* Get Methods */
	public boolean isSelected() {
		return (this.selected != 0);
	}

	public Integer getId() {
		return this.id;
	}

	public MediaType getMediaType() {
		return this.mediaType;
	}

	public String getTitle() {
		return this.title;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	public Integer getSize() {
		return this.size;
	}
	
	public String getMimeType() {
		return this.mimeType;
	}
	
	public String getDuration() {
		return this.duration;
	}
	
	public String getResolution() {
		return this.resolution;
	}
	
	public String getFilePath() {
		return this.filePath;
	}
	
	public String getDateAdded() {
		return this.dateAdded;
	}

	public String getData() {
		return this.data;
	}
	
	public View getThumbnailView() {
		return this.thumbnailView;
	}

	/* Parcel write */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Media
		dest.writeInt(this.id);

		// Starts at the IMAGE code, so a mediaType that matches none of the branches, including
		// null, is written as 1 and read back as IMAGE. A VIDEO clip writes 2, which reads back as
		// VIDEO.
		int type = 1;
		
		if(this.mediaType == MediaType.IMAGE) {
			type = 1;
		} else
		if(this.mediaType == MediaType.VIDEO) {
			type = 2;
		} else
		if(this.mediaType == MediaType.AUDIO) {
			type = 3;
		} else
		if(this.mediaType == MediaType.TEXT) {
			type = 4;
		}
		dest.writeInt(type);

		// Selection
		dest.writeInt(this.selected);
		// Movie
		dest.writeInt(this.id);
		dest.writeString(this.displayName);
		dest.writeString(this.title);
		dest.writeInt(this.size);
		dest.writeString(this.label);
		dest.writeString(this.dateAdded);
		dest.writeString(this.mimeType);
		dest.writeString(this.duration);
		dest.writeString(this.resolution);
		dest.writeString(this.data);
		
		// File Path
		dest.writeString(this.filePath);
	}
}
