/*
 * Checks the player every 20 ms. When a session is playing or stopping and its finish flags are
 * set, it clears the flags, sends PLAYER_EVENT_STOPPED and returns the state to READY. It runs
 * until release() interrupts it.
 */
package com.dravitor.video;

import android.util.Log;

class WatcherThread extends Thread {


	final VideoPlayer player;

	
	public WatcherThread(VideoPlayer player) {
		this.player = player;
	}
	
	
    @Override
    public void run() {
        while (!Thread.interrupted()) {

        	if(player.state == VideoPlayer.PLAYER_STOPPING || player.state == VideoPlayer.PLAYER_PLAYING) {
        		// With audio requested, both flags must be set; start2 sets audioFinished itself
        		// when there is no audio track.
        		if((player.playAudio && player.audioFinished && player.finished) || (!player.playAudio && player.finished)) {
        			Log.d("PLANB_VIDEOPLAYER", "PLAYER is stopped!!!!");
    	    		player.audioFinished = false;
    	    		player.finished      = false;
    	    		// The event carries the state before the reset, either PLAYING or STOPPING.
    	    		if(player.eventListener != null) {
    	    			player.eventListener.onPlayerEvent(VideoPlayer.PLAYER_EVENT_STOPPED, player.state, 0, 0, "");
    	    		}
    	    		player.state = VideoPlayer.PLAYER_READY;
        		}
        	}
        	try {
    			sleep(20);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    			break;
    		}
        }
    }
}
