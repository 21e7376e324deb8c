/*
 * Receiver hook that calls GalleryMainFragment.runDelete on the host fragment whenever image or
 * video content changes.
 */
package app.gallery.main;

import app.receiver.ImageVideoReceiver;

public class HostActionTask extends ImageVideoReceiver {

    public final GalleryMainFragment host;

    public HostActionTask(GalleryMainFragment galleryMainFragment) {
        this.host = galleryMainFragment;
    }

    @Override
    public void onImageVideoChanged() {
        GalleryMainFragment.runDelete(host);
    }
}
