/*
 * Activity that only logs its creation, pause, resume and destruction under its own tag. It sets
 * no content view and keeps no state; each callback first hands off to the superclass and then
 * logs.
 */
package com.dravitor.videowallpaper.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class ActivityEffect extends Activity
{
	private static final String TAG = "VWALL_EFFECT_ACTIVITY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate Start");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Log.d(TAG, "onDestroy Start");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Log.d(TAG, "onPause Start");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d(TAG, "onResume Start");
	}
}
