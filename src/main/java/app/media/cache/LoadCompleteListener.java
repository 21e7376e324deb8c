/*
 * Handles a slot map loaded for the next page of the browser: it applies the sub-map as the next
 * slot map, runs the optional onLoaded runnable, then clears nextLoadingLock so another next-page
 * load can start.
 */
package app.media.cache;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.model.MediaData;

import app.gallery.thumbnail.ThumbnailContainer;
import app.thumbnail.slot.SlotMap;
import support.collection.ItemIndex;

import java.util.Set;

public class LoadCompleteListener implements TorvoTroView.SlotMapCallback {
    public final TorvoTroView browserView;
    public final Runnable onLoaded;

    public LoadCompleteListener(TorvoTroView view, Runnable callback) {
        this.browserView = view;
        this.onLoaded = callback;
    }

    @Override
    public void onSlotMapLoaded(SlotMap subMap, ItemIndex<MediaData> index, Set<Long> dates, Set<String> tags,
            ThumbnailContainer container) {
        TorvoTroView view = this.browserView;
        // A released view returns here, leaving nextLoadingLock as it was.
        if (view.released) {
            return;
        }

        TorvoTroView.applyNextSlotMap(view, subMap);

        if (onLoaded != null) {
            onLoaded.run();
        }

        browserView.nextLoadingLock = false;
    }
}
