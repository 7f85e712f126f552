package io.vov.vitamio;

/**
 * Stand-in for the native video player library's player: the info codes and listeners that the
 * app uses. Playback itself is done by Android's player (see widget.VideoView).
 */
public class MediaPlayer {

	public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;

	public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;

	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}
}
