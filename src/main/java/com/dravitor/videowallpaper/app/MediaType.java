/*
 * Kind of media a Clip holds.
 */
package com.dravitor.videowallpaper.app;

public enum MediaType {
	IMAGE, VIDEO, AUDIO, TEXT
}
