/*
 * Image picker screen. It lists the image files that FileManager.scanImageFiles finds in
 * "/sdcard/wonderwall/", the folder Wallpaper fills from its assets. The picture whose path equals
 * the "ImageActivityParam" string is marked as selected, and all entries are shown in a GridView
 * through GalleryAdapter. When Back is pressed, one file path goes back to the caller under the
 * same key. The ad banner follows the same lifecycle as in the video gallery.
 */
package com.dravitor.videowallpaper.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class ActivityImage extends Activity
{
	private final static String TAG = "VWALL_IMAGE_GALLERY";
	
	// Parameters
	private LayoutInflater inflater 		= null;
	private int screenWidth 				= 0;
	private int screenHeight 				= 0;
	private float dpi						= 0;
	private float scaledDensity				= 0;
	private DisplayMetrics metrics 			= null;
	
	// List
	private ArrayList clips = null;
	private ArrayList selectedClips = null;

	// Body
	private LinearLayout bodyLayout = null;
	private RelativeLayout gridContainer = null;
	private String directoryPath = null;
	private GridView gridView = null;
	GalleryAdapter adapter = null;
	int unusedCount = 0;
	private Handler handler = null;
	private ContentResolver resolver = null;
	
	// Result
	private boolean resultSent = false;
	
	// ADS
    private AdView adView = null;
    private LinearLayout adContainer = null;

	/**
	 * Multiplies by scaledDensity and truncates; it gives 0 before onCreate sets the density.
	 */
	private int toPixels(int dipValue) {
	
		return (int)(dipValue * scaledDensity);
	}
	
	/********************************************************************
	 * Dispatch Key Event by KeyCode
	 ********************************************************************/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int keyCode = event.getKeyCode();
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK: {
				if(resultSent == false)
				{
					// Starts empty, so the caller receives "" when nothing is selected. If several
					// clips are selected, the last one in list order overwrites the earlier ones.
					String retWallpaper = "";
					Log.v(TAG, ">>>>BACK KEY START");
					
					Intent ret = new Intent();
					if(clips != null)
					{
						for(int i = 0; i < clips.size(); i++)
						{
							Clip tmpImage = (Clip)clips.get(i);
							if(tmpImage != null)
							{
								if(tmpImage.isSelected())
								{
									retWallpaper = tmpImage.getFilePath();
								}
							}
						}
					}
					ret.putExtra("ImageActivityParam", retWallpaper);
					// The chosen path is carried only in the extra.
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
    	
    	setContentView(R.layout.activity_filter_gridview);
    	
		// ADS
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        adContainer = (LinearLayout) findViewById(R.id.ll_ads);
        adContainer.addView(adView);

    	Point size = new Point();
		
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
    	
    	Intent intent = getIntent();
		// This is null when the caller passed no path; no clip is then preselected.
		String selectedImageWallpaper = intent.getStringExtra("ImageActivityParam");
        Log.d(TAG, "selected Image :" + selectedImageWallpaper);
    	
		handler = new Handler();
    	
            clips = FileManager.scanImageFiles("/sdcard/wonderwall/");
           
    		if(clips != null)
    		{
	    		// The loop stops at the first clip whose path matches, so only the clips before
	    		// the match are logged. At most one clip is preselected.
	    		for(int i = 0; i < clips.size(); i++)
	    		{
	    			Clip tmpClip = (Clip) clips.get(i);
	
	    			if(selectedImageWallpaper != null 
	    			&& selectedImageWallpaper.equals(tmpClip.getFilePath())) {
	    				tmpClip.setSelected(true);
	    				break;
	    			}
	    			Log.d(TAG, "Clip:" + tmpClip.getFilePath());
	    		}
    		} 
    		else 
    		{
    			Log.d(TAG, "the directory is empty");
    		}

        bodyLayout = (LinearLayout) findViewById(R.id.filter_gridview_body);
    	
        // Skipped when the scan returned null, which leaves the body empty.
        if (gridContainer == null && clips != null)
		{
        	gridContainer = new RelativeLayout(this);

        	gridView = new GridView(this);
			adapter = new GalleryAdapter(this, clips, screenWidth, screenHeight);
			
			// Two columns in portrait and three in landscape, from the screen size read at
			// creation.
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
			gridView.setOnItemClickListener(new ImageItemClickListener(this));
			gridView.setOnScrollListener(new ImageScrollListener(this));
			gridContainer.addView(gridView);

	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bodyLayout.addView(gridContainer);
		}
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity is destroyed.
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
        // A new ad is requested on each resume; onPause stops the load in progress.
        AdRequest reqAd = new AdRequest();
        adView.loadAd(reqAd);
        super.onResume();
    }    

	@Override
    protected void onStart() { // called before the activity is displayed to the user
    	super.onStart();
    }
}
