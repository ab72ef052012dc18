/*
 * Records one drawing stroke: its touch points plus brush, stroke width, color and transparency,
 * and, in shape mode, bitmaps, a path and an offset.
 */
package com.almero.app.skyquicknote.component;

import android.graphics.Bitmap;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class DrawData {
	public List<DrawDataPoint> pos;
	
	public int kindBursh;
	public float kindStoke;
	public int kindColor;
	public int kindTrans;
	
	// shape mode
	public boolean mShapeModeData;
	public Bitmap  mHandWrite;
	public Bitmap  mFillBitmap;
	public Path	   mShape;
	public int	   mHandWrite_x;
	public int	   mHandWrite_y;
	
	public DrawData() {
		pos = new ArrayList<DrawDataPoint>();
		
		kindBursh = 0;
		kindStoke = 0f;
		kindColor = 0;
		// Transparency starts at 254, while the other brush settings start at zero.
		kindTrans = 254;
		
		// shape mode
		mShapeModeData = false;
	}
	
}
