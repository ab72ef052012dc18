// Stand-in for the vendor framework's DevicePolicyManager.setTouchMode(int, int) and IDevicePolicyManager.setTouchMode(int, int, IBinder).
package com.almero.test;

import android.os.IBinder;
import android.os.RemoteException;

public class DevicePolicyTouch {

	/** The mode last asked for; -1 (off) when none. */
	private static int sMode = -1;
	/** The panel's own mode, kept while a mode is asked for. */
	private static int sPanelMode;

	/** Puts the touch panel in mode; -1 gives the panel back its own mode. */
	public static void setTouchMode(int who, int mode) {
		Sky_ctrl_drv drv = new Sky_ctrl_drv();
		if (sMode == -1)
			sPanelMode = drv.Sky_Ctrl_Touch_With_Arg(6004, 0);
		drv.Sky_Ctrl_Touch_With_Arg(6001, mode == -1 ? sPanelMode : mode);
		sMode = mode;
	}

	public static void setTouchMode(int who, int mode, IBinder token) throws RemoteException {
		setTouchMode(who, mode);
	}
}
