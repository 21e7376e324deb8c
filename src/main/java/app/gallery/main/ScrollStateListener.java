/*
 * Reacts to changes in a view rectangle by updating the host's swipe-refresh layout and floating
 * button. Only the bottom value is read.
 */
package app.gallery.main;

import app.media.cache.TorvoTroMode;
import app.torvotro.listener.RectChangeListener;

public class ScrollStateListener implements RectChangeListener {

    public final GalleryMainFragment host;

    public ScrollStateListener(GalleryMainFragment galleryMainFragment) {
        this.host = galleryMainFragment;
    }

    @Override
    public void onRectChanged(int left, int top, int right, int bottom) {
        // A positive bottom marks the child as able to scroll up; zero or a negative bottom clears
        // that.
        final boolean scrolledDown = bottom > 0;
        this.host.swipeRefreshLayout.setCanChildScrollUp(scrolledDown);
        // Any nonzero bottom, even a negative one, updates the floating button: it shows the slide
        // in SELECTOR mode and closes in other modes. A bottom of 0 leaves the button as it is.
        if (bottom != 0) {
            if (this.host.torvoTro.getBrowserMode() == TorvoTroMode.SELECTOR) {
                this.host.floatingButtonController.presenter.showSlide();
            } else {
                this.host.floatingButtonController.onClose();
            }
        }
    }
}
