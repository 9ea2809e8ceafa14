/*
 * Video picker screen. onCreate queries the MediaStore video tables, marks the clips the caller
 * passed in under "GalleryActivityParam" as selected, and shows every clip in a GridView fed by
 * MediaListAdapter. The grid's click and scroll listeners receive this activity, and the adapter
 * shares the same clips list, so selection changes land on the Clip objects held here. When Back
 * is pressed, the currently selected clips are sent back under the same extra key. The ad banner
 * is created in onCreate, loaded in onResume, stopped in onPause and destroyed in onDestroy.
 */
package com.dravitor.videowallpaper.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class ActivityGallery extends Activity 
{
	private final static String TAG = "VWALL_GALLERY";
	
	// Parameters
	private LayoutInflater inflater 		= null;
	private int screenWidth 				= 0;
	private int screenHeight 				= 0;
	private float dpi						= 0;
	private float scaledDensity				= 0;
	private DisplayMetrics metrics 			= null;
	
	// List
	ArrayList clips = null;
	private ArrayList selectedClips = null;

	// Body
	private LinearLayout bodyLayout = null;
	private RelativeLayout gridContainer = null;
	private String directoryPath = null;
	private GridView gridView = null;
	MediaListAdapter adapter = null;
	int unusedCount = 0;
	private Handler handler = null;
	private ContentResolver resolver = null;
	
	// Result
	private boolean resultSent = false;
	
	// Buttons
	private Button resetButton = null;
	
	// ADS
    private AdView adView = null;
    private LinearLayout adContainer = null;


	/**
	 * Multiplies by scaledDensity and truncates toward zero, so 2 dp at scaledDensity 1.5 gives 3
	 * px. It returns 0 until onCreate has read the display metrics.
	 */
	private int toPixels(int dipValue) {
	
		return (int)(dipValue * scaledDensity);
	}
	
	/**
	 * MEDIA_VIDEO queries the internal store and then the external one, MEDIA_VIDEO_INTERNAL only
	 * the internal store, and MEDIA_VIDEO_EXTERNAL only the external one. Any other value leaves
	 * both URIs null. The result is always a new list, empty rather than null when nothing
	 * matches.
	 */
	private ArrayList loadClips(int mediaType)
	{
		ArrayList fileList = new ArrayList();
		Cursor cursor = null;
		Uri internalUri = null;
		Uri externalUri = null;
		
		if(resolver == null) {
			resolver = getContentResolver();
		}
		
		switch(mediaType) {
		case Clip.MEDIA_VIDEO: {
			
				internalUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
				externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			}
			break;
		case Clip.MEDIA_VIDEO_INTERNAL: {
				
				internalUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
			}
			break;
		case Clip.MEDIA_VIDEO_EXTERNAL: {
				
				externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			}
			break;
		}
		
		if(internalUri != null) {
			
			cursor = resolver.query(internalUri, null, null, null, null);

			int count = cursor.getColumnCount();
			Log.d(TAG, "getMovieClipList INTERNAL Items count:" + count);
		
			while(cursor.moveToNext())
			{
				switch(mediaType) {
				case Clip.MEDIA_VIDEO_INTERNAL:
				case Clip.MEDIA_VIDEO_EXTERNAL:
				case Clip.MEDIA_VIDEO: {
						
						String filename = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
				        Log.d(TAG, "TEST filename:" + filename);
				            
						// Paths ending in "240p.mp4" or "480p.mp4" are skipped, so
						// "/x/clip_480p.mp4" is dropped while "/x/clip.mp4" is kept. The label
						// argument is always passed as an empty string.
						if(!filename.endsWith("240p.mp4") && !filename.endsWith("480p.mp4")) 
						{
							fileList.add(new Clip(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)),
									cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)),
									cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE)),
									cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)),
									"", 
									cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)),
									cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)),
									cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)),
									cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION)),
									cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))));
						}
					}
					break;
				}
			}
			// The cursor is closed before the variable is reused for the external query.
			cursor.close();
		}
		// Same row mapping as the internal pass; external clips are appended after internal ones,
		// so the grid lists internal videos first.
		if(externalUri != null) {
			cursor = resolver.query(externalUri, null, null, null, null);
	
			int count = cursor.getColumnCount();
			Log.d(TAG, "getMovieClipList EXTERNAL Items count:" + count);
		
			while(cursor.moveToNext())
			{
				switch(mediaType) {
				case Clip.MEDIA_VIDEO_INTERNAL:
				case Clip.MEDIA_VIDEO_EXTERNAL:
				case Clip.MEDIA_VIDEO: {
						
						String filename = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
				        Log.d(TAG, "TEST filename:" + filename);
				            
						if(!filename.endsWith("240p.mp4") && !filename.endsWith("480p.mp4")) {
							fileList.add(new Clip(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)),
									cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)),
									cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE)),
									cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)),
									"", 
									cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)),
									cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)),
									cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)),
									cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION)),
									cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))));
						}
					}
					break;
				}
			}
          cursor.close();
		}
		
		return fileList;
	}
	
	/********************************************************************
	 * Dispatch Key Event by KeyCode
	 ********************************************************************/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back produces both a down and an up event, and resultSent makes only the first one build
		// the result. The event is still passed to super, so normal Back handling can close the
		// activity. The Home branch does nothing.
		int keyCode = event.getKeyCode();
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK: {
				if(resultSent == false)
				{
					ArrayList retList = new ArrayList();
					Log.v(TAG, ">>>>BACK KEY START");
					
					Intent ret = new Intent();
					if(clips != null)
					{
						// Selected clips are collected in grid order, so the returned list keeps
						// the MediaStore ordering rather than the order in which they were tapped.
						for(int i = 0; i < clips.size(); i++)
						{
							Clip tmpMovie = (Clip)clips.get(i);
							if(tmpMovie != null)
							{
								if(tmpMovie.isSelected())
								{
									retList.add(tmpMovie);
									Log.d(TAG, "dispatchKeyEvent Selected Media : " + tmpMovie.getTitle());
								}
							}
						}
					}
					ret.putExtra("GalleryActivityParam", retList);
					// The selection travels only in the extra, whatever the result code.
					setResult(RESULT_CANCELED, ret);
					
					Log.v(TAG, ">>>>BACK KEY END");
					resultSent = true;
				}
			}
			break;
		case KeyEvent.KEYCODE_HOME: {
			} 
			break;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	/********************************************************************
	 * Overrided basic methods for Activity
	 ********************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
    	
    	// The layout must be set before any findViewById call below, because the ad container,
    	// reset button and grid body all come from it.
    	setContentView(R.layout.activity_wallpaper_gridview);
    	
		// ADS
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        adContainer = (LinearLayout) findViewById(R.id.ll_ads);
        adContainer.addView(adView);

		resetButton = (Button) findViewById(R.id.gallery_btn_reset);
		resetButton.setOnClickListener(new GalleryResetClickListener(this));
		
    	Point size = new Point();
    	
    	Intent intent = getIntent();
    	// This is null when the caller sent no selection; the merge step below is then skipped and
    	// every clip starts unselected.
    	selectedClips = intent.getParcelableArrayListExtra("GalleryActivityParam");
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
    	WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
    	wm.getDefaultDisplay().getSize(size);
    	screenWidth = size.x;
    	screenHeight = size.y;
    	
    	metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	dpi = metrics.densityDpi;
    	scaledDensity = metrics.scaledDensity;

    	Log.d(TAG, "Screen Size(" + screenWidth + ", " + screenHeight + ")");
    	Log.d(TAG, "DPI " + dpi + "  ScaledDensity : " + scaledDensity);
    	
		handler = new Handler();
    	
            // loadClips never returns null, so the null check that follows never logs.
            clips = loadClips(Clip.MEDIA_VIDEO);
           
    		if(clips == null) {
    			Log.d(TAG, "the directory is empty");
    		}
    		
    		if(selectedClips == null) {
    			Log.d(TAG, "m_inputListMovieClip is null!");
    		}
    		
    		// For each loaded clip, the first passed clip with an equal id (Integer.equals, so
    		// compared by value) gives its selection flag. That entry is then removed so it cannot
    		// match again. Example: passed ids [7, 3] and loaded ids [3, 5, 7]. Clip 3 matches
    		// index 1 and the list becomes [7]; clip 5 finds nothing; clip 7 matches index 0.
    		if(selectedClips != null)
    		{

    			for(int i = 0; i < clips.size(); i++)
    			{
    				Clip tmpClip = (Clip) clips.get(i);
			
    				for(int j = 0; j < selectedClips.size(); j++)
    				{
    					Clip selectedClip = (Clip) selectedClips.get(j);
    					
    					if(tmpClip.getId().equals(selectedClip.getId()))
    					{
    						Log.d(TAG, "Image is Selected : " + tmpClip.getId());
    						tmpClip.setSelected(selectedClip.isSelected());
    						selectedClips.remove(j);
    						break;
    					}
    				}
    			}
    		}

        bodyLayout = (LinearLayout) findViewById(R.id.wallpaper_gridview_body);
    	
        // In a fresh instance gridContainer is always null here, so the grid is built once per
        // activity creation.
        if (gridContainer == null && clips != null)
		{
        	gridContainer = new RelativeLayout(this);

        	gridView = new GridView(this);
			adapter = new MediaListAdapter(this, clips, screenWidth, screenHeight);
			
			// Two columns in portrait (width < height) and three otherwise, judged from the screen
			// size read above.
			if(screenWidth < screenHeight)
			{
				gridView.setNumColumns(2);
			}
			else
			{
				gridView.setNumColumns(3);
			}
			
			gridView.setPadding(toPixels(2), toPixels(2), toPixels(2), toPixels(2));
			
			gridView.setAdapter(adapter);
			gridView.setVerticalScrollBarEnabled(false);
			gridView.setOnItemClickListener(new GalleryItemClickListener(this));
			gridView.setOnScrollListener(new GalleryScrollListener(this));
			gridContainer.addView(gridView);

	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The grid container is added to the body without layoutParams, so it gets the
			// LinearLayout defaults.
			bodyLayout.addView(gridContainer);
		}
    }

    @Override
    protected void onDestroy() {
        // The ad view is released before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }    

    @Override
    protected void onPause() {
        adView.stopLoading();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A new ad request is made on every resume, matching the stopLoading call in onPause.
        AdRequest reqAd = new AdRequest();
        adView.loadAd(reqAd);
        super.onResume();
    }    

	@Override
    protected void onStart() { // called before the activity is displayed to the user
    	super.onStart();
    }
}
