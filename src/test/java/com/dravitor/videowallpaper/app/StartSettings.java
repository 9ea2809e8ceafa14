/*
 * Runs the settings screen end to end and prints each result, not asserting. The device gets one
 * internal and three external video rows, a stub thumbnail and two PNGs in wonderwall. Each picker
 * is opened through Device.pick, tapped, closed with Back, and its answer is printed next to the
 * matching static getter on WallpaperSettings. Last, the audio box is ticked and the getter is
 * read back.
 */
package com.dravitor.videowallpaper.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Start: opens the settings screen and each picker from it, makes a choice, presses Back and
 * prints what came back and what the engine's getters then return. Run it with the command in
 * README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSettings {
	@Test
	public void start() throws Exception {
		Device.mountStorage();
		// The internal row lists before the three external ones, so cell positions count from it.
		Device.addVideoRow(true, 1, "ringtone_preview", "/system/media/video/ringtone_preview.mp4");
		Device.addVideoRow(false, 7, "holiday", "/sdcard/DCIM/holiday.mp4");
		Device.addVideoRow(false, 8, "holiday_480p", "/sdcard/DCIM/holiday_480p.mp4");
		Device.addVideoRow(false, 9, "beach", "/sdcard/DCIM/beach.mp4");
		// Every thumbnail request gets this bitmap, so grid cells can be drawn without decoding
		// video.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		// Two files in wonderwall give the image picker cells to tap.
		for (String name : new String[] {"frame_a.png", "frame_b.png"}) {
			try (FileOutputStream out = new FileOutputStream("/sdcard/wonderwall/" + name)) {
				Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}

		WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
		System.out.println("== Settings screen: " + settings.getPreferenceScreen().getPreferenceCount() + " entries");
		for (int i = 0; i < settings.getPreferenceScreen().getPreferenceCount(); i++) {
			System.out.println("  " + settings.getPreferenceScreen().getPreference(i).getTitle());
		}

		System.out.println("== Video picker: tap cells 1 and 2, Back");
		Intent answer = Device.pick(settings, "selectVideos", 1, 2);
		// The gallery's answer is a serializable list under GalleryActivityParam; its elements are
		// cast to Clip.
		for (Object clip : (ArrayList) answer.getSerializableExtra("GalleryActivityParam")) {
			System.out.println("  returned clip: " + ((Clip) clip).getData());
		}
		for (Object clip : WallpaperSettings.getSelectedClips()) {
			System.out.println("  getSelectedClips(): " + ((Clip) clip).getData());
		}

		System.out.println("== Filter picker: tap cell 3, Back");
		answer = Device.pick(settings, "selectFilter", 3);
		System.out.println("  returned index: " + answer.getIntExtra("FilterActivityParam", -1));
		System.out.println("  getFilterParam(): " + WallpaperSettings.getFilterParam());

		System.out.println("== Image picker: tap cell 1, Back");
		answer = Device.pick(settings, "selectImage", 1);
		System.out.println("  returned path: " + answer.getStringExtra("ImageActivityParam"));
		System.out.println("  getImagePath(): " + WallpaperSettings.getImagePath());

		System.out.println("== Audio check box ticked");
		CheckBoxPreference audio = (CheckBoxPreference) settings.findPreference("checkAudioOnOff");
		// setChecked changes the box without a click, so the click is delivered by hand for the
		// settings code that reacts to it.
		audio.setChecked(true);
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), audio);
		System.out.println("  isAudioEnabled(): " + WallpaperSettings.isAudioEnabled());
	}
}
