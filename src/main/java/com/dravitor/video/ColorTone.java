/*
 * Holds one colour tone: a name, a 3x4 float matrix, an index, and the View and selected flag that
 * a tone picker can attach to it.
 */
package com.dravitor.video;

import android.view.View;

public class ColorTone {
	float matrix[][] = new float[3][4];
	float vector[] = new float[4];
	View view = null;
	int index = 0;
	boolean selected = false;
	String name = "";
	
	/**
	 * Fills the matrix with fixed values and the vector with ones; ColorToneRegistry uses this
	 * tone as its fallback.
	 */
	public ColorTone() {
		name = "Default";
		matrix[0][0] = 3.0f;	matrix[0][1] = 0.0f;	matrix[0][2] = 0.0f;	matrix[0][3] = 1.0f;
        matrix[1][0] = 0.0f;	matrix[1][1] = 3.0f;	matrix[1][2] = 0.0f;	matrix[1][3] = 1.0f;
        matrix[2][0] = 0.0f;	matrix[2][1] = 0.0f;	matrix[2][2] = 3.0f;	matrix[2][3] = 1.0f;
        vector[0] = 1.0f;	vector[1] = 1.0f;	vector[2] = 1.0f;	vector[3] = 1.0f;

	}
	/**
	 * Keeps the caller's array itself, so later changes to it show through getMatrix; vector is
	 * not set here.
	 */
	public ColorTone(String compName, float[][] compMatrix, int compIndex) {
		name = compName;
		matrix = compMatrix;
		index = compIndex;
	}
	
	public String getName() {
		return name;
	}
	
	public void setView(View compView) {
		view = compView;
	}
	
	public void setSelected(boolean comp) {
		selected = comp;
	}
	
	public float[][] getMatrix() {
		return matrix;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public int getIndex(){
		return index;
	}
	
	public View getView() {
		return view;
	}

}
