/*
 * Runs one playback session of a media file at a time. start2 opens extractors for the path and
 * picks the first video track, plus the first audio track when audio is requested. It then creates
 * the decoders, seeks to startTime and starts a VideoThread and an AudioThread, which read this
 * object's package fields directly. The state moves from READY to PLAYING in start2 and from
 * PLAYING to STOPPING in stop2. It returns to READY in WatcherThread once the finish flags are
 * set, or in start2 when opening fails. A colour tone from ColorToneRegistry is held for the
 * session.
 */
package com.dravitor.video;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class VideoPlayer {

	private String path = null;
	/**
	 * Notified once, when start2 finds a video track, and then cleared.
	 */
	VideoTrackCallback callback = null;
	SurfaceHolder surfaceHolder = null;
	Bitmap overlay = null;
	PlayerCallback eventListener = null;
	private WatcherThread watcherThread  = null;
	/**
	 * hasAudio and hasVideo are reset by each start2 and set when a matching track is found.
	 */
	public boolean hasAudio = false;
	public boolean hasVideo  = false;
	/**
	 * WatcherThread reads this to decide whether audioFinished must also be set before a session
	 * counts as ended.
	 */
	public volatile boolean playAudio = false;
	/**
	 * Start position in milliseconds; seek converts it to microseconds, and AudioThread adds it to
	 * the played time.
	 */
	public long startTime = 0;
	/**
	 * Volatile because start2, stop2 and WatcherThread read and write it from different threads.
	 */
	public volatile int state = PLAYER_READY;
	ColorTone colorTone;

	private VideoThread videoThread = null;
	int videoTrack = 0;
	MediaCodec videoDecoder;
	MediaFormat videoFormat;
	MediaExtractor videoExtractor = null;

	/**
	 * Set true here when there is no video; WatcherThread treats it as the video side being done
	 * and clears it after each end.
	 */
	volatile boolean finished = false;
	int videoWidth = 0;
	int videoHeight = 0;

	AudioThread audioThread = null;
	int audioTrack = 0;
	MediaCodec audioDecoder;
	private MediaFormat audioFormat;
	MediaExtractor audioExtractor = null;

	/**
	 * Set by AudioThread after its cleanup, or by start2 when no audio thread runs; cleared by
	 * AudioThread when it starts and by WatcherThread after each end.
	 */
	volatile boolean audioFinished = false;

	// Command results
    public static final int PLAYER_CMD_SUCCESS    	      = 0x0000;
    public static final int PLAYER_CMD_FAILED     	      = 0x0001;
    public static final int PLAYER_CMD_STILL_PLAYING    = 0x0001;
    public static final int PLAYER_CMD_VIDEO_SURFACE_IS_NOT_VALID			      = 0x0002;


    // Player Events
    public static final int PLAYER_EVENT_STOPPED 		=  0x1001;
    /**
     * Sent by AudioThread with the position in milliseconds as param1.
     */
    public static final int PLAYER_EVENT_REPORT_POSITION 		=  0x1003;

    // Player States
    public static final int PLAYER_READY     	=  0;
    public static final int PLAYER_STOPPING 	=  1;
    public static final int PLAYER_PLAYING   	=  2;

    /**
     * Seeks both extractors to startTime times 1000 microseconds, landing on the sync sample at or
     * before it; for example, startTime 2500 becomes 2500000. The video track is selected first so
     * that the seek applies to it.
     */
    private int seek(long position) {

		Log.d("PLANB_VIDEOPLAYER", "moved to position :" + position);

		videoExtractor.selectTrack(videoTrack);
		videoExtractor.seekTo(startTime*1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
		Log.d("PLANB_VIDEOPLAYER", "SEEK: Video Position : " + videoExtractor.getSampleTime());


		// 오디오 추출기를 설정한다.
	    if(playAudio && hasAudio) {
	    	// audioExtractor exists only when playAudio is set, and holds an audio track only with
	    	// hasAudio, so this must stay inside the guard.
	    	audioExtractor.selectTrack(audioTrack);
	    	audioExtractor.seekTo(startTime*1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
	    	Log.d("PLANB_VIDEOPLAYER", "SEEK: Audio Position :  " + audioExtractor.getSampleTime());
	    }

		return PLAYER_CMD_SUCCESS;
	}
	public int getState() {
		return state;
	}
	/**
	 * Returns STILL_PLAYING unless the state is READY, SURFACE_IS_NOT_VALID when a holder is set
	 * but its surface is invalid, -1 when an extractor or decoder cannot be opened, and SUCCESS
	 * once the threads are started.
	 */
	public int start2(String compPath, long compStart, boolean playAudio) {
		Log.d("PLANB_VIDEOPLAYER", "start() START FileName:" + compPath);
		Log.d("PLANB_VIDEOPLAYER", "start() START Time:" + compStart + "   PlayAudio:" + playAudio);

		if(state == PLAYER_STOPPING || state == PLAYER_PLAYING) {
			Log.d("PLANB_VIDEOPLAYER", "start() is fail. already player is playing. :" + state);
			return PLAYER_CMD_STILL_PLAYING;
		}

		if(surfaceHolder !=null) {
			if(!surfaceHolder.getSurface().isValid()) {
				Log.d("PLANB_VIDEOPLAYER", "start() is fail surface is not valid");
				return PLAYER_CMD_VIDEO_SURFACE_IS_NOT_VALID;
			}
		}
		// The state is set before the extractors open; an IOException return puts it back to READY.
		state = PLAYER_PLAYING;
		this.playAudio      = playAudio;
	    this.path           = compPath;
	    this.startTime      = compStart;
	    hasAudio            = false;
	    hasVideo            = false;


	    // 오디오 및 비디오파일을 추출한다.
	    try {
	        // Separate extractors for video and audio, so each thread reads and seeks its own
	        // stream position.
	        videoExtractor = new MediaExtractor();
	        videoExtractor.setDataSource(this.path);

	        if(this.playAudio) {
		        audioExtractor = new MediaExtractor();
		        audioExtractor.setDataSource(this.path);
	        }
	    Log.d("PLANB_VIDEOPLAYER", "start() START PATH:" + this.path);

	    // 2. 추출기에 소스 설정하기 - 비디오/오디오 디코더 생성 (MediaForma Object)
		for (int i = 0; i < videoExtractor.getTrackCount(); i++) {
			MediaFormat format = videoExtractor.getTrackFormat(i);
			String mime = format.getString(MediaFormat.KEY_MIME);

			// Only the first video track is used; its decoder is created here and its format is
			// kept in videoFormat.
			if (mime.startsWith("video/")) {
				hasVideo  = true;
		        videoFormat=format;
				videoTrack=i;
		        videoDecoder = MediaCodec.createDecoderByType(mime);

		        videoWidth  = format.getInteger(MediaFormat.KEY_WIDTH);
		        videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);

		        if(callback != null) {
		        	callback.onVideoTrack();
		        	callback = null;
		        }
				break;
			}
		}

		// Only the first audio track is used, and its decoder is configured with no surface
		// because its output goes to an AudioTrack.
		if(this.playAudio) {
			for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
				MediaFormat format = audioExtractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);

				if (mime.startsWith("audio/")) {

	    			hasAudio  = true;
					audioFormat=format;
					audioTrack=i;
					audioDecoder = MediaCodec.createDecoderByType(mime);
					audioDecoder.configure(audioFormat, null, null, 0);
					Log.d("PLANB_VIDEOPLAYER", "Audio : exist! Track :" + audioTrack );

					break;
				}
			}
		}
	    }
	    catch (IOException e) {
			Log.d("PLANB_VIDEOPLAYER", "Extractor or decoder is fail");
	        e.printStackTrace();
	        state = PLAYER_READY;
	        return -1;
	    }
		// 시간 이동하기
	    seek(startTime);

	    // 오디오 재생
	    if(playAudio && hasAudio) {
	    	// AudioThread starts the decoder itself, so it must start after the configure and seek
	    	// above.
	    	audioThread = new AudioThread(this);
	    	audioThread.start();
	    } else {
	    	// No audio thread runs, so its flag is set here for WatcherThread.
	    	audioFinished = true;
	    }

	    // 비디오 재생
	    if(hasVideo) {
	    	videoThread = new VideoThread(this);

	    	videoThread.start();
	    } else {
	    	finished = true;
	    }
		Log.d("PLANB_VIDEOPLAYER", "start() END");

	    return PLAYER_CMD_SUCCESS;
	}

	/**
	 * The watcher thread runs for the player's whole lifetime; tone 0 falls back to the registry's
	 * default tone when the registry is empty.
	 */
	public VideoPlayer() {
		watcherThread = new WatcherThread(this);
		watcherThread.start();
		colorTone = ColorToneRegistry.getTone(0);
	}

	/**
	 * Ends the watcher thread; the player is not used after this.
	 */
	public void release() {
		watcherThread.interrupt();
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	public void setEventListener(PlayerCallback callback) {
		eventListener = callback;
	}

	/**
	 * Returns false and keeps the current tone when index is not below the registry size.
	 */
	public boolean setColorToneByIndex(int index) {

		if(ColorToneRegistry.hasIndex(index)) {
			Log.d("PLANB_VIDEOPLAYER", "setColorTone :" + index);
			colorTone = ColorToneRegistry.getTone(index);
			return true;
		}
		return false;
	}
	public boolean setOverlayBitmap(Bitmap overlay) {
		this.overlay = overlay;
		return true;
	}
	/**
	 * Returns false and keeps the current tone when no tone has this name.
	 */
	public boolean setColorToneByName(String name) {

		if(ColorToneRegistry.hasTone(name)) {
			Log.d("PLANB_VIDEOPLAYER", "setColorTone :" + name);
			colorTone = ColorToneRegistry.findTone(name);
			return true;
		}
		return false;
	}


	/**
	 * Returns FAILED when nothing is playing or a stop is already in progress. Otherwise it sets
	 * STOPPING, asks both threads to end and drops their references. requestStop returns at once,
	 * so the state stays STOPPING until WatcherThread sees the finish flags and sets READY.
	 */
	public int stop2() {
		Log.d("PLANB_VIDEOPLAYER", ">>>>>>>>>>>>>stop() Start!!!");
		if(state == PLAYER_READY || state == PLAYER_STOPPING) {
			Log.d("PLANB_VIDEOPLAYER", "stop() is fail. already player is stopped.: "+" " + state);
			return PLAYER_CMD_FAILED;
		}
		state = PLAYER_STOPPING;
		if(videoThread != null) {
			Log.d("PLANB_VIDEOPLAYER", ">>>>>>>>>>>>>stop() wait to finish Video!!!");
			videoThread.finish();
			videoThread = null;
		}
		if (audioThread != null) {
			Log.d("PLANB_VIDEOPLAYER", ">>>>>>>>>>>>>stop() wait to finish Audio!!!");
			audioThread.requestStop();
			audioThread = null;
		}
		Log.d("PLANB_VIDEOPLAYER", ">>>>>>>>>>>>>stop() End!!!");

		return PLAYER_CMD_SUCCESS;
	}


}
