/*
 * Receives the thumbnail bitmap for a tapped gallery item. If the host's ignoreNextBack flag is
 * still set, it builds a GalleryMediaCursor over the gallery database and refreshes it at the
 * item's position. ViewerLaunchRunnable then opens the viewer. If the view was destroyed in the
 * meantime, the flag is cleared and nothing opens.
 */
package app.gallery.main;

import android.graphics.Bitmap;

import app.media.cache.ResultCallback;
import app.media.cursor.MediaCursor;
import app.media.cursor.source.GalleryMediaCursor;

import com.skt.prod.cloud.model.GalleryMediaData;
import com.skt.prod.cloud.model.MediaData;

public class ThumbnailLoadListener implements ResultCallback {

    public final GalleryMainFragment host;
    public final int position;
    public final MediaData mediaData;


    public ThumbnailLoadListener(GalleryMainFragment galleryMainFragment, int i, MediaData mediaData) {
        this.host = galleryMainFragment;
        this.position = i;
        this.mediaData = mediaData;
    }

    @Override
    public void onResult(Object result) {
        // result must be a Bitmap or null, or the cast throws.
        Bitmap bitmap = (Bitmap) result;
        if (this.host.ignoreNextBack) {
            if (this.host.viewDestroyed) {
                this.host.ignoreNextBack = false;
                return;
            }
            MediaCursor<GalleryMediaData> mediaCursor = new GalleryMediaCursor(host.galleryDatabase.dbHelper);
            // The bitmap and the new cursor go to the refresh listener, which later hands them to
            // the viewer together with this listener's position and item.
            mediaCursor.refreshCursor(this.position, new ViewerLaunchRunnable(this, bitmap, mediaCursor));
        }
    }
}
