package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for the native video player library's check that its decoders are installed. The
 * stand-in plays through Android's own player, which needs none.
 */
public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		// Always true here; the library's check can return false while its decoders are missing.
		return Vitamio.initialize(context);
	}
}
