/*
 * Selects every item of one date group after loading a media page in the background.
 * doInBackground fetches the page for the range's two Integer values from the data source.
 * onPostExecute finds the DateSlot whose time equals slotId, first among cached slots, then by
 * counting the items of the dates before it and loading the slot at that item. It clears the
 * slot's selection and removes the group's media from the selection state, then reselects them in
 * order, stopping at maxSelectionCount when limitSelection is set. Finally it clears the pending
 * slot, hides the progress view and refreshes.
 */
package app.media.cache;

import android.util.Pair;

import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.model.MediaData;

import e.a.a.b.a.support.ExecutableTask;
import app.core.base.common.ui.media.view.calendar.thumbnail.DateSlot;
import app.thumbnail.slot.SlotMap;

import java.util.ArrayList;
import java.util.Map;

public class SlotLoadTask extends ExecutableTask {
    public final TorvoTroView browserView;
    /**
     * Raw Pair whose first and second must be Integers, or the casts in doInBackground throw.
     */
    public final Pair slotRange;
    public final long slotId;

    public SlotLoadTask(TorvoTroView view, Pair range, long slotId) {
        this.browserView = view;
        this.slotRange = range;
        this.slotId = slotId;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return this.browserView.dataSource.getMediaPage(
                ((Integer) this.slotRange.first).intValue(),
                ((Integer) this.slotRange.second).intValue());
    }

    @Override
    public void onPostExecute(Object result) {
        ArrayList<MediaData> mediaList = (ArrayList<MediaData>) result;
        super.onPostExecute(mediaList);

        TorvoTroView currentView = this.browserView;
        SlotMap currentSlotMap = currentView.currentSlotMap;
        long slotId = this.slotId;
        TorvoTroView.SelectionState selectionState = currentView.selectionState;
        int totalItems = 0;
        int index = 0;
        DateSlot dateSlot;
        while (true) {
            // Linear scan of the cached slots for a time equal to slotId.
            if (index >= currentSlotMap.data.slotCache.size()) {
                // Not among the loaded slots: locate it from the per-date item counts
                Map<Long, Integer> dateCounts = currentSlotMap.data.dateCounts;
                // Counts are summed in map iteration order up to slotId; e.g. earlier dates with 3
                // and 5 items give 8, the group's first item index. If slotId never matches, the
                // total of all counts is used.
                for (Map.Entry<Long, Integer> dateCount : dateCounts.entrySet()) {
                    long key = dateCount.getKey().longValue();
                    if (slotId == key) {
                        break;
                    }
                    totalItems += dateCount.getValue().intValue();
                }
                int slotIndex;
                // A total past mediaCount or a negative slot index leaves dateSlot null, and
                // nothing after the loop runs.
                if (totalItems < currentSlotMap.data.mediaCount
                        && (slotIndex = currentSlotMap.getSlotIndexForItem(totalItems)) >= 0) {
                    dateSlot = currentSlotMap.loadDateSlot(slotIndex, selectionState);
                } else {
                    dateSlot = null;
                }
                break;
            }
            dateSlot = currentSlotMap.data.slotCache.valueAt(index);
            if (dateSlot.time == slotId) {
                break;
            }
            index++;
        }
        if (dateSlot != null) {
            TorvoTroView view = this.browserView;
            // Narrows the fetched page to the media of this slot's dates.
            ArrayList<MediaData> collectedMedia = view.collectMedia(dateSlot.getDates(), mediaList);

            // Clearing first lets the loop below rebuild the slot's selected dates from scratch.
            dateSlot.selectedDates.clear();

            for (MediaData media : collectedMedia) {
                this.browserView.selectionState.remove(media);
            }

            // Example: limit 100 with 98 selected and a group of 5 selects two items, shows the
            // limit message once and stops.
            for (MediaData media : collectedMedia) {
                TorvoTroView currentView2 = this.browserView;
                if (currentView2.limitSelection) {
                    int selectedCount = currentView2.selectionState.selectedCount();
                    TorvoTroView limitView = this.browserView;
                    if (selectedCount >= limitView.maxSelectionCount) {
                        TorvoTroView.showSelectLimit(limitView);
                        break;
                    }
                }
                this.browserView.selectionState.select(media);
                // Each selected item's timestamp is recorded on the slot, which isFull later
                // checks.
                dateSlot.addDate(media.getTimestamp());
            }

            TorvoTroView.setPendingSlot(this.browserView, null);
            this.browserView.progressView.hide();
            // The action bar's count and the day's check show the day's selection.
            this.browserView.notifySelectionChanged();
            this.browserView.refreshSlots();
        }
    }
}
