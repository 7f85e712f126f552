package cn.update;

import android.content.Context;

/**
 * Stand-in for the device, integrity and network guard library, which can't be had here. The
 * app ignores what these calls give back, and the stand-in checks nothing.
 */
public class ActivityGuard {

	public static void checkDevice(Context context) {
	}

	public static void checkIntegrity(Context context) {
	}

	public static void checkNetwork(Context context) {
	}
}
