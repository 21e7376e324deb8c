/*
 * Playback listener that, once the video layout is ready, brings the photo and play button to the
 * front and shows the button for playable media. It reports the pending play trigger exactly once.
 */
package app.media.gallery;

import android.view.View;


public class ViewerOverlayCallback implements MediaDataImageView.VideoController.PlaybackListener {

	public final MediaDataImageView host;

	public ViewerOverlayCallback(MediaDataImageView host) {
		this.host = host;
	}

	@Override
	public void onLayoutReady() {
		host.photoView.bringToFront();
		host.playButton.bringToFront();

		if (host.isVideoPlayable(host.mediaData)) {
			host.playButton.setVisibility(View.VISIBLE);
		}

		MediaDataImageView.PlayTrigger playTrigger = host.lastPlayTrigger;
		host.lastPlayTrigger = null;
		if (host.videoStateListener != null) {
			host.videoStateListener.onPlaybackStarted(playTrigger);
		}
	}
}
