// Stand-in for the phone's touch-panel driver wrapper (vendor code, an ioctl bridge to the panel).
package com.almero.test;

public class Sky_ctrl_drv {

	/** The panel's touch mode; the panel is one device, so every instance sees the same mode. */
	private static int sTouchMode;

	/** 6001 selects the touch mode arg and answers 0; 6004 answers the current mode; anything else -1. */
	public int Sky_Ctrl_Touch_With_Arg(int cmd, int arg) {
		if (cmd == 6001) {
			sTouchMode = arg;
			return 0;
		}
		if (cmd == 6004)
			return sTouchMode;
		return -1;
	}
}
