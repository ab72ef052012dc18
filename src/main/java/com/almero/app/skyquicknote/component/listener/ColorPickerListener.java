/*
 * Callbacks for resetting the color table and setting a color picker's sample and chosen color.
 */
package com.almero.app.skyquicknote.component.listener;

public interface ColorPickerListener {
	public void resetColorTable();
	public void setPickerSampleColor(int color);
	public void setPickerColor(int color);
}
