/*
 * Settings for an ImageLoader's caches: the folder under the app's cache directory that holds
 * the disk cache, and the share of the app's max memory the in-memory cache may use.
 */
package com.dravitor.image;

import android.content.Context;

import java.io.File;

public class DiskCacheConfig {
	private File cacheDir ;
	private float cacheSizeFraction = 0.25f ;

	public DiskCacheConfig(Context context, String dirName)
	{
		cacheDir = new File(context.getCacheDir(), dirName) ;
	}

	public void setCacheSizeFraction(float fraction)
	{
		cacheSizeFraction = fraction ;
	}

	File getCacheDir()
	{
		return cacheDir ;
	}

	float getCacheSizeFraction()
	{
		return cacheSizeFraction ;
	}
}
