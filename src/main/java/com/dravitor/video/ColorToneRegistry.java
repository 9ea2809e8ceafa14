/*
 * Keeps one process-wide list of named colour tones in static members. Tones are found by list
 * position, with defaultTone returned for an out-of-range index, or by name with a linear scan.
 * addTone keeps names unique.
 */
package com.dravitor.video;

import java.util.ArrayList;

public class ColorToneRegistry {
	/**
	 * Raw list of ColorTone objects; every read casts.
	 */
	public static final  ArrayList tones = new ArrayList();
	public static ColorTone defaultTone = new ColorTone();
	
	/**
	 * Gives the default tone the icon drawable id, which a tone keeps as its index.
	 */
	public static void setDefaultIcon(int icon) {
		defaultTone.index = icon;
	}
	public static ArrayList getTones() {
		return tones;
	}
	/**
	 * True for any position below the list size; VideoPlayer checks it so that getTone does not
	 * fall back to the default.
	 */
	public static boolean hasIndex(int index) {
		if(index < tones.size()) {
			return true;
		} else {
			return false;
		}
	}
	public static boolean hasTone(String name) {
		for (int i = 0; i < tones.size(); i++) {
			ColorTone compTone = (ColorTone)tones.get(i);
			if(null != compTone && compTone.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns false without adding when name or matrix is null or the name is already present; the
	 * stored index is separate from the list position.
	 */
	public static boolean addTone(String name, float [][] matrix, int index) {
		if(null == name || null == matrix) {
			return false;
		}
		for (int i = 0; i < tones.size(); i++) {
			ColorTone compTone = (ColorTone)tones.get(i);
			if(null != compTone && compTone.getName().equals(name)) {
				return false;
			}
		}	
		ColorTone newTone = new ColorTone(name, matrix, index);

		tones.add(newTone);
		return true;
	}
	public static ColorTone getTone(int index) {
		if(index < tones.size()) {
			return (ColorTone)tones.get(index);
		}
		return defaultTone;
	}
	/**
	 * Returns null when no tone has the name, which is why VideoPlayer calls hasTone first.
	 */
	public static ColorTone findTone(String name) {
		
		for (int i = 0; i < tones.size(); i++) {
			ColorTone compTone = (ColorTone)tones.get(i);
			if(null != compTone && compTone.getName().equals(name)) {
				return compTone;
			}
		}	
		return null;
	}
	public static void clearTones(int index) {
		tones.clear();
	}
}
