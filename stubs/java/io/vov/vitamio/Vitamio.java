package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for the native video player library, which can't be had here: there are no native
 * decoders to set up, so playback is handed on to Android's own player.
 */
public class Vitamio {

	public static boolean initialize(Context context) {
		// Always true; the library's initialize can fail and return false.
		return true;
	}
}
