/*
 * Finishes the thumbnail-tap flow once the media cursor has refreshed. onRefreshStart clears the
 * host's ignoreNextBack flag. onRefreshEnd opens the image/video viewer with the bitmap, cursor,
 * position and item, but only if the flag is set again and the view still exists. 1000 ms later it
 * resets torvoTro and clears the flag, provided the flag is still set and the view survives.
 */
package app.gallery.main;

import android.graphics.Bitmap;

import app.media.cursor.MediaCursor;

import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity;

public class ViewerLaunchRunnable implements MediaCursor.RefreshListener {

    public final ThumbnailLoadListener owner;
    public final Bitmap bitmap;
    public final MediaCursor callback;

    public ViewerLaunchRunnable(ThumbnailLoadListener thumbnailLoadListener, Bitmap bitmap, MediaCursor mediaCursor) {
        this.owner = thumbnailLoadListener;
        this.bitmap = bitmap;
        this.callback = mediaCursor;
    }

    @Override
    public void onRefreshStart() {
        owner.host.ignoreNextBack = false;
    }

    @Override
    public void onRefreshEnd() {
        GalleryMainFragment fragment = owner.host;
        // Because onRefreshStart cleared the flag, the viewer opens only if something set it again
        // before the refresh ended.
        if (!fragment.ignoreNextBack) {
            return;
        }

        if (fragment.viewDestroyed) {
            fragment.ignoreNextBack = false;
            return;
        }

        ImageVideoViewerActivity.Companion.start(fragment.getContext(), bitmap, callback, owner.position, owner.mediaData, false);
        fragment.torvoTro.postDelayed(new Runnable() {
            @Override
            public void run() {
                GalleryMainFragment host = owner.host;
                // The delayed check repeats the destroyed-view and flag tests, since either can
                // change during the 1000 ms wait.
                if (!host.viewDestroyed) {
                    if (host.ignoreNextBack) {
                        host.torvoTro.reset();
                        host.ignoreNextBack = false;
                    }
                }
            }
        }, 1000);
    }
}
