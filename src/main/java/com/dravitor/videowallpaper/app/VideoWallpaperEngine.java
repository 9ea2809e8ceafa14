/*
 * Plays the selected clips one after another as a live wallpaper through a VideoPlayer, with a
 * color tone, an optional flipped overlay image and optional audio. onCreate restores the clip
 * list saved by onDestroy and creates the player. Surface and visibility callbacks then start or
 * stop playback. Player events move playlistIndex and playbackTime and post restartTask, so the
 * next clip starts on the handler's thread. clipList, playlistIndex and playbackTime are shared by
 * all these paths. startPlayback and stopPlayer need the player that onCreate creates.
 */
package com.dravitor.videowallpaper.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dravitor.video.PlayerCallback;
import com.dravitor.video.VideoPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

class VideoWallpaperEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener, PlayerCallback { 
	
	final Wallpaper wallpaper ;
	private WallpaperService service = null ;
	private SharedPreferences prefs = null ;
	private VideoPlayer player = null ;
	private boolean audioOn = false ;
	/**
	 * The last position the player reported. startPlayback passes it to start2, so playback
	 * resumes from there unless it was reset to 0.
	 */
	private Long playbackTime = 0L ;  
	private SurfaceHolder surfaceHolder = null ;
	private float touchDownX = 0 ;
	private float touchDownY = 0 ;
	private float touchUpX = 0 ;
	private float touchUpY = 0 ;
	private float offsetX = 0 ; 
	private float offsetY = 0 ;
	private int pixelOffsetX = 0 ;
	private int pixelOffsetY = 0 ;
	private long lastVisibilityTime = System.currentTimeMillis() ;
	private ArrayList clipList = null ;
	private Clip currentClip = null ;
	/**
	 * Index into clipList of the clip to play next; it wraps to 0 past the end.
	 */
	private int playlistIndex = 0 ;
	private boolean visible = true ;
	private boolean active = true ;
	/**
	 * Created with the engine, so posted tasks run on the looper of the thread that built it.
	 */
	private final Handler handler = new Handler();
	public final Runnable restartTask = new PlaybackStarter(this) ;

	VideoWallpaperEngine(Wallpaper wallpaper, WallpaperService service ) {
		// Engine is an inner class of WallpaperService, so its superclass constructor is invoked
		// on the enclosing Wallpaper instance.
		wallpaper.super() ;
		this.wallpaper = wallpaper ;
		
		Log.d("PLANB_WALLPAPER", "WallPaperEngine::WallPapaerEngine()");
		
		this.service = service ;
		
		prefs = wallpaper.getSharedPreferences("WallPaperSettings", Context.MODE_PRIVATE) ;
		prefs.registerOnSharedPreferenceChangeListener(this) ;
				
		// A null key matches neither branch in the listener, so this call leaves state unchanged;
		// the selected clips are read from WallpaperSettings on the next line.
		onSharedPreferenceChanged(prefs, null) ;
		
        clipList = WallpaperSettings.getSelectedClips() ;
	}
	
	// register Listener method
	@Override
	public int onPlayerEvent(Integer eventCode, Object arg1, Object arg2, int arg3, String arg4) 
	{
		// Only two event codes change anything here; every event returns 0.
		switch(eventCode.intValue())
		{
			case VideoPlayer.PLAYER_EVENT_STOPPED :
				// Only an end-of-clip stop advances the playlist and rewinds to 0: with three
				// clips, index 2 becomes 3 and wraps to 0. Any other stop keeps the index and
				// playbackTime, so the restart resumes the same clip at its last reported time.
				if (((Integer)arg1).intValue() == VideoPlayer.PLAYER_PLAYING) // end of clip
				{
					if (clipList != null)
					{
						playlistIndex++ ;					
						playbackTime = 0L ;
											
						if (playlistIndex >= clipList.size())
						{
							playlistIndex = 0 ;
						}
						
						Log.d("PLANB_WALLPAPER", "MESSAGE_STOPPED : NexPlay :"+playlistIndex);
					}
				}
				else
				{
					Log.d("PLANB_WALLPAPER", "MESSAGE_STOPPED : NexPlay :"+playlistIndex+"  Time:"+playbackTime);
					
				}
				
				// Move to next Clip when current playing is finished
				if (visible == true)
				{
					// Posting restartTask instead of calling startPlayback directly runs the
					// restart later on the handler's thread. Nothing is posted while hidden;
					// onVisibilityChanged starts playback again when the wallpaper is shown.
					handler.postDelayed(restartTask, 0);
				}
				
				break ;

			case VideoPlayer.PLAYER_EVENT_REPORT_POSITION :
				Log.d("PLANB_WALLPAPER", "MESSAGE_TIME is received!!");
				// arg1 must be a Long here; startPlayback resumes from this value.
				playbackTime = (Long)arg1 ;
				break ;
		}
		
		return 0 ;
	}
	
	/**
	 * player is created in onCreate, so a call before onCreate throws a NullPointerException.
	 */
	void stopPlayer()
	{
		player.stop2() ;
	}
	
	/**
	 * Reads the audio setting and the selected clips again on every call, then sets the player's
	 * surface, color tone and overlay before start2 is called.
	 */
	void startPlayback()
	{		
		// A tone is set by name first; both branches below then set a tone by index from
		// WallpaperSettings.
		player.setColorToneByName("Cepia") ;        
		player.setSurfaceHolder(surfaceHolder) ;

        audioOn = WallpaperSettings.isAudioEnabled() ;
        
        clipList = WallpaperSettings.getSelectedClips() ;
        
        if (clipList != null && clipList.size() > 0)
        {
        	// Selected Clip is available
        	
        	// reset if the index is past the end of the list
        	if (playlistIndex >= clipList.size())
        	{
        		playbackTime = 0L ;
        		playlistIndex = 0 ;
        	}
        	
        	Clip clip = (Clip)clipList.get(playlistIndex) ;
        	
        	Log.d("PLANB_WALLPAPER", "TEST get MovieClip :"+clip.getData());
	
			// With audio on, the music volume is capped at the system stream volume: system 5 with
			// music 9 sets music to 5, music 3 is left alone, and system 0 sets music to 0.
			if (audioOn == true)
			{
				int currentVolume = wallpaper.audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) ;
				if (currentVolume == 0)
				{
					Log.d("PLANB_WALLPAPER", ">>>>>> AudioVolume is Mute");
					wallpaper.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0) ;
				}
				else
				{
					Log.d("PLANB_WALLPAPER", ">>>>>>>> AudioVolume is reduced!!!");
					
					// if Music Volume is Bigger than System Volume, reset Music Volume 
					if (currentVolume < wallpaper.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
					{
						wallpaper.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0) ;
					}
				}
			}
			else
			{
				Log.d("PLANB_WALLPAPER", ">>>>>>>> Audio is Off!!!");
			}
			
			// FilterName is ColorTone Index		
			player.setColorToneByIndex(WallpaperSettings.getFilterParam()) ;
			
			Matrix matrix ;
			Bitmap bitmap ;
			
			// Setup BackGround Image
			
			String bgFilePath = WallpaperSettings.getImagePath() ;
			if (bgFilePath != null)
			{
				matrix = new Matrix() ;
				// Scaling y by -1 flips the image upside down. inScaled false keeps the file's own
				// pixel size, and the decoded original is recycled after the flipped copy is made,
				// because only the copy goes to the player.
				matrix.postScale(1, -1);
		        BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = false ;
		        bitmap = BitmapFactory.decodeFile(bgFilePath, options);
		        if(bitmap != null)
		        {       
		        	Bitmap flipped =  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true) ;			        	
			        bitmap.recycle();
			        player.setOverlayBitmap(flipped) ;
		        }
			}
			
			// Play Video
			player.start2(clip.getData(), playbackTime.longValue(), audioOn);
        }
        else
        {
        	// Selected Clip is Null
        	Log.d("PLANB_WALLPAPER", "TEST MovieClipList is Null 002:");
        	// With no selected clips the position is always reset, and a fixed sample file path is
        	// played after the same tone and overlay setup.
        	playbackTime = 0L ;
			
        	player.setColorToneByIndex(WallpaperSettings.getFilterParam()) ;
        	
        	Matrix matrix ;
			Bitmap bitmap ;
			
			// Setup BackGround Image
			
			String bgFilePath = WallpaperSettings.getImagePath() ;
			if (bgFilePath != null)
			{
				matrix = new Matrix() ;
				matrix.postScale(1, -1);
		        BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = false ;
		        bitmap = BitmapFactory.decodeFile(bgFilePath, options);
		        if(bitmap != null)
		        {       
		        	Bitmap flipped =  Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true) ;			        	
			        bitmap.recycle();
			        player.setOverlayBitmap(flipped) ;
		        }
			}
			
			
			
			player.start2("/sdcard/wonderwall/WonderwallSample.mp4", playbackTime.longValue(), audioOn);
		}
        
	}
	
	/**
	 * Serializes the whole clipList with Java object serialization into wonderwall.txt in
	 * wallpaper.dataDir, replacing any earlier contents. Returns 1 only when the list is null or
	 * empty. A missing directory, a failed create or an IOException, including one raised while
	 * serializing a Clip, is logged and still returns 0.
	 */
	int writeClipListToFile()
	{
		int errorCode = 0 ;
		Log.d("PLANB_WALLPAPER", ">>>>>writeMovieClipListToFile");
		
		if (clipList != null && clipList.size() > 0)
		{
			File fileDir ;
			File clipListFile ;
			
			fileDir = wallpaper.dataDir ;
			String dirPath = fileDir.getAbsolutePath() ;
			Log.d("PLANB_WALLPAPER", "writeMovieClipListToFile: DirPath : "+dirPath);
			if (fileDir.isDirectory())
			{
				Log.d("PLANB_WALLPAPER", "writeMovieClipListToFile: TEST 001");
				clipListFile = new File(dirPath + "/wonderwall.txt") ;
				if (clipListFile != null)
				{
					Log.d("PLANB_WALLPAPER", "writeMovieClipListToFile: TEST 002");
					try 
					{
						boolean isSuccess = true ;
						
						if (!clipListFile.exists())
						{
							isSuccess = clipListFile.createNewFile() ;
						}
						
						if (isSuccess == true  || clipListFile.exists())
						{
							FileOutputStream fos = new FileOutputStream(clipListFile) ;
							ObjectOutputStream out = new ObjectOutputStream(fos) ;
							out.writeObject(clipList) ;

							out.flush() ;
							fos.close() ;

							out.close() ;
							
							Log.d("PLANB_WALLPAPER", "writeMovieClipListToFile: write is Success!!");
						}
						else
						{
							Log.d("PLANB_WALLPAPER", "writeMovieClipListToFile: write is Fail!!");
						}
					}
					catch (IOException ex)
					{
						Log.d("PLANB_WALLPAPER", "writeMovieClipListToFile: TEST 003");
						
						ex.printStackTrace() ;
					}
				}
			}
			else
			{
				Log.d("PLANB_WALLPAPER", "writeMovieClipListToFile: Directory is invalid");
			}			
		}
		else
		{
			Log.d("PLANB_WALLPAPER", "writeMovieClipListToFile: movieClipList is null or size zero");
			errorCode = 1 ;
		}
		
		return errorCode ;
	}
	
	/**
	 * Replaces clipList with the list read back from wonderwall.txt and logs each clip's fields.
	 * If the file is missing or reading fails, clipList keeps its previous value. Always returns
	 * 0.
	 */
	int readClipListFromFile()
	{
		int errorCode = 0 ;
		Log.d("PLANB_WALLPAPER", "readMovieClipListFromFile");

		File fileDir = wallpaper.dataDir ;
		String dirPath = fileDir.getAbsolutePath() ;
		Log.d("PLANB_WALLPAPER", "readMovieClipListFromFile: DirPath : "+dirPath);
		
		if (fileDir.isDirectory())
		{
			File clipListFile = new File(dirPath + "/wonderwall.txt") ;
			
			if (clipListFile == null || clipListFile.exists() != true || clipListFile.isFile() != true)
			{
				Log.d("PLANB_WALLPAPER", "TEST file open is fail");
			}
			else
			{
				FileInputStream fis ;
				ObjectInputStream in ;
				// The outer catch handles what the IOException catch does not, such as
				// ClassNotFoundException from readObject or a failed cast to ArrayList.
				try
				{
					try
					{					
						fis = new FileInputStream(clipListFile) ;
						in = new ObjectInputStream(fis) ;
						clipList = (ArrayList)in.readObject() ;
		
						fis.close() ;
						in.close() ;
						
						if (clipList == null)
						{
							Log.d("PLANB_WALLPAPER", "readMovieClipListFromFile: MovieClipList is NULL!!!! ");
						}
						else
						{						
							for (int idx = 0 ; idx < clipList.size() ; idx++ )
							{
								Clip movieClip = (Clip)clipList.get(idx) ;
								
								Log.d("PLANB_WALLPAPER", "readMovieClipListFromFile: Id :"+movieClip.getId());
								Log.d("PLANB_WALLPAPER", "readMovieClipListFromFile: Size :"+movieClip.getSize());
								Log.d("PLANB_WALLPAPER", "readMovieClipListFromFile: DispName :"+movieClip.getDisplayName());
								Log.d("PLANB_WALLPAPER", "readMovieClipListFromFile: Title :"+movieClip.getTitle());
								Log.d("PLANB_WALLPAPER", "readMovieClipListFromFile: Description :"+movieClip.getLabel());
								Log.d("PLANB_WALLPAPER", "readMovieClipListFromFile: MadeDate :"+movieClip.getDateAdded());
								Log.d("PLANB_WALLPAPER", "readMovieClipListFromFile: MimeType :"+movieClip.getMimeType());
								Log.d("PLANB_WALLPAPER", "readMovieClipListFromFile: Duration :"+movieClip.getDuration());
								Log.d("PLANB_WALLPAPER", "readMovieClipListFromFile: Resolution :"+movieClip.getResolution());
								Log.d("PLANB_WALLPAPER", "readMovieClipListFromFile: Data :"+movieClip.getData());
							}
						}
					}
					catch (IOException ex)
					{
						ex.printStackTrace() ;
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace() ;
				}
				
			}
		}
		
		return errorCode ;
	}
	
	@Override
	public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		Log.d("PLANB_WALLPAPER", "onCommand action:"+action);
					
		return super.onCommand(action, x, y, z, extras, resultRequested);
	}

	/**
	 * Restores the saved list and shares it with WallpaperSettings before creating the player, so
	 * the player exists for the later surface and visibility callbacks. playlistIndex starts at 0
	 * whether or not a list was read.
	 */
	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder) ;
		
		Log.d("PLANB_WALLPAPER", ">>>>>>>>>TEST PLANBWALLPAPER START!!!");
		
		readClipListFromFile() ;
				
        WallpaperSettings.setClipList(clipList) ;
                
        playlistIndex = 0 ;
		
		this.surfaceHolder = surfaceHolder ;
		
		player = new VideoPlayer() ;
		
		player.setEventListener(this);		
		
		// Without this, onTouchEvent receives no touch events.
		setTouchEventsEnabled(true) ;
	}

	@Override
	public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
		Log.d("PLANB_WALLPAPER", "onDesiredSizeChanged");
		super.onDesiredSizeChanged(desiredWidth, desiredHeight);
	}

	/**
	 * Stops the player and saves the clip list, so the next onCreate can restore it, then lets go
	 * of the preferences and the player's watcher.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy() ;
		
		stopPlayer() ;
		
		writeClipListToFile() ;
		
		prefs.unregisterOnSharedPreferenceChangeListener(this) ;
		player.release() ;
	}

	@Override
	public void onOffsetsChanged(float xOffset,	float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) 
	{		
		offsetX = xOffset ;
		offsetY = yOffset ;
		
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
	}

	/**
	 * Only selectVideos changes state here, by reloading the selected clips; an audio change is
	 * picked up from WallpaperSettings by the next startPlayback.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if(key != null)
		{
			if(key.equals("checkAudioOnOff") == true)
			{
				Log.d("PLANB_WALLPAPER", "WallPaperEngine::oonSharedPreferenceChanged changed AudioOnOff:"+audioOn);
			}
			else if(key.equals("selectVideos") == true)
			{
				Log.d("PLANB_WALLPAPER", "WallPaperEngine::oonSharedPreferenceChanged Select MovieClips");
				clipList =  WallpaperSettings.getSelectedClips() ;
			}
		}
        
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		
		Log.d("PLANB_WALLPAPER", "onSurfaceChanged !!! W: "+width+"   H:"+height);
		
		// The new holder is stored first, because startPlayback hands surfaceHolder to the player;
		// each surface change restarts playback from playbackTime.
		this.surfaceHolder = holder ;
		
		startPlayback() ;
		
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder) ;
		
		Log.d("PLANB_WALLPAPER", "onSurfaceCreated");
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		
		Log.d("PLANB_WALLPAPER", "onSurfaceDestroyed");
		
		// With visible false, a stop event from the player no longer posts a restart onto the
		// destroyed surface.
		visible = false ;
		
		stopPlayer() ;
	}

	@Override
	public void onTouchEvent(MotionEvent event) 
	{		
		// Down and up positions are recorded, and every event is then passed on to the base
		// engine.
		if (event.getAction() == MotionEvent.ACTION_DOWN )
		{			
			touchDownX = event.getX() ;
			touchDownY = event.getY() ; 
		}
		else if (event.getAction() == MotionEvent.ACTION_UP )
		{			
			touchUpX = event.getX() ;
			touchUpY = event.getY() ;		
			
			Log.d("PLANB_WALLPAPER", "WallPaperEngine::onTouchEvent UP X:"+touchUpX+"  Y:"+touchUpY);
		}

		super.onTouchEvent(event) ;	
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Becoming visible starts playback only once the player reports PLAYER_READY; becoming
		// hidden, or being inactive, always stops the player.
		Log.d("PLANB_WALLPAPER", "onVisibilityChanged :"+visible);
		
		this.visible = visible ;
		
		long diff = System.currentTimeMillis() - lastVisibilityTime ;
		
		lastVisibilityTime = System.currentTimeMillis() ;
		
		Log.d("PLANB_WALLPAPER", "onVisibilityChanged MS: " + diff) ;
		
		if (this.visible == true && active == true)
		{
			if (player.getState() == VideoPlayer.PLAYER_PLAYING)
			{
				// ## Playing...
				Log.d("PLANB_WALLPAPER", "VideoPlayer is already playing");
			}
			else if (player.getState() == VideoPlayer.PLAYER_STOPPING)
			{
				// ## Close...
				// we cannot start player if it is closing
				// wait for state closed
				while (player.getState() != VideoPlayer.PLAYER_READY)
				{
					Log.d("PLANB_WALLPAPER", "Wait to finishing player...");
					try 
					{						
						Thread.sleep(10) ;
					}
					catch (Exception ex)
					{
						Log.d("PLANB_WALLPAPER", "Thread Sleep is fail");
					}
				}
				
				if(player.getState() == VideoPlayer.PLAYER_READY)
				{
					// ## Start...
					// if player state is closed, calling start method
					startPlayback() ;
				}
			}
			else if (player.getState() == VideoPlayer.PLAYER_READY)
			{
				// ## Start...
				// if player state is closed, calling start method
				startPlayback() ;				
			}	
		}
		else
		{			
			stopPlayer() ;			
		}
	}
}
