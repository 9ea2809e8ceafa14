/*
 * Sets up a Robolectric device for the start programs and the tests. It mounts storage with an
 * emptied wonderwall folder, gives clips extractor tracks that feed pass-through decoders, and
 * serves MediaStore rows from two static lists through a content provider. It also builds a
 * surface holder backed by a texture. pick drives a picker activity the way the settings screen
 * starts it and hands its answer back, and runMainLooperUntil pumps the main looper while playback
 * threads work. The row lists are static and outlive a single test, so WallpaperTest clears them
 * before each one.
 */
package com.dravitor.videowallpaper.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What a device holds, set up in Robolectric for the starts and tests: mounted storage, clips'
 * tracks and decoders, MediaStore video rows, a surface to draw on.
 */
public class Device {
	/**
	 * Bytes per video frame. A clip's video track is frames times this, so 8 frames give 512
	 * bytes, and the decoder's input and output buffers are this size too.
	 */
	static final int FRAME_BYTES = 64;
	/**
	 * Bytes per audio chunk, sized like FRAME_BYTES: 8 frames give 2048 bytes of audio track.
	 */
	static final int AUDIO_CHUNK_BYTES = 256;
	/**
	 * Order must match the Object[] built in addVideoRow, because MatrixCursor.addRow fills
	 * columns by position.
	 */
	static final String[] VIDEO_COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
			MediaStore.Video.VideoColumns.TITLE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED,
			MediaStore.MediaColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION,
			MediaStore.Video.VideoColumns.RESOLUTION, MediaStore.MediaColumns.DATA};
	/**
	 * Shared by every MediaProvider instance and kept across tests in the same process until
	 * cleared.
	 */
	static final List<Object[]> internalVideos = new ArrayList<>();
	static final List<Object[]> externalVideos = new ArrayList<>();

	/** Mounted storage with an empty /sdcard/wonderwall, as on a fresh install. */
	static void mountStorage() {
		// Storage must read as mounted before the app looks for its folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File("/sdcard/wonderwall");
		// mkdirs does nothing if the folder is already there; the loop then deletes files earlier
		// runs left behind.
		folder.mkdirs();
		for (File left : folder.listFiles()) {
			left.delete();
		}
	}

	/** A clip of the given frames, each with its audio chunk, decoded by pass-through codecs. */
	static void addClip(String path, int frames) {
		// The codec lambdas copy each input buffer to output unchanged, so decoded frames are the
		// zero bytes of the track.
		ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
				new ShadowMediaCodec.CodecConfig(FRAME_BYTES, FRAME_BYTES, (in, out) -> out.put(in)));
		ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC,
				new ShadowMediaCodec.CodecConfig(AUDIO_CHUNK_BYTES, AUDIO_CHUNK_BYTES, (in, out) -> out.put(in)));
		// Tracks are keyed by this path, so the app's extractor finds them only when it opens the
		// same path string.
		DataSource source = DataSource.toDataSource(path);
		// Video is added before audio, a 160x120 picture and 22050 Hz mono sound, both the same
		// frame count long.
		ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 120),
				new byte[frames * FRAME_BYTES]);
		ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 22050, 1),
				new byte[frames * AUDIO_CHUNK_BYTES]);
	}

	/** A MediaStore video row; internal rows are listed before external ones. */
	static Clip addVideoRow(boolean internal, int id, String title, String path) {
		(internal ? internalVideos : externalVideos).add(new Object[] {id, title + ".mp4", title, 1000, "0",
				"video/mp4", "2000", "160x120", path});
		// Registered after each row so content queries on the MediaStore authority reach
		// MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// Same values as the row, plus an empty fifth argument that has no column in the row.
		return new Clip(id, title + ".mp4", title, 1000, "", "0", "video/mp4", "2000", "160x120", path);
	}

	static SurfaceHolder surfaceHolder() {
		// The holder hands back a real Surface over a texture, so code drawing through getSurface
		// gets a usable object.
		final Surface surface = new Surface(new SurfaceTexture(0));
		return new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return surface;
			}
		};
	}

	/**
	 * Opens the picker that the settings entry starts, taps the given cells, presses Back and hands
	 * the picker's answer back to the settings screen; returns that answer.
	 */
	static Intent pick(WallpaperSettings settings, String key, int... positions) {
		// The preference click makes settings start the picker for a result, which the shadow
		// records.
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(key));
		Intent started = shadowOf(settings).getNextStartedActivityForResult().intent;
		// The class comes from the started intent's component, so any picker can be built with the
		// very intent settings sent; setup takes it to resumed.
		Activity picker = Robolectric.buildActivity(pickerClass(started), started).setup().get();
		GridView grid = findGrid(picker.getWindow().getDecorView());
		for (int position : positions) {
			// Each tap gets a fresh cell view from the adapter and passes the position as the id.
			// Taps run in the given order, and a repeated position taps twice.
			grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		}
		Intent answer = back(picker);
		// receiveResult delivers the picker's code and answer to settings' onActivityResult, so
		// settings stores the choice as on a device.
		shadowOf(settings).receiveResult(started, shadowOf(picker).getResultCode(), answer);
		return answer;
	}

	/** Presses Back on the picker and returns the answer it set. */
	static Intent back(Activity picker) {
		// Down and up are both sent, as one key press, so a handler on either event runs.
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return shadowOf(picker).getResultIntent();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> pickerClass(Intent started) {
		try {
			// A component naming an unknown class becomes an AssertionError that fails the test.
			return (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Depth first: returns the first GridView in child order, or null if none. The loop condition
	 * ends at once for a view that is not a ViewGroup.
	 */
	static GridView findGrid(View view) {
		if (view instanceof GridView) {
			return (GridView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
			if (grid != null) {
				return grid;
			}
		}
		return null;
	}

	/** Runs the main looper, as the device's UI thread would, until the condition holds. */
	static boolean runMainLooperUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		// The condition is checked before each pass, so one already true returns true without
		// running the looper. On timeout it returns false rather than throwing, and callers assert
		// on that.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// idle runs the tasks queued on the main looper; the short sleep leaves time for
			// background threads to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		return true;
	}

	/**
	 * Answers every query with all rows of one list, ignoring projection, selection, arguments and
	 * sort order.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor rows = new MatrixCursor(VIDEO_COLUMNS);
			for (Object[] row : uri.getPathSegments().get(0).equals("internal") ? internalVideos : externalVideos) {
				rows.addRow(row);
			}
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes change nothing and report no row.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
