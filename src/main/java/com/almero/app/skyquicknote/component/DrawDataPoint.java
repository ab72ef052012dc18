/*
 * One recorded touch sample: float coordinates plus the touch state at that point.
 */
package com.almero.app.skyquicknote.component;

public class DrawDataPoint {
	
	public float x;
	public float y;
	public int touchState;
	
	public DrawDataPoint(float posX, float posY, int state) {
		x = posX;
		y = posY;
		touchState = state;
	}
}
