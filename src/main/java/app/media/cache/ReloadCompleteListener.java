/*
 * Handles a slot map loaded for the previous page: it applies the sub-map as the previous slot
 * map, runs the optional onReloaded runnable, then clears prevLoadingLock so another previous-page
 * load can start.
 */
package app.media.cache;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.model.MediaData;

import app.gallery.thumbnail.ThumbnailContainer;
import app.thumbnail.slot.SlotMap;
import support.collection.ItemIndex;

import java.util.Set;

public class ReloadCompleteListener implements TorvoTroView.SlotMapCallback {
    public final TorvoTroView browserView;
    public final Runnable onReloaded;

    public ReloadCompleteListener(TorvoTroView view, Runnable callback) {
        this.browserView = view;
        this.onReloaded = callback;
    }

    @Override
    public void onSlotMapLoaded(SlotMap subMap, ItemIndex<MediaData> index, Set<Long> dates, Set<String> tags,
            ThumbnailContainer container) {
        TorvoTroView view = this.browserView;
        // A released view returns here, leaving prevLoadingLock as it was.
        if (view.released) {
            return;
        }

        TorvoTroView.applyPrevSlotMap(view, subMap);

        if (onReloaded != null) {
            onReloaded.run();
        }

        browserView.prevLoadingLock = false;
    }
}
