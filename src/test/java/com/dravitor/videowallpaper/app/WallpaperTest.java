/*
 * Checks the wallpaper app under Robolectric, with the extractor shadow that accepts repeated
 * track selection. The tests cover clip order and wrap-around with restore after restart, service
 * start on unmounted storage, and the sample clip when none is chosen. Others cover what each
 * picker returns and preselects, the image loader's memory and disk caches, Clip parceling and the
 * effect screen's lifecycle logging. Clip starts are read back from the player's log tag.
 */
package com.dravitor.videowallpaper.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Parcel;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.dravitor.image.DiskCacheConfig;
import com.dravitor.image.ImageLoader;
import com.dravitor.video.ColorToneRegistry;
import com.dravitor.video.VideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMediaExtractor.class)
public class WallpaperTest {
	/**
	 * Row lists and the clip list are static and outlive a test, so each one starts with none.
	 */
	@Before
	public void setUp() {
		Device.mountStorage();
		Device.internalVideos.clear();
		Device.externalVideos.clear();
		WallpaperSettings.setClipList(null);
	}

	/**
	 * Clip paths in start order: "start() START FileName:/sdcard/DCIM/a.mp4" gives
	 * "/sdcard/DCIM/a.mp4".
	 */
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
		// Setting up the service alone must have written the sample clip into wonderwall.
		assertTrue(new File("/sdcard/wonderwall/WonderwallSample.mp4").isFile());
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = Device.surfaceHolder();
		engine.onCreate(holder);
		ArrayList clips = new ArrayList();
		clips.add(new Clip(1, "a.mp4", "a", 1, "", "0", "video/mp4", "1", "160x120", "/sdcard/DCIM/a.mp4"));
		clips.add(new Clip(2, "b.mp4", "b", 1, "", "0", "video/mp4", "1", "160x120", "/sdcard/DCIM/b.mp4"));
		WallpaperSettings.setClipList(clips);

		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 160, 120);
		// With 4-frame clips, three starts mean a, then b, then a again after the list wraps.
		assertTrue(Device.runMainLooperUntil(() -> startedClips().size() >= 3, 20000));
		assertEquals("/sdcard/DCIM/a.mp4", startedClips().get(0));
		assertEquals("/sdcard/DCIM/b.mp4", startedClips().get(1));
		assertEquals("/sdcard/DCIM/a.mp4", startedClips().get(2));

		engine.onVisibilityChanged(false);
		VideoPlayer player = ReflectionHelpers.getField(engine, "player");
		// Hiding must bring the player back to PLAYER_READY before the engine is destroyed.
		assertTrue(Device.runMainLooperUntil(() -> player.getState() == VideoPlayer.PLAYER_READY, 10000));
		engine.onDestroy();
		WallpaperSettings.setClipList(null);
		// The static list is null here, so the two clips asserted next come from the new engine's
		// onCreate.
		service.onCreateEngine().onCreate(holder);
		assertEquals(2, WallpaperSettings.getSelectedClips().size());
		assertEquals("/sdcard/DCIM/b.mp4", ((Clip) WallpaperSettings.getSelectedClips().get(1)).getData());
	}

	@Test
	@Config(shadows = DeviceLog.class)
	public void serviceStartsWhenStorageIsNotMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// DeviceLog makes Log.e with a null message throw, so the test fails if starting without
		// storage logs a null error.
		Wallpaper service = Robolectric.setupService(Wallpaper.class);
		assertNotNull(service.dataDir);
	}

	/** A device's Log refuses a null message. */
	@Implements(Log.class)
	public static class DeviceLog extends ShadowLog {
		/**
		 * Only the two-argument Log.e is shadowed; other log calls keep ShadowLog's behaviour.
		 */
		@Implementation
		protected static int e(String tag, String msg) {
			if (msg == null) {
				throw new NullPointerException("println needs a message");
			}
			return ShadowLog.e(tag, msg);
		}
	}

	@Test
	public void noChosenClipPlaysTheSample() throws Exception {
		Device.addClip("/sdcard/wonderwall/WonderwallSample.mp4", 2);
		Wallpaper service = Robolectric.setupService(Wallpaper.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = Device.surfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 160, 120);
		// Read without pumping the looper, so the start must be logged within onSurfaceChanged.
		assertEquals("/sdcard/wonderwall/WonderwallSample.mp4", startedClips().get(0));
		engine.onSurfaceDestroyed(holder);
	}

	@Test
	public void settingsKeepWhatEachPickerReturns() throws Exception {
		// Two external rows and one internal, so the internal row is cell 0.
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
		// The filter picker leaves 29 tones registered.
		assertEquals(29, ColorToneRegistry.getTones().size());

		// With no tap the image path stays null.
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
		// No internal rows here, so holiday is cell 0 and beach cell 1; the passed beach clip must
		// show as selected.
		assertTrue(((Clip) gallery.clips.get(1)).isSelected());
		gallery.findViewById(R.id.gallery_btn_reset).performClick();
		assertEquals(false, ((Clip) gallery.clips.get(1)).isSelected());
	}

	@Test
	public void filterPickerMarksThePassedIndexKeepsOneChoiceAndFallsBackToTheFirstTone() {
		// Tones are cleared before each picker opens, as the registry is static.
		ColorToneRegistry.clearTones(0);
		WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
		// Two taps keep one choice: the last one, 6.
		Device.pick(settings, "selectFilter", 4, 6);
		assertEquals(6, WallpaperSettings.getFilterParam());
		ColorToneRegistry.clearTones(0);
		// With no tap the picker returns the index it was passed, so 6 stays.
		Device.pick(settings, "selectFilter");
		assertEquals(6, WallpaperSettings.getFilterParam());

		ColorToneRegistry.clearTones(0);
		// 99 is past the tone list, so the picker falls back to tone 0.
		android.content.Intent outOfRange = new android.content.Intent().putExtra("FilterActivityParam", 99);
		ActivityFilter picker = Robolectric.buildActivity(ActivityFilter.class, outOfRange).setup().get();
		assertEquals(0, Device.back(picker).getIntExtra("FilterActivityParam", -1));
	}

	@Test
	public void imagePickerPreselectsThePassedPathAndKeepsOneChoice() {
		// Setting up the service first is what the test relies on for overlay_blue.png and
		// overlay_red.png to exist.
		Robolectric.setupService(Wallpaper.class);
		WallpaperSettings settings = Robolectric.setupActivity(WallpaperSettings.class);
		// Files are listed in name order: overlay_blue.png, overlay_red.png.
		Device.pick(settings, "selectImage", 1);
		assertEquals("/sdcard/wonderwall/overlay_red.png", WallpaperSettings.getImagePath());
		// Opening without a tap keeps the earlier choice.
		Device.pick(settings, "selectImage");
		assertEquals("/sdcard/wonderwall/overlay_red.png", WallpaperSettings.getImagePath());
		Device.pick(settings, "selectImage", 0);
		assertEquals("/sdcard/wonderwall/overlay_blue.png", WallpaperSettings.getImagePath());
	}

	@Test
	public void thumbnailIsLoadedThenServedFromMemoryAndDiskCache() throws Exception {
		Wallpaper service = Robolectric.setupService(Wallpaper.class);
		File source = new File("/sdcard/DCIM/thumb.png");
		source.getParentFile().mkdirs();
		// The overlay file is copied into DCIM to serve as the source image.
		Files.copy(new File("/sdcard/wonderwall/overlay_red.png").toPath(), source.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Bitmap loading = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		ImageLoader first = newLoader(service, loading);
		ImageView view = new ImageView(service);
		assertTrue(loads(first, source.getPath(), view, loading));
		// The disk cache names a file after the hex hashCode of the key path, under the cache
		// dir's test folder.
		File cached = new File(service.getCacheDir(), "test/" + Integer.toHexString(source.getPath().hashCode()));
		assertTrue(cached.isFile());

		// With the source gone, a new loader with an empty memory cache can only load from the
		// disk file.
		assertTrue(source.delete());
		assertTrue(loads(newLoader(service, loading), source.getPath(), new ImageView(service), loading));
		// With the disk file gone as well, the first loader can only serve from memory.
		assertTrue(cached.delete());
		assertTrue(loads(first, source.getPath(), new ImageView(service), loading));
	}

	private static ImageLoader newLoader(Wallpaper service, Bitmap loading) {
		// Both size argument pairs are 40 by 30.
		ImageLoader loader = new ImageLoader(service, 40, 30, 40, 30);
		loader.setLoadingImage(loading);
		loader.setCacheConfig(new DiskCacheConfig(service, "test"));
		loader.initCache();
		return loader;
	}

	private static boolean loads(ImageLoader loader, String key, ImageView view, Bitmap loading) throws Exception {
		loader.loadImage(key, view);
		// Loaded means the view's bitmap is no longer the loading placeholder.
		return Device.runMainLooperUntil(() -> ((BitmapDrawable) view.getDrawable()).getBitmap() != loading, 10000);
	}

	@Test
	public void clipSurvivesAParcel() {
		Clip clip = new Clip(5, MediaType.IMAGE, "/sdcard/wonderwall/a.png");
		clip.setSelected(true);
		Parcel parcel = Parcel.obtain();
		clip.writeToParcel(parcel, 0);
		// A second clip goes into the same parcel after the first, so reads must take them in
		// write order.
		new Clip(7, "a.mp4", "a", 1000, "Holiday", "0", "video/mp4", "2000", "160x120", "/sdcard/DCIM/a.mp4").writeToParcel(parcel, 0);
		// Rewinds so reading starts at the first clip.
		parcel.setDataPosition(0);
		Clip back = (Clip) Clip.CREATOR.createFromParcel(parcel);
		assertEquals(MediaType.IMAGE, back.getMediaType());
		assertEquals("/sdcard/wonderwall/a.png", back.getFilePath());
		assertTrue(back.isSelected());
		Clip row = (Clip) Clip.CREATOR.createFromParcel(parcel);
		// The fifth constructor argument comes back as the label.
		assertEquals(Integer.valueOf(1000), row.getSize());
		assertEquals("Holiday", row.getLabel());
	}

	@Test
	public void effectScreenLogsItsLifecycle() {
		Robolectric.buildActivity(ActivityEffect.class).setup().pause().destroy();
		// Setting up, pausing and destroying the effect screen logs four lines on its tag.
		assertEquals(4, ShadowLog.getLogsForTag("VWALL_EFFECT_ACTIVITY").size());
	}
}
