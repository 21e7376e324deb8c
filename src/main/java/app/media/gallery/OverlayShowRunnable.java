package app.media.gallery;

public class OverlayShowRunnable implements Runnable {

	public final PendingLoad owner;

	public OverlayShowRunnable(PendingLoad owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Shows the thumbnail first, then overrides it with the screen nail.
		owner.host.setMediaData(owner.mediaData, MediaDataImageView.LoadMode.THUMBNAIL_AND_OVERRIDE_WITH_SCREEN_NAIL, true, 0L, null, false);
	}
}
