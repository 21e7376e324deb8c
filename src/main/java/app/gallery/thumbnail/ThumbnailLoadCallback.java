/*
 * Links the small-size request in loadThumbnail to the full-size load, which starts whether the
 * small request succeeded or was cancelled. A fade-in is used only when no valid small image was
 * shown.
 */
package app.gallery.thumbnail;

import com.skt.prod.cloud.model.MediaData;

import e.a.a.a.b.v.callback.FetchCallback;
import app.animation.BitmapData;

public class ThumbnailLoadCallback implements FetchCallback
{
    public final BaseThumbnailView.LoadCallback callback;
    public final BaseThumbnailView view;
    public final MediaData media;

    public ThumbnailLoadCallback(final BaseThumbnailView view, final MediaData media, final BaseThumbnailView.LoadCallback callback) {
        this.view = view;
        this.media = media;
        this.callback = callback;
    }

    @Override
    public void onResult(final BitmapData bitmapData) {
        view.loadImageWithCallback(media, bitmapData == null || !bitmapData.isValid(), callback);
    }

    @Override
    public void onCancel() {
        view.loadImageWithCallback(media, true, callback);
    }
}
