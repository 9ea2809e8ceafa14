package com.dravitor.videowallpaper.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Parcel;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.dravitor.video.ColorToneRegistry;
import com.dravitor.video.VideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMediaExtractor.class)
public class WallpaperTest {
	@Before
	public void setUp() {
		Device.mountStorage();
		Device.internalVideos.clear();
		Device.externalVideos.clear();
		WallpaperSettings.setClipList(null);
	}

	private static ArrayList<String> startedClips() {
		ArrayList<String> started = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PLANB_VIDEOPLAYER")) {
			if (item.msg.startsWith("start() START FileName:")) {
				started.add(item.msg.substring("start() START FileName:".length()));
			}
		}
		return started;
	}

	@Test
	public void playsTwoClipsInTurnWrapsAndRestoresTheListAfterRestart() throws Exception {
		Device.addClip("/sdcard/DCIM/a.mp4", 4);
		Device.addClip("/sdcard/DCIM/b.mp4", 4);
		Wallpaper service = Robolectric.setupService(Wallpaper.class);
		assertTrue(new File("/sdcard/wonderwall/WonderwallSample.mp4").isFile());
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = Device.surfaceHolder();
		engine.onCreate(holder);
		ArrayList clips = new ArrayList();
		clips.add(new Clip(1, "a.mp4", "a", 1, "", "0", "video/mp4", "1", "160x120", "/sdcard/DCIM/a.mp4"));
		clips.add(new Clip(2, "b.mp4", "b", 1, "", "0", "video/mp4", "1", "160x120", "/sdcard/DCIM/b.mp4"));
		WallpaperSettings.setClipList(clips);

		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 160, 120);
		assertTrue(Device.runMainLooperUntil(() -> startedClips().size() >= 3, 20000));
		assertEquals("/sdcard/DCIM/a.mp4", startedClips().get(0));
		assertEquals("/sdcard/DCIM/b.mp4", startedClips().get(1));
		assertEquals("/sdcard/DCIM/a.mp4", startedClips().get(2));

		engine.onVisibilityChanged(false);
		VideoPlayer player = ReflectionHelpers.getField(engine, "player");
		assertTrue(Device.runMainLooperUntil(() -> player.getState() == VideoPlayer.PLAYER_READY, 10000));
		engine.onDestroy();
		WallpaperSettings.setClipList(null);
		service.onCreateEngine().onCreate(holder);
		assertEquals(2, WallpaperSettings.getSelectedClips().size());
		assertEquals("/sdcard/DCIM/b.mp4", ((Clip) WallpaperSettings.getSelectedClips().get(1)).getData());
	}

	@Test
	public void noChosenClipPlaysTheSample() throws Exception {
		Device.addClip("/sdcard/wonderwall/WonderwallSample.mp4", 2);
		Wallpaper service = Robolectric.setupService(Wallpaper.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = Device.surfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 160, 120);
		assertEquals("/sdcard/wonderwall/WonderwallSample.mp4", startedClips().get(0));
		engine.onSurfaceDestroyed(holder);
	}

	@Test
	public void settingsKeepWhatEachPickerReturns() throws Exception {
		Device.addVideoRow(false, 7, "holiday", "/sdcard/DCIM/holiday.mp4");
		Device.addVideoRow(false, 8, "holiday_480p", "/sdcard/DCIM/holiday_480p.mp4");
		Device.addVideoRow(true, 3, "tone", "/system/media/tone.mp4");
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
		WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);

		// Internal first, the 480p file skipped: cell 1 is the external holiday clip.
		Device.pick(settings, "selectVideos", 1);
		assertEquals(1, WallpaperSettings.getSelectedClips().size());
		assertEquals("/sdcard/DCIM/holiday.mp4", ((Clip) WallpaperSettings.getSelectedClips().get(0)).getData());

		Device.pick(settings, "selectFilter", 4);
		assertEquals(4, WallpaperSettings.getFilterParam());
		assertEquals(29, ColorToneRegistry.getTones().size());

		Device.pick(settings, "selectImage");
		assertNull(WallpaperSettings.getImagePath());
	}

	@Test
	public void galleryPreselectsPassedClipsAndResetClearsThem() throws Exception {
		Device.addVideoRow(false, 7, "holiday", "/sdcard/DCIM/holiday.mp4");
		Device.addVideoRow(false, 9, "beach", "/sdcard/DCIM/beach.mp4");
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
		ArrayList passed = new ArrayList();
		Clip beach = new Clip(9, "beach.mp4", "beach", 1, "", "0", "video/mp4", "1", "160x120", "/sdcard/DCIM/beach.mp4");
		beach.setSelected(true);
		passed.add(beach);
		android.content.Intent intent = new android.content.Intent().putParcelableArrayListExtra("GalleryActivityParam", passed);
		ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, intent).setup().get();
		assertTrue(((Clip) gallery.clips.get(1)).isSelected());
		gallery.findViewById(R.id.gallery_btn_reset).performClick();
		assertEquals(false, ((Clip) gallery.clips.get(1)).isSelected());
	}

	@Test
	public void clipSurvivesAParcel() {
		Clip clip = new Clip(5, MediaType.IMAGE, "/sdcard/wonderwall/a.png");
		clip.setSelected(true);
		Parcel parcel = Parcel.obtain();
		clip.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Clip back = (Clip) Clip.CREATOR.createFromParcel(parcel);
		assertEquals(MediaType.IMAGE, back.getMediaType());
		assertEquals("/sdcard/wonderwall/a.png", back.getFilePath());
		assertTrue(back.isSelected());
	}

	@Test
	public void effectScreenLogsItsLifecycle() {
		Robolectric.buildActivity(ActivityEffect.class).setup().pause().destroy();
		assertEquals(4, ShadowLog.getLogsForTag("VWALL_EFFECT_ACTIVITY").size());
	}
}
