/*
 * Single callback that enables or hides a button by one boolean.
 */
package com.almero.app.skyquicknote.component.listener;

public interface CropPenListener {
	public void setBtnVisible(boolean isEnable);
}
