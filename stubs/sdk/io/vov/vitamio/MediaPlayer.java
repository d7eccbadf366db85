// Stands in for Vitamio's MediaPlayer: wraps Android's own android.media.MediaPlayer.
package io.vov.vitamio;

public class MediaPlayer {
	public android.media.MediaPlayer player;

	public MediaPlayer(android.media.MediaPlayer player) {
		this.player = player;
	}

	public interface OnCompletionListener {
		public void onCompletion(MediaPlayer mp);
	}
}
