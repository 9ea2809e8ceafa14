package com.dravitor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerLibraryTest {
	@Before
	public void setUp() {
		ColorToneRegistry.clearTones(0);
	}

	@Test
	public void registryAddsFindsAndClearsTones() {
		assertTrue(ColorToneRegistry.addTone("Warm", new float[3][4], 11));
		assertFalse(ColorToneRegistry.addTone("Warm", new float[3][4], 12));
		assertFalse(ColorToneRegistry.addTone(null, new float[3][4], 13));
		assertTrue(ColorToneRegistry.hasTone("Warm"));
		assertEquals(11, ColorToneRegistry.findTone("Warm").getIndex());
		assertNull(ColorToneRegistry.findTone("Cold"));
		assertSame(ColorToneRegistry.defaultTone, ColorToneRegistry.getTone(1));
		ColorToneRegistry.clearTones(5);
		assertFalse(ColorToneRegistry.hasTone("Warm"));
	}

	@Test
	public void playerTakesRegisteredTonesByIndexOrNameAndRefusesASecondStop() {
		ColorToneRegistry.addTone("Warm", new float[3][4], 11);
		ColorToneRegistry.addTone("Cold", new float[3][4], 12);
		VideoPlayer player = new VideoPlayer();
		assertSame(ColorToneRegistry.findTone("Warm"), player.colorTone);
		assertTrue(player.setColorToneByIndex(1));
		assertSame(ColorToneRegistry.findTone("Cold"), player.colorTone);
		assertFalse(player.setColorToneByIndex(2));
		assertTrue(player.setColorToneByName("Warm"));
		assertFalse(player.setColorToneByName("Blue"));
		assertSame(ColorToneRegistry.findTone("Warm"), player.colorTone);
		assertEquals(VideoPlayer.PLAYER_CMD_FAILED, player.stop2());
	}

	@Test
	public void textTextureMakesTheTextBitmapAndUploadsIt() {
		TextTexture texture = new TextTexture();
		texture.initGl();
		texture.setText("Hello");
		assertNotEquals(-12345, (int) ReflectionHelpers.getField(texture, "textureId"));
		assertNotNull(ReflectionHelpers.getField(texture, "bitmap"));
	}
}
