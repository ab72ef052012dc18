/*
 * Callbacks that pass a sample color and a chosen color as ints.
 */
package com.almero.app.skyquicknote.component.listener;

public interface ColorSpoidListener {
	public void setSpoidSampleColor(int color);
	public void setSpoidColor(int color);
}
