/*
 * Callbacks that pass undo and redo counts and a button enable flag.
 */
package com.almero.app.skyquicknote.component.listener;

public interface DrawPenListener {
	public void setVisibleUndoBtn(int undoCount, int redoCount);
	public void setBtnVisible(boolean isEnable);
}
