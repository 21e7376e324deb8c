/*
 * On click, switches the host fragment's torvoTro view to BROWSER mode; the clicked view is not
 * used.
 */
package app.gallery.main;

import android.view.View;

import app.media.cache.TorvoTroMode;

public class BrowserModeClickListener implements View.OnClickListener {

    public final GalleryMainFragment host;

    public BrowserModeClickListener(GalleryMainFragment galleryMainFragment) {
        this.host = galleryMainFragment;
    }

    @Override
    public void onClick(View v) {
        this.host.torvoTro.setBrowserMode(TorvoTroMode.BROWSER);
    }
}
