/*
 * Loads thumbnails into ImageViews on a background thread. A key is either a video clip's
 * MediaStore id (all digits) or an image file path. Bitmaps are looked up in a memory cache,
 * then a disk cache, then made from the source; the view shows a loading image until its
 * bitmap is ready, and only gets the bitmap if it still waits for that key.
 */
package com.dravitor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	public static final float ASPECT_RATIO = 0.75f ;

	private static final String TAG = "PLANB_IMAGELOADER" ;

	private Context context ;
	private int width ;
	private int height ;
	private int videoThumbWidth ;
	private int videoThumbHeight ;
	private Bitmap loadingImage = null ;
	private DiskCacheConfig cacheConfig = null ;
	private LruCache<String, Bitmap> memoryCache = null ;
	private File diskCacheDir = null ;
	/**
	 * Holds the last key asked for each view. The weak keys let a view that is otherwise
	 * unreachable drop out. It is synchronized because loadImage writes it and the posted
	 * main-thread check reads it.
	 */
	private Map<ImageView, String> waitingViews =
			Collections.synchronizedMap(new WeakHashMap<ImageView, String>()) ;
	/**
	 * Three workers run getBitmap at once, so two requests for the same key can both miss the
	 * caches and build it twice.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3) ;
	/**
	 * Posts results to the main looper, because setImageBitmap must run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) ;

	public ImageLoader(Context context, int width, int height, int videoThumbWidth, int videoThumbHeight)
	{
		this.context = context ;
		this.width = width ;
		this.height = height ;
		this.videoThumbWidth = videoThumbWidth ;
		this.videoThumbHeight = videoThumbHeight ;
	}

	public void setLoadingImage(Bitmap bitmap)
	{
		loadingImage = bitmap ;
	}

	public void setCacheConfig(DiskCacheConfig config)
	{
		cacheConfig = config ;
	}

	/**
	 * Must run after setCacheConfig and before loadImage. Without a config it returns early,
	 * memoryCache and diskCacheDir stay null, and getBitmap then builds every bitmap from its
	 * source.
	 */
	public void initCache()
	{
		if (cacheConfig == null)
			return ;
		// The limit is in KB. With fraction 0.25 and maxMemory 67108864 bytes: 0.25 * 67108864 /
		// 1024 = 16384 KB.
		int cacheSize = (int)(cacheConfig.getCacheSizeFraction() * Runtime.getRuntime().maxMemory() / 1024) ;
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// Counted in KB to match the limit. A 200x150 ARGB_8888 bitmap is 120000 bytes,
				// which gives 117 after integer division.
				return bitmap.getByteCount() / 1024 ;
			}
		};
		diskCacheDir = cacheConfig.getCacheDir() ;
		diskCacheDir.mkdirs() ;
		Log.d(TAG, "initCache memory:"+cacheSize+"KB disk:"+diskCacheDir) ;
	}

	public void loadImage(final String key, final ImageView imageView)
	{
		// The loading image shows at once. If none was set, null clears whatever the view showed
		// before.
		imageView.setImageBitmap(loadingImage) ;
		// A reused view gets the new key here, so a slower result for its old key fails the check
		// in the posted runnable and is dropped.
		waitingViews.put(imageView, key) ;
		executor.execute(new Runnable() {
			@Override
			public void run()
			{
				final Bitmap bitmap = getBitmap(key) ;
				// On failure nothing is posted, and the view keeps the loading image.
				if (bitmap == null)
					return ;
				handler.post(new Runnable() {
					@Override
					public void run()
					{
						if (key.equals(waitingViews.get(imageView)))
							imageView.setImageBitmap(bitmap) ;
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String key)
	{
		Bitmap bitmap = null ;
		if (memoryCache != null) {
			bitmap = memoryCache.get(key) ;
			if (bitmap != null)
				return bitmap ;
		}
		File file = null ;
		if (diskCacheDir != null) {
			// The file name is the key's hashCode in hex, so any two keys with equal hash codes
			// share one file.
			file = new File(diskCacheDir, Integer.toHexString(key.hashCode())) ;
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getPath()) ;
				// A file that does not decode falls through, and the bitmap is rebuilt from the
				// source and rewritten.
				if (bitmap != null) {
					if (memoryCache != null)
						memoryCache.put(key, bitmap) ;
					return bitmap ;
				}
			}
		}
		// A key such as "4711" is read as a MediaStore video id, while "/sdcard/a.jpg" is decoded
		// as a file. A digit string beyond the long range makes Long.parseLong throw
		// NumberFormatException.
		if (key.matches("\\d+"))
			bitmap = loadVideoThumbnail(Long.parseLong(key)) ;
		else
			bitmap = loadImageFile(key) ;
		if (bitmap == null)
			return null ;
		if (memoryCache != null)
			memoryCache.put(key, bitmap) ;
		// file is only non-null when a disk cache directory was set.
		if (file != null)
			writeFile(file, bitmap) ;
		return bitmap ;
	}

	private Bitmap loadVideoThumbnail(long id)
	{
		Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id,
				MediaStore.Video.Thumbnails.MINI_KIND, null) ;
		if (bitmap == null)
			return null ;
		// The thumbnail is stretched to the fixed size whatever its own aspect ratio.
		return Bitmap.createScaledBitmap(bitmap, videoThumbWidth, videoThumbHeight, true) ;
	}

	private Bitmap loadImageFile(String path)
	{
		BitmapFactory.Options options = new BitmapFactory.Options() ;
		// This pass only fills outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true ;
		BitmapFactory.decodeFile(path, options) ;
		int sampleSize = 1 ;
		// The sample size doubles while the next halving would still reach the target. For a
		// 1600x1200 image and a 400x300 target it goes 1 to 2 (800x600) to 4 (400x300), then
		// stops, since 200 < 400. A zero target keeps full size. An unreadable file gives outWidth
		// -1, so the second decode returns null.
		if (width > 0 && height > 0) {
			while (options.outWidth / (sampleSize * 2) >= width
					&& options.outHeight / (sampleSize * 2) >= height)
				sampleSize *= 2 ;
		}
		options.inJustDecodeBounds = false ;
		options.inSampleSize = sampleSize ;
		return BitmapFactory.decodeFile(path, options) ;
	}

	private void writeFile(File file, Bitmap bitmap)
	{
		FileOutputStream out = null ;
		try {
			out = new FileOutputStream(file) ;
			// PNG is lossless, so the quality 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ;
		} catch (IOException e) {
			// A failed write is only logged; the bitmap is still returned and kept in memory.
			Log.d(TAG, "writeFile failed :"+file+" "+e) ;
		} finally {
			if (out != null) {
				try {
					out.close() ;
				} catch (IOException e) {
				}
			}
		}
	}
}
