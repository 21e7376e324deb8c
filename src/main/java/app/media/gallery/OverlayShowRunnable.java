/*
 * Deferred call that hands the stored media to the image view, using the
 * thumbnail-then-screen-nail load mode and fixed remaining arguments.
 */
package app.media.gallery;

import com.skt.prod.cloud.model.MediaData;

public class OverlayShowRunnable implements Runnable {

	public final MediaDataImageView host;
	public final MediaData mediaData;

	public OverlayShowRunnable(MediaDataImageView host, MediaData mediaData) {
		this.host = host;
		this.mediaData = mediaData;
	}

	@Override
	public void run() {
		host.setMediaData(mediaData, MediaDataImageView.LoadMode.THUMBNAIL_AND_OVERRIDE_WITH_SCREEN_NAIL, true, 0L, null, false);
	}
}
