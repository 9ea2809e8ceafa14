/*
 * Lists the image files of a folder as image Clips, in name order. Returns null when the folder
 * cannot be read.
 */
package com.dravitor.videowallpaper.app;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

class FileManager {
	private static final String[] IMAGE_EXTENSIONS = {".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp"};

	static ArrayList scanImageFiles(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			Log.d("VWALL_FILEMANAGER", "cannot read :" + dirPath);
			return null;
		}
		Arrays.sort(files);
		ArrayList images = new ArrayList();
		for (File file : files) {
			String name = file.getName().toLowerCase();
			for (String extension : IMAGE_EXTENSIONS) {
				if (file.isFile() && name.endsWith(extension)) {
					images.add(new Clip(images.size(), MediaType.IMAGE, file.getAbsolutePath()));
					break;
				}
			}
		}
		return images;
	}
}
