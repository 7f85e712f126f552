package io.vov.vitamio.widget;

import android.content.Context;

/**
 * Stand-in for the native video player library's controller: Android's own media controller.
 */
public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}
}
