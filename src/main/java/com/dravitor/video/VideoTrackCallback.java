package com.dravitor.video;

/**
 * Told once when the player finds the video track of a clip it starts.
 */
public interface VideoTrackCallback {
	public void onVideoTrack();
}
