/*
 * Plays the wallpaper through its engine lifecycle and prints matching log lines as it goes. Two
 * 8-frame clips are given tracks, the engine is created on a texture-backed holder, and two clips
 * are set as the chosen list with audio on. The test then shows the surface, pumps the looper
 * until three clip starts are logged, hides and destroys the engine once the player is ready
 * again, and creates a new engine with the static clip list cleared to show what it restores.
 * printSteps filters the log on each looper pass.
 */
package com.dravitor.videowallpaper.app;

import android.content.Context;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.dravitor.video.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Start: plays the wallpaper as Android would host it, here under Robolectric, and prints each
 * step. Run it with the command in README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMediaExtractor.class)
public class StartWallpaper {
	/**
	 * Substrings picked out of the log. A line containing two of them is printed twice.
	 */
	private static final String[] STEPS = {"start() START FileName", "frames:", "AudioThread is Ended",
			"PLAYER is stopped", "MESSAGE_STOPPED", "onVisibilityChanged :", "write is Success", "Data :"};
	/**
	 * Index of the next log item not yet scanned, kept across calls so each item is checked once.
	 */
	private int printed = 0;

	private void printSteps() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; printed < logs.size(); printed++) {
			for (String step : STEPS) {
				if (logs.get(printed).msg.contains(step)) {
					System.out.println("  " + logs.get(printed).msg);
				}
			}
		}
	}

	/**
	 * Counts clip starts on the player's log tag; three means both clips played and the list
	 * wrapped to the first.
	 */
	private int started() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PLANB_VIDEOPLAYER")) {
			count += item.msg.startsWith("start() START FileName") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void start() throws Exception {
		Device.mountStorage();
		Device.addClip("/sdcard/DCIM/first.mp4", 8);
		Device.addClip("/sdcard/DCIM/second.mp4", 8);

		System.out.println("== Wallpaper service created, engine asked for");
		Wallpaper service = Robolectric.setupService(Wallpaper.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		SurfaceHolder holder = Device.surfaceHolder();
		engine.onCreate(holder);

		System.out.println("== Two clips chosen in the settings, audio on");
		// Audio is switched on in the WallPaperSettings preferences file before the settings
		// activity is set up.
		service.getSharedPreferences("WallPaperSettings", Context.MODE_PRIVATE).edit().putBoolean("checkAudioOnOff", true).commit();
		Robolectric.setupActivity(WallpaperSettings.class);
		ArrayList clips = new ArrayList();
		clips.add(new Clip(1, "first.mp4", "first", 1000, "", "0", "video/mp4", "800", "160x120", "/sdcard/DCIM/first.mp4"));
		clips.add(new Clip(2, "second.mp4", "second", 1000, "", "0", "video/mp4", "800", "160x120", "/sdcard/DCIM/second.mp4"));
		WallpaperSettings.setClipList(clips);

		System.out.println("== Surface changed, wallpaper visible");
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 160, 120);
		engine.onVisibilityChanged(true);
		// The result is ignored, so a run that hits the 30 second limit carries on to the hiding
		// step.
		Device.runMainLooperUntil(() -> { printSteps(); return started() >= 3; }, 30000);

		System.out.println("== Wallpaper hidden, engine destroyed");
		engine.onVisibilityChanged(false);
		// player is a private engine field, read by reflection to watch its state.
		VideoPlayer player = org.robolectric.util.ReflectionHelpers.getField(engine, "player");
		// The engine is destroyed only once the player is back to PLAYER_READY after hiding.
		Device.runMainLooperUntil(() -> { printSteps(); return player.getState() == VideoPlayer.PLAYER_READY; }, 10000);
		engine.onDestroy();
		printSteps();

		System.out.println("== New engine restores the clip list from wonderwall.txt");
		// Clearing the static list means whatever the new engine's onCreate puts there is what it
		// restored; the heading names wonderwall.txt as the source.
		WallpaperSettings.setClipList(null);
		service.onCreateEngine().onCreate(holder);
		printSteps();
		for (Object clip : WallpaperSettings.getSelectedClips()) {
			System.out.println("  restored clip: " + ((Clip) clip).getData());
		}
	}
}
