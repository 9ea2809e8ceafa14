/*
 * Live wallpaper service. On creation it copies each top-level asset file into
 * "/sdcard/wonderwall/" (the folder the image picker scans), gets the audio service and records
 * the app's files directory. Each engine request returns a new VideoWallpaperEngine built with
 * this service.
 */
package com.dravitor.videowallpaper.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Wallpaper extends WallpaperService 
{
	AudioManager audioManager = null;
	int volumeLevel = 0;
	boolean visible = false;
	private int lastVolume = 0;
	File dataDir = null;
	   
	private final static String TAG = "VWALL_WALLPAPER";
	
	/**
	 * Each asset is copied in its own try block, so a failure is logged and the loop moves on to
	 * the next file. FileOutputStream replaces any existing file of the same name.
	 */
	private void copyAssetsToSdcard()
	{
		String dirPath = null;
		String targetPath = "/sdcard/wonderwall/";
		AssetManager manager = this.getAssets();
		String[] files = null;
		try {
			files = manager.list("");
		} catch (IOException e) {
			if(e != null) {
				Log.e(TAG, e.toString());
			}
		}
		
		for(int i = 0; i < files.length; i++)
		{
			try {
				InputStream in = manager.open(files[i]);
				
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Log.d(TAG, "TEST Create Dir :/sdcard/wonderwall/");
					
					dirPath = "/sdcard/wonderwall/";
				} else {
					Environment.getExternalStorageDirectory();
				}
				
				File dir = new File(dirPath);
				
				// The folder has to exist before the output stream is opened, because
				// FileOutputStream does not create parent directories.
				if (!dir.isDirectory()) {
					Log.d(TAG, "TEST is NOT Directory");
					dir.mkdirs();
				} else {
					Log.d(TAG, "TEST is Directory");
				}
				
				OutputStream out = new FileOutputStream(targetPath + files[i]);
				copyStream(in, out);
				in.close();
				out.flush();
				out.close();
			} catch(Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read. It
	 * closes neither stream; the caller does.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int readBytes;
		while((readBytes = in.read(buffer)) != -1) {
			out.write(buffer, 0, readBytes);
		}
	}
	
	@Override
	public void onCreate() 
	{
		Log.d(TAG, "onCreate");
		
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// The copy runs on every service creation, before super.onCreate, and overwrites the
		// earlier copies.
		copyAssetsToSdcard();
		
		dataDir = this.getFilesDir();
		
        super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		Log.d(TAG, "::onCreateEngine");
		return new VideoWallpaperEngine(this, this);
	}
	
	@Override
	public void onDestroy() 
	{
		Log.d(TAG, "::onDestroy");
		
		super.onDestroy();
	}
}
