/*
 * Plays the audio track of a VideoPlayer session on its own thread. The run loop feeds compressed
 * samples from the player's extractor into its decoder. It writes the decoded PCM into an
 * AudioTrack, which it creates only when the decoder first reports its output format. Playback
 * position comes from the track's played frame count and goes to the player's listener about once
 * a second. The loop ends on requestStop or on decoder end of stream; decoder, extractor and track
 * are then released and player.audioFinished is set for WatcherThread. start2 must have configured
 * the decoder and seeked the extractor before this thread starts.
 */
package com.dravitor.video;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

class AudioThread extends Thread {
	
	/**
	 * Shared player whose decoder, extractor, track index, startTime, listener and audioFinished
	 * flag this thread reads and writes directly.
	 */
	final VideoPlayer player;
	private AudioTrack audioTrack;
    private MediaFormat outputFormat;
    private int sampleRate = 0;
    private int channels = 0;
    private int bitsPerSample = 0;
    /**
     * Written from another thread, so it is volatile for this loop to see the change.
     */
    private volatile boolean stopRequested = false;

	/**
	 * Position in milliseconds of the last REPORT_POSITION event; it starts at player.startTime,
	 * so the first report comes about a second into playback.
	 */
	private long lastReportedTime;
	/**
	 * Milliseconds of media played: startTime plus the frames the AudioTrack has played, divided
	 * by the sample rate.
	 */
	private long playbackPosition;
	public long getPosition() {
		return playbackPosition;
	}


	public AudioThread(VideoPlayer player) {
		this.player = player;
	}

	/**
	 * Returns false when interrupted, which the end-of-stream wait takes as a reason to stop
	 * waiting.
	 */
	private boolean sleepFor(int msecs) {
		try {
			sleep(msecs);
			return true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Only sets the flag and returns; the loop sees it on its next pass, leaves, releases
	 * everything and sets player.audioFinished.
	 */
	public void requestStop() {
		stopRequested = true;
	}
	
    @Override
    public void run() {
    	try {
		
	    	Log.d("PLANB_VIDEOPLAYER", ">>>>> AudioThread is started!!!");
	        // Cleared again here, so the session cannot count as ended before this thread's
	        // cleanup sets the flag.
	        player.audioFinished = false;
	
	        player.audioDecoder.start();
	        
	        ByteBuffer[] inputBuffers = player.audioDecoder.getInputBuffers();
	        ByteBuffer[] outputBuffers = player.audioDecoder.getOutputBuffers();
	        
	        // The first output buffer's capacity sizes both the copy array and the AudioTrack
	        // buffer, so each later copy of info.size bytes must fit within it.
	        int bufferSize = outputBuffers[0].capacity();
	        Log.d("PLANB_VIDEOPLAYER", "OutputBuffer Capacity:" + bufferSize);
	        
	        byte[] buff = new byte[bufferSize];
	        
	        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	
	        boolean sawInputEOS = false;
	        // Both times start from the seek position that start2 chose.
	        lastReportedTime = playbackPosition = player.startTime;
	        try {
		        while (!stopRequested) {
		        	
		            // Once end of stream has been queued, no more input is fed and the loop only
		            // drains output.
		            if (!sawInputEOS) {
	            	
		                // 큐에 샘플을 추가한다.	               
		                int inputBufIndex = player.audioDecoder.dequeueInputBuffer(10000);
		                // A negative index means no input buffer came free within the 10 ms
		                // timeout; the loop goes on to the output side.
		                if (inputBufIndex >= 0) {
		                	
		                    ByteBuffer dstBuf = inputBuffers[inputBufIndex];
		                    
		                	player.audioExtractor.selectTrack(player.audioTrack);	                    
		                	int chunkSize = player.audioExtractor.readSampleData(dstBuf, 0);
		                    
		                    // readSampleData returns a negative size when the extractor has no
		                    // more samples; an empty buffer flagged END_OF_STREAM tells the
		                    // decoder that no input follows.
		                    if (chunkSize < 0) {
		                        // End of stream
		                    	Log.d("PLANB_VIDEOPLAYER", "AudioPlayer::InputBuffer BUFFER_FLAG_END_OF_STREAM");
		                        player.audioDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		                        sawInputEOS = true;
		                    } else {
		                        // The extractor's sample time in microseconds becomes the buffer's
		                        // presentation time; advance() then moves the extractor to the
		                        // next sample for the following pass.
		                        player.audioDecoder.queueInputBuffer(inputBufIndex, 0, chunkSize, player.audioExtractor.getSampleTime(), 0);
		                        
		                        player.audioExtractor.advance();
		                    }
		                }                
		            }
	
					int outputBufIndex;
		            
	               	outputBufIndex = player.audioDecoder.dequeueOutputBuffer(info, 10000);
		                	    	
		            switch (outputBufIndex) {
		            // The old array is stale after this, so later output indexes must be looked up
		            // in the refreshed one.
		            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
		            	outputBuffers = player.audioDecoder.getOutputBuffers();
		            	Log.d("PLANB_VIDEOPLAYER", "AudioPlayer::INFO_OUTPUT_BUFFERS_CHANGED : " + outputBuffers.length);
		            	break;
		            // The AudioTrack is built only here, from the decoded sample rate and channel
		            // count; bitsPerSample is fixed and only logged.
		            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
		            	outputFormat=player.audioDecoder.getOutputFormat();
		            	sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		                channels   = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		                bitsPerSample = 16;
		                
			            Log.d("PLANB_VIDEOPLAYER", "SamplingRate : " + sampleRate + "   Channels:" + channels + "   BitsPerSample: " + bitsPerSample);
		
	                    // One channel maps to mono and any other channel count to stereo.
	                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, 
	                            channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO, 
	                            AudioFormat.ENCODING_DEFAULT, bufferSize, AudioTrack.MODE_STREAM);
	                    audioTrack.play();
			        	Log.d("PLANB_VIDEOPLAYER", "AudioPlayer::Create AudioRenderer!!!");
		            	break;
		            case MediaCodec.INFO_TRY_AGAIN_LATER:
		            	break;
		        	default:
			            // Decoded buffers are written only once the track exists.
			            if(audioTrack != null) {	            	
			            						            	
			            	// Copies info.size bytes of PCM into buff and writes them to the track
			            	// before handing the buffer back to the decoder.
			            	outputBuffers[outputBufIndex].get(buff, 0, info.size);
							audioTrack.write(buff, 0, info.size);
							
							player.audioDecoder.releaseOutputBuffer(outputBufIndex, true);
							
							// clear() resets the position that get() advanced, so the next use of
							// this index reads from zero.
							outputBuffers[outputBufIndex].clear();
							int samplePlayed = audioTrack.getPlaybackHeadPosition();
							// Example: with startTime 5000 and 22050 frames played at 44100 Hz,
							// the result is 5000 + 22050000/44100 = 5500 ms; the 1000L keeps the
							// product in long arithmetic.
							playbackPosition=player.startTime+(1000L*samplePlayed)/sampleRate;
	
		 					// Reports position at most about once a second, when a listener is set.
		 					if(playbackPosition > (lastReportedTime + 1000) && player.eventListener != null) {
		 						Log.d("PLANB_VIDEOPLAYER", "AudioPlayer::AudioRenderer Time :" + playbackPosition);		 					
								player.eventListener.onPlayerEvent(VideoPlayer.PLAYER_EVENT_REPORT_POSITION, playbackPosition, 0, 0, "");
								lastReportedTime = playbackPosition;
		 					}
			        	}
			        	break;
			        }
		
	
		
		            // All decoded frames have been rendered, we can stop playing now
		            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
		         	   Log.d("PLANB_VIDEOPLAYER", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
		         	   // The wait checks every 20 ms and ends when the position stops advancing
		         	   // between two checks or the sleep is interrupted, so the track's buffered
		         	   // tail plays out before cleanup.
		         	   long lastSamplePlayedTime = 0;
		         	   boolean audioRenderingEnd = false;
		         	   do {
		         		   int samplePlayed = audioTrack.getPlaybackHeadPosition();
		         		   playbackPosition  = player.startTime+(1000L*samplePlayed)/sampleRate;  	    			   
		    			   Log.d("PLANB_VIDEOPLAYER", "AudioPlayer::waiting finish AudioRenderer!!! Time :" + playbackPosition);
		    			   if(!sleepFor(20)) {
		    				   audioRenderingEnd = true;
		    			   }
		    			   if(lastSamplePlayedTime >= playbackPosition) {
		    				   audioRenderingEnd = true;
		    			   }
		    			   lastSamplePlayedTime = playbackPosition;
		         	   } while (!audioRenderingEnd);
		            	// This break leaves the while loop, not the switch, and sends control to
		            	// the final position update and cleanup.
		            	break;
		            }
		        }
		        // Recomputes the final position from the track when one was created; otherwise the
		        // last value stays.
		        if(audioTrack != null) {
		 		   int samplePlayed = audioTrack.getPlaybackHeadPosition();
		 		   playbackPosition  = player.startTime+(1000L*samplePlayed)/sampleRate;  	        	    	        	
		        }
		        Log.d("PLANB_VIDEOPLAYER", "AudioPlayer::AudioRenderer is End!!! Time :" + playbackPosition);
		        // Decoder, extractor and track are released here and cannot be reused; each start2
		        // call creates new ones.
		        player.audioDecoder.stop();
		        player.audioDecoder.release();
		        player.audioExtractor.release();
		        if(audioTrack != null) {
			        audioTrack.stop();
			        audioTrack.release();
		        }
		        // Set last, so WatcherThread sees the session end only after the resources above
		        // are released.
		        player.audioFinished = true;
		        Log.d("PLANB_VIDEOPLAYER", "AudioThread is Ended!!!");
	        }
	        catch(IllegalStateException e) {
	        	// A failure inside the loop releases what this thread holds without stopping it
	        	// first, and still sets audioFinished so the session can end.
	        	Log.d("PLANB_VIDEOPLAYER", "Audio::dequeueOutputBuffer is Failed!!!");
	        	player.audioDecoder.release();
	        	player.audioExtractor.release();
	        	if(audioTrack != null) {
	        		audioTrack.release();
	        	}
	        	player.audioFinished = true;
	        }
    	}
        catch(IllegalStateException e) {
        	// Covers failures before the loop, such as in start() or the buffer lookups, when no
        	// AudioTrack exists yet.
        	Log.d("PLANB_VIDEOPLAYER", "Audio::dequeueOutputBuffer is Failed!!!");
        	player.audioDecoder.release();
        	player.audioExtractor.release();
        	player.audioFinished = true;
        }

    }
}
