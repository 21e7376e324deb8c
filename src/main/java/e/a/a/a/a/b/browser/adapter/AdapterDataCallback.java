/*
 * Receives a media item that the cursor loaded asynchronously and hands it back to the adapter.
 * The item is bound only if the adapter is not detached and the recycled holder still shows the
 * position that was requested. This way, results that arrive late for a reused holder are dropped.
 */
package e.a.a.a.a.b.browser.adapter;

import androidx.annotation.Nullable;

import app.media.cursor.MediaCursor;
import app.viewer.thumbnail.ThumbnailHolder;

import com.skt.prod.cloud.model.MediaData;

public class AdapterDataCallback implements MediaCursor.ItemCallback {
    public final MediaAdapter adapter;
    public final ThumbnailHolder itemHolder;

    public AdapterDataCallback(MediaAdapter adapter, ThumbnailHolder itemHolder) {
        this.adapter = adapter;
        this.itemHolder = itemHolder;
    }

    @Override
    public void onItemReady(@Nullable MediaData item, int pos) {
        // A null item changes nothing, so the holder keeps the empty state set when it was first
        // bound.
        if (adapter.detached) return;
        // Only bind if the holder still shows the requested position
        if (item != null && itemHolder.getAdapterPosition() == pos) {
            adapter.bindHolder(itemHolder, pos, item);
        }
    }
}
