package com.dravitor.videowallpaper.app;

import android.media.MediaExtractor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;

import java.io.IOException;

/**
 * Robolectric's extractor refuses a second selectTrack of the track already selected, which a
 * device accepts; the audio thread selects its track before every read. A source with no tracks
 * fails to open with an IOException, as on a device.
 */
@Implements(MediaExtractor.class)
public class DeviceMediaExtractor extends ShadowMediaExtractor {
	@Implementation
	protected void selectTrack(int index) {
		if (getSampleTrackIndex() != index) {
			super.selectTrack(index);
		}
	}

	@Implementation
	protected void setDataSource(String path) {
		super.setDataSource(path);
		if (getTrackCount() == 0) {
			DeviceMediaExtractor.<RuntimeException>raise(new IOException("Failed to instantiate extractor."));
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void raise(Throwable e) throws T {
		throw (T) e;
	}
}
