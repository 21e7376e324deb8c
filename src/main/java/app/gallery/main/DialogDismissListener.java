/*
 * When the attached dialog is dismissed, resets the host fragment's floating button through
 * GalleryMainFragment.resetFloatingButton.
 */
package app.gallery.main;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final GalleryMainFragment host;

    public DialogDismissListener(GalleryMainFragment galleryMainFragment) {
        this.host = galleryMainFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        GalleryMainFragment.resetFloatingButton(this.host);
    }
}
