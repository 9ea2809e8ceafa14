/*
 * Robolectric tests of the tone registry, a player's tone choice and stop, starting playback on
 * shadowed codecs and extractors, and TextTexture's texture swap. setUp empties the registry
 * first, so each test starts from the tones it adds itself. Playback runs on the player's own
 * threads, so that test polls the state with a time limit. DeviceGLES20 stands in for GL deletes
 * and records the texture names.
 */
package com.dravitor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.opengl.GLES20;

import com.dravitor.videowallpaper.app.DeviceMediaExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerLibraryTest {
	@Before
	public void setUp() {
		// Without this, names added in an earlier test would make addTone return false here.
		ColorToneRegistry.clearTones(0);
	}

	@Test
	public void registryAddsFindsAndClearsTones() {
		assertTrue(ColorToneRegistry.addTone("Warm", new float[3][4], 11));
		// A second tone under a name already taken is refused, and so is a null name.
		assertFalse(ColorToneRegistry.addTone("Warm", new float[3][4], 12));
		assertFalse(ColorToneRegistry.addTone(null, new float[3][4], 13));
		assertTrue(ColorToneRegistry.hasTone("Warm"));
		assertEquals(11, ColorToneRegistry.findTone("Warm").getIndex());
		assertNull(ColorToneRegistry.findTone("Cold"));
		// With one tone registered, index 1 is out of range and gives the default tone.
		assertSame(ColorToneRegistry.defaultTone, ColorToneRegistry.getTone(1));
		ColorToneRegistry.clearTones(5);
		assertFalse(ColorToneRegistry.hasTone("Warm"));
	}

	@Test
	public void playerTakesRegisteredTonesByIndexOrNameAndRefusesASecondStop() {
		ColorToneRegistry.addTone("Warm", new float[3][4], 11);
		ColorToneRegistry.addTone("Cold", new float[3][4], 12);
		VideoPlayer player = new VideoPlayer();
		// A new player starts with the first registered tone.
		assertSame(ColorToneRegistry.findTone("Warm"), player.colorTone);
		assertTrue(player.setColorToneByIndex(1));
		assertSame(ColorToneRegistry.findTone("Cold"), player.colorTone);
		// Index 2 is past the two tones, so the call fails.
		assertFalse(player.setColorToneByIndex(2));
		assertTrue(player.setColorToneByName("Warm"));
		assertFalse(player.setColorToneByName("Blue"));
		// The failed "Blue" lookup left the tone chosen by name before it in place.
		assertSame(ColorToneRegistry.findTone("Warm"), player.colorTone);
		// A player that never started refuses the stop.
		assertEquals(VideoPlayer.PLAYER_CMD_FAILED, player.stop2());
	}

	@Test
	@Config(shadows = DeviceMediaExtractor.class)
	public void aPathThatWontOpenLeavesThePlayerReadyAndAClipWithoutSoundStillReportsItsStop() throws Exception {
		// A 64x64 AVC decoder that copies each input buffer to its output.
		ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
				new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
		// Only this path has a track, so start2 on "missing.mp4" returns -1 below.
		ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/DCIM/silent.mp4"),
				MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 120), new byte[4 * 64]);
		VideoPlayer player = new VideoPlayer();
		// Copy-on-write because the listener may be called from the player's threads while the
		// test reads the list.
		List<Integer> events = new CopyOnWriteArrayList<>();
		player.setEventListener((event, param1, param2, param3, param4) -> {
			events.add(event);
			return 0;
		});

		assertEquals(-1, player.start2("/sdcard/DCIM/missing.mp4", 0, false));
		assertEquals(VideoPlayer.PLAYER_READY, player.getState());
		assertEquals(VideoPlayer.PLAYER_CMD_SUCCESS, player.start2("/sdcard/DCIM/silent.mp4", 0, true));
		// Polls every 10 ms for up to 10 s until playback ends and the player is ready again.
		long end = System.currentTimeMillis() + 10000;
		while (player.getState() != VideoPlayer.PLAYER_READY && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(VideoPlayer.PLAYER_READY, player.getState());
		assertTrue(events.contains(VideoPlayer.PLAYER_EVENT_STOPPED));
		player.release();
	}

	@Test
	@Config(shadows = DeviceGLES20.class)
	public void textTextureMakesTheTextBitmapAndUploadsItInPlaceOfTheLastOne() {
		DeviceGLES20.deleted.clear();
		TextTexture texture = new TextTexture();
		texture.initGl();
		texture.setText("Hello");
		int first = ReflectionHelpers.getField(texture, "textureId");
		assertNotEquals(-12345, first);
		assertNotNull(ReflectionHelpers.getField(texture, "bitmap"));
		// The first setText has no earlier texture, so nothing is deleted.
		assertTrue(DeviceGLES20.deleted.isEmpty());
		texture.setText("World");
		assertNotEquals(first, (int) ReflectionHelpers.getField(texture, "textureId"));
		// The second text replaces the first texture, and exactly that name is deleted.
		assertEquals(List.of(first), DeviceGLES20.deleted);
	}

	/** Keeps the texture names a device's GL is told to delete. */
	@Implements(GLES20.class)
	public static class DeviceGLES20 extends ShadowGLES20 {
		/**
		 * Static, so it outlives each test; the test clears it before use.
		 */
		static final List<Integer> deleted = new ArrayList<>();

		@Implementation
		protected static void glDeleteTextures(int n, int[] textures, int offset) {
			// Records the n names from offset in place of a real GL delete.
			for (int i = 0; i < n; i++) {
				deleted.add(textures[offset + i]);
			}
		}
	}
}
