/*
 * Posted to the engine's handler to call its startPlayback.
 */
package com.dravitor.videowallpaper.app;

class PlaybackStarter implements Runnable {
	final VideoWallpaperEngine engine ;

	PlaybackStarter(VideoWallpaperEngine engine) {
		this.engine = engine ;
	}

	@Override
	public void run() {
		engine.startPlayback() ;
	}
}
