/*
 * Settings screen of the live wallpaper. It keeps the chosen clips, audio flag, color tone index
 * and overlay image path in static fields that VideoWallpaperEngine reads, and stores the choices
 * in the "WallPaperSettings" prefs so the engine's listener sees them. The video, filter and image
 * entries open the picker activities, which send the new choice back under the same extra key.
 */
package com.dravitor.videowallpaper.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import java.util.ArrayList;

public class WallpaperSettings extends PreferenceActivity
{
	private final static String TAG = "VWALL_SETTINGS";
	
	private final static String PREFS_NAME = "WallPaperSettings";
	
	// Request codes
	private final static int REQUEST_GALLERY = 1;
	private final static int REQUEST_FILTER = 2;
	private final static int REQUEST_IMAGE = 3;
	
	// Current choices, shared with the engine
	private static ArrayList selectedClips = null;
	private static boolean audioEnabled = false;
	private static int filterParam = 0;
	private static String imagePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getPreferenceManager().setSharedPreferencesName(PREFS_NAME);
		getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
		addPreferencesFromResource(R.xml.wallpaper_settings);
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		audioEnabled = prefs.getBoolean("checkAudioOnOff", false);
		filterParam = prefs.getInt("selectFilter", 0);
		imagePath = prefs.getString("selectImage", null);
		
		Log.d(TAG, "onCreate audio:" + audioEnabled + " filter:" + filterParam + " image:" + imagePath);
	}

	/**
	 * The checkbox has already toggled and saved itself when this is called, so its state is
	 * copied into the static flag here.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference)
	{
		String key = preference.getKey();
		Log.d(TAG, "onPreferenceTreeClick key:" + key);
		
		if("checkAudioOnOff".equals(key))
		{
			audioEnabled = ((CheckBoxPreference)preference).isChecked();
		}
		else if("selectVideos".equals(key))
		{
			Intent intent = new Intent(this, ActivityGallery.class);
			if(selectedClips != null)
			{
				intent.putParcelableArrayListExtra("GalleryActivityParam", selectedClips);
			}
			startActivityForResult(intent, REQUEST_GALLERY);
		}
		else if("selectFilter".equals(key))
		{
			Intent intent = new Intent(this, ActivityFilter.class);
			intent.putExtra("FilterActivityParam", filterParam);
			startActivityForResult(intent, REQUEST_FILTER);
		}
		else if("selectImage".equals(key))
		{
			Intent intent = new Intent(this, ActivityImage.class);
			intent.putExtra("ImageActivityParam", imagePath);
			startActivityForResult(intent, REQUEST_IMAGE);
		}
		
		return super.onPreferenceTreeClick(screen, preference);
	}

	/**
	 * The pickers answer with RESULT_CANCELED, so only the data is looked at. Each choice is kept
	 * and committed to the prefs; the clip ids go under "selectVideos" so the engine reloads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(data == null)
		{
			Log.d(TAG, "onActivityResult no data, request:" + requestCode);
			return;
		}
		
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
		
		switch(requestCode)
		{
			case REQUEST_GALLERY: {
					selectedClips = (ArrayList)data.getSerializableExtra("GalleryActivityParam");
					
					StringBuilder ids = new StringBuilder();
					if(selectedClips != null)
					{
						for(int i = 0; i < selectedClips.size(); i++)
						{
							if(i > 0)
							{
								ids.append(",");
							}
							ids.append(((Clip)selectedClips.get(i)).getId());
						}
					}
					Log.d(TAG, "onActivityResult clips:" + ids);
					editor.putString("selectVideos", ids.toString());
				}
				break;
			case REQUEST_FILTER: {
					filterParam = data.getIntExtra("FilterActivityParam", filterParam);
					Log.d(TAG, "onActivityResult filter:" + filterParam);
					editor.putInt("selectFilter", filterParam);
				}
				break;
			case REQUEST_IMAGE: {
					imagePath = data.getStringExtra("ImageActivityParam");
					if(imagePath != null && imagePath.length() == 0)
					{
						imagePath = null;
					}
					Log.d(TAG, "onActivityResult image:" + imagePath);
					if(imagePath == null)
					{
						editor.remove("selectImage");
					}
					else
					{
						editor.putString("selectImage", imagePath);
					}
				}
				break;
		}
		
		editor.commit();
	}

	/********************************************************************
	 * Static access for the wallpaper engine
	 ********************************************************************/
	public static ArrayList getSelectedClips() {
		return selectedClips;
	}
	
	public static boolean isAudioEnabled() {
		return audioEnabled;
	}
	
	public static int getFilterParam() {
		return filterParam;
	}
	
	public static String getImagePath() {
		return imagePath;
	}
	
	public static void setClipList(ArrayList list) {
		selectedClips = list;
	}
}
