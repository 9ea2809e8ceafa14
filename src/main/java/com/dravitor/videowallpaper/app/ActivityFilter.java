/*
 * Shows the registered color tone presets in a scrolling grid under a banner ad, and reports the
 * chosen preset back to the caller. onCreate registers every preset with ColorToneRegistry and
 * reads the list back. It marks the entry whose position arrives in the "FilterActivityParam"
 * extra, then sizes and builds a GridView backed by FilterAdapter, with click and scroll listeners
 * built from this activity. When back is pressed, the adapter's selected position goes back under
 * the same extra key. The ad view is created in onCreate, loaded on each onResume, stopped in
 * onPause and destroyed in onDestroy, so it must exist before the first resume.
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.dravitor.video.ColorTone;
import com.dravitor.video.ColorToneRegistry;

import java.util.ArrayList;

/**
 * Grid screen for picking a color tone; its result is a position in the registry's tone list, not
 * a tone object.
 */
public class ActivityFilter extends Activity {
	private LayoutInflater inflater;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private float dpi = 0.f;
	/**
	 * Set from the display metrics in onCreate and 0 before then, so scaleToPixels returns 0 if it
	 * is called earlier.
	 */
	private float scaledDensity = 0.f;  

	private DisplayMetrics displayMetrics = null;

	private LinearLayout gridviewBody = null;
	private RelativeLayout gridContainer = null;

	private String title = null;

	private GridView filterGrid = null;
	/**
	 * Package-private; dispatchKeyEvent reads its selected position to build the result.
	 */
	FilterAdapter adapter = null;
	private View rootView = null;

	int count = 0;

	/**
	 * Raw list from ColorToneRegistry.getTones, whose elements are cast to ColorTone; positions in
	 * it are the indices passed through the intent extra.
	 */
	private ArrayList filters = null;
	private Handler handler = null;
	private ContentResolver resolver = null;

	/**
	 * Keeps the result from being set more than once, since one back press reaches
	 * dispatchKeyEvent as separate key-down and key-up events.
	 */
	private boolean backPressed = false;

	private AdView adView = null;
	private LinearLayout adContainer = null;

	/**
	 * Converts a size in scaled pixels to whole device pixels by multiplying by scaledDensity and
	 * truncating: with scaledDensity 1.5, 2 gives 3, and 3 gives 4 because 4.5 is cut down.
	 */
	private int scaleToPixels(int width) {
		return (int) (width * scaledDensity);
	}

	/**
	 * Registers each preset as a name, a 3x4 float matrix and an icon resource, through 29 addTone
	 * calls in all. onCreate works with positions in the registry's list, so adding, removing or
	 * reordering calls here may change which preset a stored position names.
	 */
	public void addFilterPresets() {
		// Original Color
		ColorToneRegistry.setDefaultIcon(R.drawable.icon_original);
		float[] unitColor = {1, 1, 1, 1};
		// Original Filter Matrix
		float[][] ma = new float[3][4];
		// A diagonal of 3 with 1 in the last column; the Light and Dark variants below keep the
		// same shape with 4 and 1.8 on the diagonal.
		ma[0][0] = 3.f;ma[0][1] = 0.f;ma[0][2] = 0.f;ma[0][3] = 1.f;
		ma[1][0] = 0.f;ma[1][1] = 3.f;ma[1][2] = 0.f;ma[1][3] = 1.f;
		ma[2][0] = 0.f;ma[2][1] = 0.f;ma[2][2] = 3.f;ma[2][3] = 1.f;
		ColorToneRegistry.addTone("Original", ma, R.drawable.icon_original);

		// Original Filter Light Matrix
		float[][] mb = new float[3][4];
		mb[0][0] = 4.f;mb[0][1] = 0.f;mb[0][2] = 0.f;mb[0][3] = 1.f;
		mb[1][0] = 0.f;mb[1][1] = 4.f;mb[1][2] = 0.f;mb[1][3] = 1.f;
		mb[2][0] = 0.f;mb[2][1] = 0.f;mb[2][2] = 4.f;mb[2][3] = 1.f;
		ColorToneRegistry.addTone("Original Light", mb, R.drawable.icon_original_light);
		// Original Filter Dark Matrix
		float[][] mc = new float[3][4];
		mc[0][0] = 1.8f;mc[0][1] = 0.f;mc[0][2] = 0.f;mc[0][3] = 1.f;
		mc[1][0] = 0.f;mc[1][1] = 1.8f;mc[1][2] = 0.f;mc[1][3] = 1.f;
		mc[2][0] = 0.f;mc[2][1] = 0.f;mc[2][2] = 1.8f;mc[2][3] = 1.f;
		ColorToneRegistry.addTone("Original Dark", mc, R.drawable.icon_original_dark);

		// Cepia Filter Matrix
		float[][] md = new float[3][4];
		// All three sepia variants share the same nine base weights and differ only in the
		// multiplier: 1.8 here, 2.4 for Light and 1.2 for Dark. The top-left entry is therefore
		// 0.393 × 1.8 ≈ 0.707 here, 0.943 for Light and 0.472 for Dark.
		md[0][0] = (0.393f )*1.8f ;md[0][1] = (0.769f )*1.8f ;md[0][2] = (0.189f )*1.8f ;md[0][3] = 1.f;
		md[1][0] = (0.349f )*1.8f ;md[1][1] = (0.686f )*1.8f ;md[1][2] = (0.168f )*1.8f ;md[1][3] = 1.f;
		md[2][0] = (0.272f )*1.8f ;md[2][1] = (0.534f )*1.8f ;md[2][2] = (0.131f )*1.8f ;md[2][3] = 1.f;

		ColorToneRegistry.addTone("Cepia", md, R.drawable.icon_cepia);

		//Cepia Filter Light Matrix
		float[][] me = new float[3][4];
		me[0][0] = 0.393f*2.4f ;me[0][1] = 0.769f*2.4f ;me[0][2] = 0.189f*2.4f ;me[0][3] = 1.f;
		me[1][0] = 0.349f*2.4f ;me[1][1] = 0.686f*2.4f ;me[1][2] = 0.168f*2.4f ;me[1][3] = 1.f;
		me[2][0] = 0.272f*2.4f ;me[2][1] = 0.534f*2.4f ;me[2][2] = 0.131f*2.4f ;me[2][3] = 1.f;
		ColorToneRegistry.addTone("Cepia Light", me, R.drawable.icon_cepia_light);
		//Cepia Filter Dark Matrix
		float[][] mf = new float[3][4];
		mf[0][0] = (0.393f )*1.2f ;mf[0][1] = (0.769f )*1.2f ;mf[0][2] = (0.189f )*1.2f ;mf[0][3] = 1.f;
		mf[1][0] = (0.349f )*1.2f ;mf[1][1] = (0.686f )*1.2f ;mf[1][2] = (0.168f )*1.2f ;mf[1][3] = 1.f;
		mf[2][0] = (0.272f )*1.2f ;mf[2][1] = (0.534f )*1.2f ;mf[2][2] = (0.131f )*1.2f ;mf[2][3] = 1.f;
		ColorToneRegistry.addTone("Cepia Dark", mf, R.drawable.icon_cepia_dark);


		// Red Color
		float[][] mg = new float[3][4];
		// Only the top-left entry is nonzero in the first three columns; Red Light and Red Vintage
		// below add weights in the first column of the lower rows.
		mg[0][0] = 3.f;mg[0][1] = 0.f;mg[0][2] = 0.f;mg[0][3] = 1.f;
		mg[1][0] = 0.f;mg[1][1] = 0.f;mg[1][2] = 0.f;mg[1][3] = 1.f;
		mg[2][0] = 0.f;mg[2][1] = 0.f;mg[2][2] = 0.f;mg[2][3] = 1.f;

		ColorToneRegistry.addTone("Red", mg, R.drawable.icon_red);

		// Red Light Color
		float[][] mh = new float[3][4];
		mh[0][0] = 3.f;mh[0][1] = 0.f;mh[0][2] = 0.f;mh[0][3] = 1.f;
		mh[1][0] = 1.f;mh[1][1] = 1.f;mh[1][2] = 0.f;mh[1][3] = 1.f;
		mh[2][0] = 1.f;mh[2][1] = 0.f;mh[2][2] = 1.f;mh[2][3] = 1.f;

		ColorToneRegistry.addTone("Red Light", mh, R.drawable.icon_red_light);

		// Red Vintage Color
		float[][] mi = new float[3][4];
		mi[0][0] = 3.f;mi[0][1] = 0.f;mi[0][2] = 0.f;mi[0][3] = 1.f;
		mi[1][0] = 2.f;mi[1][1] = 0.f;mi[1][2] = 0.f;mi[1][3] = 1.f;
		mi[2][0] = 2.f;mi[2][1] = 0.f;mi[2][2] = 0.f;mi[2][3] = 1.f;
		ColorToneRegistry.addTone("Red Vintage", mi, R.drawable.icon_red_vintage);

		// Orange Color
		float[][] mj = new float[3][4];
		mj[0][0] = 3.f;mj[0][1] = 0.f;mj[0][2] = 0.f;mj[0][3] = 1.f;
		mj[1][0] = 0.f;mj[1][1] = 2.f;mj[1][2] = 0.f;mj[1][3] = 1.f;
		mj[2][0] = 0.f;mj[2][1] = 0.f;mj[2][2] = 0.f;mj[2][3] = 1.f;

		ColorToneRegistry.addTone("Orange", mj, R.drawable.icon_orange);

		// Orange Light Color
		float[][] mk = new float[3][4];
		mk[0][0] = 3.f;mk[0][1] = 0.f;mk[0][2] = 0.f;mk[0][3] = 1.f;
		mk[1][0] = 0.8f;mk[1][1] = 2.2f;mk[1][2] = 0.f;mk[1][3] = 1.f;
		mk[2][0] = 0.5f;mk[2][1] = 0.5f;mk[2][2] = 1.f;mk[2][3] = 1.f;
		ColorToneRegistry.addTone("Orange Light", mk, R.drawable.icon_orange_light);

		// Orange Vintage Color
		float[][] ml = new float[3][4];
		ml[0][0] = 2.6f;ml[0][1] = 0.8f;ml[0][2] = 0.f;ml[0][3] = 1.f;
		ml[1][0] = 1.f;ml[1][1] = 1.8f;ml[1][2] = 0.f;ml[1][3] = 1.f;
		ml[2][0] = 1.f;ml[2][1] = 0.8f;ml[2][2] = 0.f;ml[2][3] = 1.f;

		ColorToneRegistry.addTone("Orange Vintage", ml, R.drawable.icon_orange_vintage);

		// Yellow Color
		float[][] mm = new float[3][4];
		mm[0][0] = 3.f;mm[0][1] = 0.0f;mm[0][2] = 0.f;mm[0][3] = 1.f;
		mm[1][0] = 0.0f;mm[1][1] = 3.f;mm[1][2] = 0.f;mm[1][3] = 1.f;
		mm[2][0] = 0.f;mm[2][1] = 0.f;mm[2][2] = 0.f;mm[2][3] = 1.f;

		ColorToneRegistry.addTone("Yellow", mm, R.drawable.icon_yellow);

		// Yellow Light Color
		float[][] mn = new float[3][4];
		mn[0][0] = 2.0f;mn[0][1] = 1.f;mn[0][2] = 0.f;mn[0][3] = 1.f;
		mn[1][0] = 0.2f;mn[1][1] = 2.8f;mn[1][2] = 0.f;mn[1][3] = 1.f;
		mn[2][0] = 0.3f;mn[2][1] = 0.8f;mn[2][2] = 1.f;mn[2][3] = 1.f;
		ColorToneRegistry.addTone("Yellow Light", mn, R.drawable.icon_yellow_light);

		// Green Color
		float[][] mo = new float[3][4];
		mo[0][0] = 0.f;mo[0][1] = 0.f;mo[0][2] = 0.f;mo[0][3] = 1.f;
		mo[1][0] = 0.f;mo[1][1] = 3.f;mo[1][2] = 0.f;mo[1][3] = 1.f;
		mo[2][0] = 0.f;mo[2][1] = 0.f;mo[2][2] = 0.f;mo[2][3] = 1.f;
		ColorToneRegistry.addTone("Green", mo, R.drawable.icon_green);

		// Green Light Color
		float[][] mp = new float[3][4];
		mp[0][0] = 1.f;mp[0][1] = 1.f;mp[0][2] = 0.f;mp[0][3] = 1.f;
		mp[1][0] = 0.f;mp[1][1] = 3.f;mp[1][2] = 0.f;mp[1][3] = 1.f;
		mp[2][0] = 0.f;mp[2][1] = 1.f;mp[2][2] = 1.f;mp[2][3] = 1.f;
		ColorToneRegistry.addTone("Green Light", mp, R.drawable.icon_green_light);

		// Green Vintage Color
		float[][] mq = new float[3][4];
		mq[0][0] = 0.f;mq[0][1] = 2.f;mq[0][2] = 0.f;mq[0][3] = 1.f;
		mq[1][0] = 0.f;mq[1][1] = 3.f;mq[1][2] = 0.f;mq[1][3] = 1.f;
		mq[2][0] = 0.f;mq[2][1] = 2.f;mq[2][2] = 0.f;mq[2][3] = 1.f;
		ColorToneRegistry.addTone("Green Vintage", mq, R.drawable.icon_green_vintage);

		// Blue Color
		float[][] mr = new float[3][4];
		mr[0][0] = 0.f;mr[0][1] = 0.f;mr[0][2] = 0.f;mr[0][3] = 1.f;
		mr[1][0] = 0.f;mr[1][1] = 0.f;mr[1][2] = 0.f;mr[1][3] = 1.f;
		mr[2][0] = 0.f;mr[2][1] = 0.f;mr[2][2] = 3.f;mr[2][3] = 1.f;
		ColorToneRegistry.addTone("Blue", mr, R.drawable.icon_blue);


		// Blue Light Color
		float[][] ms = new float[3][4];
		ms[0][0] = 1.f;ms[0][1] = 0.f;ms[0][2] = 1.f;ms[0][3] = 1.f;
		ms[1][0] = 0.f;ms[1][1] = 1.f;ms[1][2] = 1.f;ms[1][3] = 1.f;
		ms[2][0] = 0.f;ms[2][1] = 0.f;ms[2][2] = 3.f;ms[2][3] = 1.f;
		ColorToneRegistry.addTone("Blue Light", ms, R.drawable.icon_blue_light);


		// Blue Vintage Color
		float[][] mt = new float[3][4];
		mt[0][0] = 0.f;mt[0][1] = 0.f;mt[0][2] = 1.8f;mt[0][3] = 1.f;
		mt[1][0] = 0.f;mt[1][1] = 0.1f;mt[1][2] = 2.f;mt[1][3] = 1.f;
		mt[2][0] = 0.f;mt[2][1] = 0.f;mt[2][2] = 2.7f;mt[2][3] = 1.f;
		ColorToneRegistry.addTone("Blue Vintage", mt, R.drawable.icon_blue_vintage);


		// Violet Color
		float[][] mu = new float[3][4];
		mu[0][0] = 1.2f;mu[0][1] = 0.f;mu[0][2] = 0.f;mu[0][3] = 1.f;
		mu[1][0] = 0.f;mu[1][1] = 0.f;mu[1][2] = 0.f;mu[1][3] = 1.f;
		mu[2][0] = 0.f;mu[2][1] = 0.f;mu[2][2] = 3.f;mu[2][3] = 1.f;

		ColorToneRegistry.addTone("Violet", mu, R.drawable.icon_violet);


		// Violet Light Color
		float[][] mv = new float[3][4];
		mv[0][0] = 2.5f;mv[0][1] = 0.f;mv[0][2] = 0.f;mv[0][3] = 1.f;
		mv[1][0] = 0.5f;mv[1][1] = 1.f;mv[1][2] = 0.5f;mv[1][3] = 1.f;
		mv[2][0] = 0.f;mv[2][1] = 0.f;mv[2][2] = 3.f;mv[2][3] = 1.f;
		ColorToneRegistry.addTone("Violet Light", mv, R.drawable.icon_violet_light);

		// Pink Color
		float[][] mw = new float[3][4];
		mw[0][0] = 2.8f;mw[0][1] = 0.f;mw[0][2] = 0.f;mw[0][3] = 1.f;
		mw[1][0] = 0.3f;mw[1][1] = 0.5f;mw[1][2] = 0.3f;mw[1][3] = 1.f;
		mw[2][0] = 0.f;mw[2][1] = 0.f;mw[2][2] = 2.f;mw[2][3] = 1.f;
		ColorToneRegistry.addTone("Pink", mw, R.drawable.icon_pink);

		// Pink Light Color
		float[][] mx = new float[3][4];
		mx[0][0] = 3.f;mx[0][1] = 0.f;mx[0][2] = 0.f;mx[0][3] = 1.f;
		mx[1][0] = 0.5f;mx[1][1] = 1.f;mx[1][2] = 0.5f;mx[1][3] = 1.f;
		mx[2][0] = 0.f;mx[2][1] = 0.f;mx[2][2] = 2.5f;mx[2][3] = 1.f;
		ColorToneRegistry.addTone("Pink Light", mx, R.drawable.icon_pink_light);

		// Monochrome Normal Color
		float[][] my = new float[3][4];
		// In each monochrome preset all three rows are identical, so every row yields the same
		// weighted sum; only the weights differ between the presets.
		my[0][0] = 1.f;my[0][1] = 1.f;my[0][2] = 1.f;my[0][3] = 1.f;
		my[1][0] = 1.f;my[1][1] = 1.f;my[1][2] = 1.f;my[1][3] = 1.f;
		my[2][0] = 1.f;my[2][1] = 1.f;my[2][2] = 1.f;my[2][3] = 1.f;
		ColorToneRegistry.addTone("Monochrome Normal", my, R.drawable.icon_mono_normal);

		// Monochrome Red Color
		float[][] mz = new float[3][4];
		mz[0][0] = 3.f;mz[0][1] = 0.f;mz[0][2] = 0.f;mz[0][3] = 1.f;
		mz[1][0] = 3.f;mz[1][1] = 0.f;mz[1][2] = 0.f;mz[1][3] = 1.f;
		mz[2][0] = 3.f;mz[2][1] = 0.f;mz[2][2] = 0.f;mz[2][3] = 1.f;
		ColorToneRegistry.addTone("Monochrome Red  ", mz, R.drawable.icon_mono_red);

		// Monochrome Orange Color
		float[][] mza = new float[3][4];
		mza[0][0] = 0.5f;mza[0][1] = 2.f;mza[0][2] = 0.5f;mza[0][3] = 1.f;
		mza[1][0] = 0.5f;mza[1][1] = 2.f;mza[1][2] = 0.5f;mza[1][3] = 1.f;
		mza[2][0] = 0.5f;mza[2][1] = 2.f;mza[2][2] = 0.5f;mza[2][3] = 1.f;
		ColorToneRegistry.addTone("Monochrome Orange", mza, R.drawable.icon_mono_orange);

		// Monochrome Green Color
		float[][] mzb = new float[3][4];
		mzb[0][0] = 2.f;mzb[0][1] = 1.f;mzb[0][2] = 0.f;mzb[0][3] = 1.f;
		mzb[1][0] = 2.f;mzb[1][1] = 1.f;mzb[1][2] = 0.f;mzb[1][3] = 1.f;
		mzb[2][0] = 2.f;mzb[2][1] = 1.f;mzb[2][2] = 0.f;mzb[2][3] = 1.f;
		ColorToneRegistry.addTone("Monochrome Green", mzb, R.drawable.icon_mono_green);

		// Monochrome Blue Color
		float[][] mzc = new float[3][4];
		mzc[0][0] = 0.f;mzc[0][1] = 0.f;mzc[0][2] = 3.f;mzc[0][3] = 1.f;
		mzc[1][0] = 0.f;mzc[1][1] = 0.f;mzc[1][2] = 3.f;mzc[1][3] = 1.f;
		mzc[2][0] = 0.f;mzc[2][1] = 0.f;mzc[2][2] = 3.f;mzc[2][3] = 1.f;
		ColorToneRegistry.addTone("Monochrome Blue", mzc, R.drawable.icon_mono_blue);


	}


	/**
	 * Sets the activity result on the first back key event, then lets normal dispatch run, which
	 * finishes the activity on back.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keycode = event.getKeyCode();
		
		if( keycode == KeyEvent.KEYCODE_BACK && backPressed == false ){			
			Log.d("PLANB_FILTER_ACTIVITY",">>>>BACK KEY START Result :");
			Intent intent = new Intent();
			
			
			// The current grid selection rides along even though the code is RESULT_CANCELED, so
			// the caller must read the extra rather than wait for RESULT_OK.
			intent.putExtra("FilterActivityParam", adapter.getSelectedPosition());
			
			setResult(RESULT_CANCELED, intent);			
			Log.v("PLANB_FILTER_ACTIVITY",">>>>BACK KEY END");
			// Later back events, such as the matching key-up, skip this block and only pass
			// through to super.
			backPressed = true;
		}


		return super.dispatchKeyEvent(event);
	}
	
	
	/**
	 * Order matters here. Presets must be registered before getTones is read, and the screen size
	 * and scaledDensity must be measured before the adapter and the padding use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("PLANB_FILTER_ACTIVITY","onCreate Start");
		
		setContentView(R.layout.activity_filter_gridview);
		addFilterPresets();
		
		// Every later step reads this list, and it is handed to FilterAdapter as is.
		filters = ColorToneRegistry.getTones();
		
		// Intent에서 Parameter를 가져와서 현재 선택되었던 Filter Item을 선택한다.
		int filterID = getIntent().getIntExtra("FilterActivityParam", 0);
		
		// Filters 목록중 filterID만 Current 변수를 true로 한다.
		for( int i=0;i<filters.size(); i++) {
			ColorTone colorTone = (ColorTone)filters.get(i);
			// For filterID 3 the fourth entry is marked and the loop stops; with filterID at or
			// beyond the list size nothing is marked. The flags of the other entries are left
			// untouched.
			if( i == filterID ) { 
				colorTone.setSelected(true);
				break;
			}
		}
		// Created here so that onResume, onPause and onDestroy always have a view to act on.
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		adContainer = (LinearLayout)findViewById(R.id.ll_ads);
		adContainer.addView(adView);

		Point size = new Point();
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Size of the default display in pixels; a width below the height picks the portrait
		// column count further down.
		display.getSize(size); 
		screenWidth = size.x;
		screenHeight = size.y;
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		dpi = displayMetrics.densityDpi;
		// Scaled density drives scaleToPixels for the grid padding.
		scaledDensity = displayMetrics.scaledDensity;

		Log.d("PLANB_FILTER_ACTIVITY","Screen Size("+screenWidth+", "+screenHeight+")");
		Log.d("PLANB_FILTER_ACTIVITY","DPI " + dpi + "  ScaledDensity : " + scaledDensity);

		handler = new Handler();
		gridviewBody = (LinearLayout)findViewById(R.id.filter_gridview_body);

		// gridContainer starts null on each new instance, so the grid is built once per activity
		// instance; a null filter list leaves the body empty.
		if( gridContainer == null && filters != null ) {

			gridContainer = new RelativeLayout(this);

			filterGrid = new GridView(this);
			// The adapter gets the raw screen size in pixels together with the tone list.
			adapter = new FilterAdapter(ActivityFilter.this, filters, screenWidth, screenHeight);

			// Two columns in portrait, three in landscape
			if( screenWidth < screenHeight )
				filterGrid.setNumColumns(2);
			else
				filterGrid.setNumColumns(3);

			// Two scaled pixels of padding on every side, for example 6 px at scaledDensity 3.0.
			filterGrid.setPadding(scaleToPixels(2), scaleToPixels(2),
					scaleToPixels(2), scaleToPixels(2));
			filterGrid.setAdapter(adapter);

			//hide scroll bar
			filterGrid.setVerticalScrollBarEnabled(false); 			
			// Item taps and scroll events go to listeners constructed with this activity.
			filterGrid.setOnItemClickListener(new FilterItemClickListener(ActivityFilter.this));
			filterGrid.setOnScrollListener(new FilterScrollListener(ActivityFilter.this));

			gridContainer.addView(filterGrid);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// The container holding the grid is added last, after the adapter and listeners are in
			// place.
			gridviewBody.addView(gridContainer);
		}

	}

	/**
	 * Releases the ad view before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}


	/**
	 * Stops any ad load in progress while the activity is leaving the foreground.
	 */
	@Override
	protected void onPause() {
		adView.stopLoading();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// A fresh request is issued each time the activity returns to the foreground, including
		// the first time, right after onCreate.
		AdRequest request = new AdRequest();
		adView.loadAd(request);
		super.onResume();


	}
}
