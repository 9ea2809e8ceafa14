package com.dravitor.videowallpaper.app;

import android.media.MediaExtractor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;

/**
 * Robolectric's extractor refuses a second selectTrack of the track already selected, which a
 * device accepts; the audio thread selects its track before every read.
 */
@Implements(MediaExtractor.class)
public class DeviceMediaExtractor extends ShadowMediaExtractor {
	@Implementation
	protected void selectTrack(int index) {
		if (getSampleTrackIndex() != index) {
			super.selectTrack(index);
		}
	}
}
