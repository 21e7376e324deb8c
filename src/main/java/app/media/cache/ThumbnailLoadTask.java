/*
 * Loads a page of media and restores pending selections in it. doInBackground asks the data source
 * for the range, raising the second value to at least pageSize. onPostExecute builds slots for the
 * page, moves every pending item to selected and records the bounds of the first one. When such an
 * item exists, it applies the slots and scrolls toward it.
 */
package app.media.cache;

import android.graphics.RectF;
import android.util.Pair;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.ExecutableTask;
import app.thumbnail.slot.Slot;
import app.thumbnail.slot.SlotMap;

import java.util.ArrayList;

public class ThumbnailLoadTask extends ExecutableTask {
    public final TorvoTroView browserView;
    public final Pair slotRange;

    public ThumbnailLoadTask(TorvoTroView view, Pair range) {
        this.browserView = view;
        this.slotRange = range;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Example: a second value of 10 with pageSize 60 requests with 60.
        return browserView.dataSource.getMediaPage(
                ((Integer) slotRange.first).intValue(),
                Math.max(((Integer) slotRange.second).intValue(),
                        browserView.pageSize));
    }

    @Override
    public void onPostExecute(Object result) {
        ArrayList<MediaData> mediaList = (ArrayList<MediaData>) result;
        super.onPostExecute(mediaList);

        SlotMap currentSlotMap = browserView.currentSlotMap;
        int startIndex = ((Integer) slotRange.first).intValue();
        // Slots are built for every page but applied to the slot map only when a pending item was
        // found.
        ArrayList<Pair<Integer, Slot>> slots = currentSlotMap.buildSlots(startIndex, mediaList);

        RectF pendingBounds = null;
        boolean foundPending = false;
        int idx = 0;
        while (true) {
            if (idx < mediaList.size()) {
                MediaData media = mediaList.get(idx);
                if (media != null && browserView.selectionState.containsPending(media)) {
                    browserView.selectionState.select(media);
                    if (!foundPending) {
                        // The global index is the range start plus the offset within the page, as
                        // getItemBounds expects.
                        int globalIndex = ((Integer) slotRange.first).intValue() + idx;
                        pendingBounds = browserView.currentSlotMap.getItemBounds(globalIndex);
                        foundPending = true;
                    }
                }
                idx = idx + 1;
            } else if (foundPending && pendingBounds != null) {
                TorvoTroView view = browserView;
                view.currentSlotMap.applySlots(slots, view.selectionState);
                // Scrolls to one item height above the item's top; e.g. top 900 and height 300
                // give 600. Results of zero or less do not scroll.
                int scrollY = (int) (pendingBounds.top - pendingBounds.height());
                if (scrollY > 0) {
                    browserView.setSmoothScrollY(scrollY);
                    return;
                }
                return;
            } else {
                return;
            }
        }
    }
}
