/*
 * Lays out a scrolling thumbnail grid from an ordered map of date key to item count. Each group
 * gets a full-width date header unless granularity is NONE, then its items placed by DayGrid cells
 * scaled to pixels, then a blank slot when the group's last cell has secondary bounds. The
 * constructor walks the groups once to fill slotCount, mapHeight and the row-offset maps, and
 * findSlot repeats that walk to locate one slot. buildSlots positions a run of media, bindSlot
 * stores slots (headers in a permanent cache, others in an LRU), and getSlot serves or builds
 * slots while keeping header date sets in step with selection.
 */
package app.thumbnail.slot;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.util.LruCache;
import android.util.Pair;
import android.util.SparseArray;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.model.MediaData;
import com.skt.prod.cloud.model.MediaTime;

import app.calendar.grid.DayGrid;
import app.base.AppContext;
import app.startup.BaseCloudApplication;
import app.core.base.common.ui.media.view.calendar.thumbnail.BlankSlot;
import app.core.base.common.ui.media.view.calendar.thumbnail.DateSlot;
import app.core.base.common.ui.media.view.calendar.thumbnail.DummySlot;
import app.core.base.common.ui.media.view.calendar.thumbnail.ImageSlot;
import app.common.android.res.DimenResources;
import app.util2.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class SlotMap {
    /**
     * Shared scratch cell that every cellAt call in this class writes into; its bounds and
     * secondaryBounds are valid only until the next layout call.
     */
    public DayGrid.Cell scratchSpec = new DayGrid.Cell();
    public final DayGrid layout;
    public final SlotMapData data;
    /**
     * Pixels per grid unit, viewWidth / horizontalCount; for example 1080 / 4 gives 270.
     */
    public final float scale;
    public final float slotWidth;
    /**
     * Half of the dp_1 dimension in pixels, used as the margin on each inner edge of a slot.
     */
    public final float dividerHalfWidth;
    public final float dateBarHeight = DimenResources.getDimensionPixelSize(R.dimen.thumbnail_browser_date_bar_height);
    public final boolean selectionEnabled;

    /**
     * Result of findSlot. For image and blank slots, top is the top of the group's cells below the
     * header, rowStartSlot is the header's slot index and itemCount is the item's offset in its
     * group; empty is true only for a group's first item, and mediaCount is set only for date
     * specs.
     */
    public static class SlotSpec {
        public Slot.SlotType type;
        public RectF bounds;
        public float top = 0.0f;
        public float bottom;
        public long timestamp;
        public int slotIndex = -1;
        public int mediaIndex = -1;
        public int rowStartSlot = -1;
        public boolean empty = false;
        public int mediaCount = 0;
        public int itemCount = 0;
    }

    /**
     * mediaCount is the sum of all group counts; slotCache keeps DateSlots by slot index with no
     * eviction, while slotLru holds the other bound slots; rowFirstSlot and rowLastSlot map a
     * row's truncated pixel top to the slot index at that row's start and end.
     */
    public static class SlotMapData {
        public final int mediaCount;
        public final LinkedHashMap<Long, Integer> dateCounts;
        public int slotCount = 0;
        public float mapHeight;
        public final SparseArray<DateSlot> slotCache = new SparseArray<>();
        public final LruCache<Integer, Slot> slotLru;
        public final TreeMap<Integer, Integer> rowFirstSlot = new TreeMap<>();
        public final TreeMap<Integer, Integer> rowLastSlot = new TreeMap<>();

        public SlotMapData(int cacheSize, LinkedHashMap<Long, Integer> dateCounts) {
            this.dateCounts = dateCounts;
            this.slotLru = new LruCache<Integer, Slot>(cacheSize) {
                @Override
                protected int sizeOf(Integer num, Slot slot) {
                    return 1;
                }
            };
            int total = 0;
            for (Integer intValue : dateCounts.values()) {
                total += intValue.intValue();
            }
            this.mediaCount = total;
        }

        @Override
        public String toString() {
            return "SlotMapData{mMediaCount=" + this.mediaCount + ", mSlotCount=" + this.slotCount + ", mMapHeight=" + this.mapHeight + ", mDateCountMap=" + this.dateCounts + ", mRowFirstSlotIndexMap=" + this.rowFirstSlot + ", mRowLastSlotIndexMap=" + this.rowLastSlot + '}';
        }
    }

    // Finds the slot with slot index i or the slot of media index j; -1 ignores an argument.
    public final SlotSpec findSlot(int i, int j) {
        float top = 0.0F;
        int slotIndex = 0;
        int mediaIndex = 0;

        int item = 0;
        long timestamp;

        int totalEstCount;
        int numItems;
        int vOffset;

        int row = i;

        for (Map.Entry<Long, Integer> entry : data.dateCounts.entrySet()) {
            boolean found = false;
            timestamp = entry.getKey();
            totalEstCount = entry.getValue();

            // item remembers the header's slot index so later specs of this group can report it as
            // rowStartSlot.
            if (layout.granularity != DayGrid.Granularity.NONE) {
                if (slotIndex == i) {
                    RectF bounds = new RectF(0.0F, top, this.slotWidth, top + this.dateBarHeight);
                    SlotSpec slotSpec = new SlotSpec();
                    slotSpec.top = top;
                    slotSpec.type = Slot.SlotType.SLOT_TYPE_DATE;
                    slotSpec.bounds = bounds;
                    slotSpec.slotIndex = slotIndex;
                    slotSpec.rowStartSlot = slotIndex;
                    slotSpec.mediaIndex = mediaIndex;
                    slotSpec.itemCount = 0;
                    slotSpec.timestamp = timestamp;
                    slotSpec.bottom = top;
                    slotSpec.empty = false;
                    slotSpec.mediaCount = totalEstCount;
                    return slotSpec;
                }

                top += this.dateBarHeight;
                item = slotIndex;
                slotIndex += 1;
            }

            // numItems starts as the offset of the group's last item and is cut to the target's
            // offset when the target lies in this group.
            numItems = totalEstCount - 1;
            if (j > -1 && j <= mediaIndex + numItems) {
                numItems = j - mediaIndex;
                found = true;
            }

            if ((row > -1 && row <= slotIndex + numItems)) {
                numItems = row - slotIndex;
                found = true;
            }

            // Both counters now point at the target, or at the group's last item when nothing was
            // found.
            mediaIndex += numItems;
            slotIndex += numItems;

            // The cell's verticalOffset, in grid units, gives the group's height up to this cell;
            // max keeps bottom from rising above top.
            layout.cellAt(this.scratchSpec, numItems);
            vOffset = scratchSpec.verticalOffset;
            float height = vOffset * this.scale;
            float bottom = Math.max(top, height + top);

            if (found) {
                RectF bounds1 = this.toSlotRect(scratchSpec.bounds, top);
                SlotSpec slotSpec1 = new SlotSpec();
                slotSpec1.top = top;
                slotSpec1.type = Slot.SlotType.SLOT_TYPE_IMAGE;
                slotSpec1.bounds = bounds1;
                slotSpec1.rowStartSlot = item;
                slotSpec1.slotIndex = slotIndex;
                slotSpec1.mediaIndex = mediaIndex;
                slotSpec1.itemCount = numItems;
                slotSpec1.bottom = bottom;
                slotSpec1.timestamp = timestamp;
                slotSpec1.empty = numItems == 0;
                return slotSpec1;
            }

            // Steps past the group's last item before checking for a trailing blank slot.
            slotIndex += 1;
            mediaIndex += 1;

            this.layout.cellAt(this.scratchSpec, numItems);
            Rect rect = this.scratchSpec.secondaryBounds;
            if (rect != null) {
                RectF secondaryRect = this.toSlotRect(rect, top);

                float secondaryBottom = secondaryRect.bottom;
                if (secondaryBottom > bottom) {
                    bottom = secondaryBottom;
                }

                if (this.scratchSpec.bounds.left == 0) {
                    this.data.rowLastSlot.put((int) secondaryRect.top, slotIndex);
                }

                if (this.scratchSpec.bounds.right == this.layout.horizontalCount) {
                    this.data.rowFirstSlot.put((int) secondaryRect.top, slotIndex);
                }

                // A blank slot reports the group's last media index, since mediaIndex was already
                // advanced past it.
                if (slotIndex == row) {
                    SlotSpec slotSpec1 = new SlotSpec();
                    slotSpec1.top = top;
                    slotSpec1.type = Slot.SlotType.SLOT_TYPE_BLANK;
                    slotSpec1.bounds = secondaryRect;
                    slotSpec1.slotIndex = slotIndex;
                    slotSpec1.mediaIndex = (mediaIndex - 1);
                    slotSpec1.itemCount = numItems;
                    slotSpec1.rowStartSlot = item;
                    slotSpec1.bottom = bottom;
                    slotSpec1.timestamp = timestamp;
                    slotSpec1.empty = false;
                    return slotSpec1;
                }

                slotIndex++;

            }
            // The next group starts below this group's lowest edge.
            top = bottom;
        }
        return null;
    }

    /**
     * -1 when no slot holds that media index.
     */
    public int getSlotIndexForItem(int mediaIndex) {
        SlotSpec slotSpec = findSlot(-1, mediaIndex);
        return slotSpec != null ? slotSpec.slotIndex : -1;
    }

    public final SlotSpec getItemSlot(int mediaIndex) {
        return this.findSlot(-1, mediaIndex);
    }

    public final SlotSpec getSlotAt(int slotIndex) {
        return this.findSlot(slotIndex, -1);
    }

    public RectF getItemBounds(int mediaIndex) {
        if (this.data == null) {
            return null;
        }
        SlotSpec slotSpec = this.findSlot(-1, mediaIndex);
        if (slotSpec != null) {
            return slotSpec.bounds;
        }
        return null;
    }

    public RectF getSlotBounds(int i) {
        if (this.data == null) {
            return null;
        }
        SlotSpec slotSpec = this.findSlot(i, -1);
        if (slotSpec != null) {
            return slotSpec.bounds;
        }
        return null;
    }

    public int getSlotCount() {
        return data == null ? 0 : data.slotCount;
    }

    /**
     * Only cached date headers lose their selected dates; image slots keep their selected flags.
     */
    public void clearSlotStates() {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.slotCache.size(); i++) {
            data.slotCache.valueAt(i).selectedDates.clear();
        }
    }

    /**
     * Looks first in the LRU, where selection is reconciled with selectionState and the owning
     * header's date set is updated, then in the header cache, then builds the slot from findSlot.
     * Blank and date slots built here are bound and so cached; an image position yields a
     * DummySlot that is not stored, so it is rebuilt on each call until an ImageSlot is bound at
     * that index.
     */
    public Slot getSlot(int index, TorvoTroView.SelectionState selectionState) {
        SlotSpec slotSpec;
        if (data == null) {
            return null;
        }
        Slot slot = data.slotLru.get(index);
        if (slot != null) {
            if (slot.media != null) {
                if (selectionState.isSelected(slot.media)) {
                    if (!slot.selected) {
                        slot.setSelected(true);

                        if (selectionEnabled) {
                            slot.selectionIndex = selectionState.getSelectionIndex(slot.media);
                        }

                        // rowIndex holds the header's slot index; nothing is recorded when that
                        // header isn't cached.
                        DateSlot dateSlot = this.getCachedSlot(slot.rowIndex);
                        if (dateSlot != null) {
                            dateSlot.addDate(slot.media.getTimestamp());
                        }
                    }
                } else if (slot.selected) {
                    slot.setSelected(false);
                    DateSlot dateSlot = this.getCachedSlot(slot.rowIndex);
                    if (dateSlot != null) {
                        dateSlot.removeDate(slot.media.getTimestamp());
                        dateSlot.setSelected(false);
                    }
                }
            } else {
                // Slots without media never stay selected.
                slot.setSelected(false);
            }
        } else {
            slot = data.slotCache.get(index);
            if (slot == null) {
                slotSpec = this.findSlot(index, -1);
                if (slotSpec != null) {
                    if (slotSpec.type == Slot.SlotType.SLOT_TYPE_BLANK) {
                        slot = new BlankSlot(slotSpec.bounds, slotSpec.mediaIndex);
                        slot.slotIndex = index;
                        slot.timestamp = slotSpec.timestamp;
                        slot.rowIndex = slotSpec.rowStartSlot;
                        bindSlot(index, slot, selectionState);
                    } else if (slotSpec.type == Slot.SlotType.SLOT_TYPE_DATE) {
                        MediaTime mediaTime = new MediaTime(slotSpec.timestamp);
                        DateSlot dateSlot = new DateSlot(slotSpec.bounds, mediaTime, slotSpec.mediaIndex);
                        dateSlot.slotIndex = index;
                        dateSlot.maxDates = slotSpec.mediaCount;
                        bindSlot(index, dateSlot, selectionState);
                        slot = dateSlot;
                    } else {
                        slot = new DummySlot(slotSpec.bounds, slotSpec.type);
                        slot.slotIndex = index;
                        slot.rowIndex = slotSpec.rowStartSlot;
                        slot.timestamp = slotSpec.timestamp;
                    }
                    // Edges touching the view border get no divider margin
                    float f = Math.abs(slot.bounds.left) < 0.001F ? 0.0F : dividerHalfWidth;
                    float right = Math.abs(slot.bounds.right - this.slotWidth) < 0.001F ? 0.0F : this.dividerHalfWidth;
                    float halfDivider = this.dividerHalfWidth;
                    // Top and bottom always get the half divider; only the side edges depend on
                    // the view border.
                    slot.margins.set(f, halfDivider, right, halfDivider);
                } else if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("ThumbnailSlotMap", "[getSlot] Failed to get slot meta.");
                }
            }
        }
        return slot;
    }

    public int getMediaCount() {
        // A negative total reports as 0.
        return Math.max(0, this.data.mediaCount);
    }

    /**
     * Returns the last slot of the row whose truncated top is the greatest key strictly below
     * offset; offsets under 0.1 use the first row, and when no key lies below offset the last
     * row's entry is used. With keys 0, 40 and 310, offset 200 picks the entry at 40.
     */
    public int getIndexForOffset(float offset) {
        if (this.data == null) {
            return -1;
        }
        boolean rowLastSlotMapisEmpty = this.data.rowLastSlot.isEmpty();
        if (rowLastSlotMapisEmpty) {
            return -1;
        }

        Map.Entry<Integer, Integer> entry;
        if (offset < 0.1f) {
            entry = data.rowLastSlot.firstEntry();
        } else {
            entry = this.data.rowLastSlot.lowerEntry((int) offset);
        }
        if (entry == null) {
            entry = this.data.rowLastSlot.lastEntry();
        }

        return entry.getValue();
    }

    /**
     * Same lookup on rowFirstSlot, returning the first slot of the row, or -1 when no key lies
     * below offset.
     */
    public int getRowForOffset(float offset) {
        if (this.data == null) {
            return -1;
        }
        boolean rowFirstSlotMapisEmpty = this.data.rowFirstSlot.isEmpty();
        if (rowFirstSlotMapisEmpty) {
            return -1;
        }

        Map.Entry<Integer, Integer> entry;
        if (offset < 0.1f) {
            entry = this.data.rowFirstSlot.firstEntry();
        } else {
            entry = this.data.rowFirstSlot.lowerEntry((int) offset);
        }
        if (entry != null) {
            return entry.getValue();
        }
        return -1;
    }

    public float getMapHeight() {
        if (this.data == null) {
            return 0.0F;
        }
        return this.data.mapHeight;
    }

    /**
     * viewWidth is the view width in pixels, the cache holds multiplier * 5 slots, and selectionEnabled enables selection
     * numbering. The pass fills the row maps, slotCount and mapHeight.
     */
    public SlotMap(DayGrid layoutGrid, int viewWidth, LinkedHashMap<Long, Integer> dateCounts, int multiplier, boolean selectionEnabled) {
        int slotIndex = 0;
        int mediaIndex = 0;
        float top = 0;

        this.layout = layoutGrid;
        this.slotWidth = (float) viewWidth;
        this.scale = (float) viewWidth / this.layout.horizontalCount;
        this.data = new SlotMapData(multiplier * 5, dateCounts);
        this.dividerHalfWidth = ((BaseCloudApplication) AppContext.application).getResources().getDimensionPixelOffset(R.dimen.dp_1) * 0.5f;
        this.selectionEnabled = selectionEnabled;

        boolean foundGroup = false;
        for (Map.Entry<Long, Integer> entry : data.dateCounts.entrySet()) {
            int groupSize = entry.getValue();

            // A header slot is both the first and the last slot of its own row.
            if (layoutGrid.granularity != DayGrid.Granularity.NONE) {
                this.data.rowFirstSlot.put((int) top, slotIndex);
                this.data.rowLastSlot.put((int) top, slotIndex);
                top = top + this.dateBarHeight;
                ++slotIndex;
            }
            // Cell rects are placed relative to the group's top; groupBottom tracks the lowest edge
            float groupBottom = top;
            int index = 0;
            while (true) {
                if (index >= groupSize) break;

                    this.layout.cellAt(this.scratchSpec, index);
                    RectF bounds = toSlotRect(scratchSpec.bounds, top);
                    float bottom = bounds.bottom;
                    if (bottom > groupBottom) groupBottom = bottom;
                    // A cell at grid column 0 starts a row and one reaching horizontalCount ends
                    // it; map keys are truncated pixel tops.
                    if (this.scratchSpec.bounds.left == 0) {
                        this.data.rowFirstSlot.put((int) bounds.top, slotIndex);
                    }
                    if (this.scratchSpec.bounds.right == this.layout.horizontalCount) {
                        this.data.rowLastSlot.put((int) bounds.top, slotIndex);
                    }
                    // At the overall last media the pass stops: that slot closes its row,
                    // mapHeight becomes this group's bottom, slotCount counts slots up to it, and
                    // no blank slot follows. When mediaCount is 0 this branch is never reached, so
                    // slotCount and mapHeight stay 0.
                    if (mediaIndex == this.data.mediaCount - 1) {
                        this.data.rowLastSlot.put((int) bounds.top, slotIndex);
                        this.data.mapHeight = groupBottom;
                        foundGroup = true;
                        slotIndex += 1;
                        this.data.slotCount = slotIndex;
                        break;
                    } else {
                        ++slotIndex;
                        ++mediaIndex;
                        ++index;
                    }
            }
            if(foundGroup) break;

            // The last cell's secondaryBounds, when present, becomes a blank slot filling the rest
            // of the group's last row.
            index = groupSize - 1;
            this.layout.cellAt(this.scratchSpec, index);
            Rect rect = this.scratchSpec.secondaryBounds;
            if (rect != null) {
                RectF bounds = this.toSlotRect(rect, top);
                float bottom = bounds.bottom;
                if (bottom > groupBottom) groupBottom = bottom;

                if (this.scratchSpec.secondaryBounds.left == 0) {
                    this.data.rowFirstSlot.put((int) bounds.top, slotIndex);
                }

                if (this.scratchSpec.secondaryBounds.right == this.layout.horizontalCount) {
                    this.data.rowLastSlot.put((int) bounds.top, slotIndex);
                }
                slotIndex++;
            }
            top = groupBottom;

        }
    }

    /**
     * Scales a grid rect to pixels and shifts it down by topOffset. (1,0,2,1) at scale 270 and topOffset 100 gives
     * (270,100,540,370).
     */
    public final RectF toSlotRect(Rect rect, float topOffset) {
        return new RectF((float) rect.left * this.scale, topOffset + (this.scale * (float) rect.top), (float) rect.right * this.scale, topOffset + (this.scale * (float) rect.bottom));
    }

    /**
     * Only DateSlots live here; null when the header at that index hasn't been bound.
     */
    public DateSlot getCachedSlot(int i) {
        return this.data.slotCache.get(i);
    }

    /**
     * Returns the header owning slotNumber via rowStartSlot from findSlot; when it isn't cached it
     * is built from the header's own spec and bound, which stores it in slotCache. Returns null
     * with granularity NONE or when findSlot finds nothing.
     */
    public DateSlot loadDateSlot(int slotNumber, TorvoTroView.SelectionState selectionState) {
        SlotSpec slotSpec;
        DateSlot dateSlot;
        if (this.layout.granularity == DayGrid.Granularity.NONE) {
            return null;
        }
        dateSlot = null;
        slotSpec = this.findSlot(slotNumber, -1);
        if (slotSpec != null) {
            dateSlot = this.data.slotCache.get(slotSpec.rowStartSlot);
            if (dateSlot == null) {
                slotSpec = this.getSlotAt(slotSpec.rowStartSlot);
                if (slotSpec != null) {
                    MediaTime mediaTime = new MediaTime(slotSpec.timestamp);
                    dateSlot = new DateSlot(slotSpec.bounds, mediaTime, slotSpec.mediaIndex);
                    dateSlot.maxDates = slotSpec.mediaCount;
                    this.bindSlot(slotSpec.slotIndex, dateSlot, selectionState);
                }
            }
        }
        return dateSlot;
    }

    // Returns the first media index and the media count of the day containing time (milliseconds)
    public Pair<Integer, Integer> getDatePosition(long time) {
        // 86400000 is milliseconds per day, so keys match by whole days since the epoch in UTC,
        // and index sums the counts of earlier groups.
        long day = time / 86400000;
        int index = 0;
        int maxCount = 0;
        for (Map.Entry<Long, Integer> entry : this.data.dateCounts.entrySet()) {
            if (day == entry.getKey() / 86400000) {
                maxCount = (this.data.dateCounts.get(entry.getKey()));
                break;
            }
            index += entry.getValue();
        }
        // Gives null when no key matched, since index then equals mediaCount, or when the match
        // starts at or past mediaCount.
        if (index >= this.data.mediaCount) {
            return null;
        }
        return new Pair<>(Integer.valueOf(index), Integer.valueOf(maxCount));
    }

    /**
     * Refreshes selected and selectionIndex of cached image slots and returns true when any was touched. It
     * iterates a snapshot, so LRU changes during the loop don't affect it.
     */
    public boolean updateSelection(TorvoTroView.SelectionState selectionState) {
        List<?> selected = selectionState.getSelectedItems();

        boolean changed = false;
        Map<Integer, Slot> cache = this.data.slotLru.snapshot();
        List<Slot> slots = new ArrayList<>(cache.values());
        int numSlots = slots.size();
        for (int i = 0; i < numSlots; ++i) {
            Slot slot = slots.get(i);
            if (slot instanceof ImageSlot) {

                // The selected-items list is searched for the media's timestamp; its position
                // becomes selectionIndex and -1 means unselected.
                int newIndex = selected.indexOf(slot.media.getTimestamp());

                // Skipped when nothing changed: a selected slot keeping its index, or an
                // unselected slot still absent. Date headers are not updated here.
                if (slot.selected) {
                    if (newIndex == slot.selectionIndex) {
                        continue;
                    }
                    slot.selectionIndex = newIndex;
                } else {
                    if (newIndex == -1) {
                        continue;
                    }
                    slot.selectionIndex = newIndex;
                }
                slot.setSelected(newIndex != -1);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Binds each pair in list order; in buildSlots output a header precedes its images, so it is
     * cached before they look it up by rowIndex.
     */
    public void applySlots(ArrayList<Pair<Integer, Slot>> slots, TorvoTroView.SelectionState selectionState) {
        if (slots == null) {
            return;
        }
        for (Pair<Integer, Slot> meta : slots) {
            bindSlot(meta.first, meta.second, selectionState);
        }
    }

    /**
     * Binds a slot once: the loaded flag turns repeat calls into no-ops, and an interrupted thread
     * binds nothing. DateSlots go into slotCache, keeping the first one stored for an index;
     * others have selection reconciled with selectionState and go into the LRU, which evicts the
     * least recently used entry once its slot capacity is exceeded.
     */
    public final void bindSlot(int nSlot, Slot slot, TorvoTroView.SelectionState selectionState) {
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        if (slot != null && !slot.loaded) {
            slot.loaded = true;
            slot.slotIndex = nSlot;
            if (slot instanceof DateSlot) {
                if (this.data.slotCache.get(nSlot) == null) {
                    this.data.slotCache.put(nSlot, (DateSlot) slot);
                }
            } else {
                if (slot.media != null) {
                    if (selectionState.isSelected(slot.media)) {
                        if (!slot.selected) {
                            slot.setSelected(true);

                            DateSlot dateSlot = this.getCachedSlot(slot.rowIndex);
                            if (dateSlot != null) {
                                dateSlot.addDate(slot.media.getTimestamp());
                                // The header's selected flag follows its isFull() after this date
                                // is added.
                                dateSlot.setSelected(dateSlot.isFull());
                            }

                            if (selectionEnabled) {
                                slot.selectionIndex = selectionState.getSelectionIndex(slot.media);
                            }
                        }
                    } else if (slot.selected) {
                        slot.setSelected(false);
                        DateSlot dateSlot = getCachedSlot(slot.rowIndex);
                        if (dateSlot != null) {
                            dateSlot.removeDate(slot.media.getTimestamp());
                            dateSlot.setSelected(false);
                        }
                    }
                } else {
                    slot.setSelected(false);
                }

                this.data.slotLru.put(nSlot, slot);
            }
        }
    }

    // Builds the slots for the given media starting at media index startIndex; each pair holds the slot index of its slot.
    public ArrayList<Pair<Integer, Slot>> buildSlots(int startIndex, ArrayList<MediaData> media) {
        float f;
        SlotSpec slotSpec;
        Slot dateSlot;
        ArrayList<Pair<Integer, Slot>> slots = new ArrayList<>();
        // Needs a non-empty list and startIndex in [0, mediaCount). The list is laid out as consecutive
        // media starting at startIndex; any other input yields an empty list.
        if (media != null && media.size() != 0 && startIndex >= 0 && startIndex < this.data.mediaCount) {
            slotSpec = this.findSlot(-1, startIndex);
            if (slotSpec == null) {
                return slots;
            }
            // f is the top of the current group's cells, curHeight the lowest edge placed so far
            // and nSlot the next slot index to assign.
            f = slotSpec.top;
            RectF bounds;
            int numItems;
            int nextItem = 0;
            int dateSlotIndex;
            int nSlot;
            float curHeight;
            boolean cellSet = false;

            DayGrid.Cell cell = null;

            // Layout resumes at the cell, slot and offsets findSlot computed for item startIndex.
            numItems = slotSpec.itemCount;
            MediaTime prevTime = new MediaTime(slotSpec.timestamp);
            curHeight = slotSpec.bottom;
            nSlot = slotSpec.slotIndex;
            dateSlotIndex = slotSpec.rowStartSlot;
            // When startIndex is its group's first item, the header above it is not in the list, so it is
            // rebuilt at slot nSlot - 1, one bar height above the first cell.
            if (slotSpec.empty && this.layout.granularity != DayGrid.Granularity.NONE) {
                bounds = new RectF(0.0F, f - this.dateBarHeight, this.slotWidth, f);
                dateSlot = new DateSlot(bounds, prevTime, slotSpec.mediaIndex);
                if (this.data.dateCounts.containsKey(slotSpec.timestamp)) {
                    ((DateSlot) dateSlot).maxDates = (this.data.dateCounts.get(slotSpec.timestamp));
                }
                // With {d1:3, d2:2}, headers on and no blanks, startIndex 3 gives nSlot 5, so the
                // header is rebuilt at slot 4.
                dateSlotIndex = nSlot - 1;
                slots.add(new Pair<>(dateSlotIndex, dateSlot));
            }

            // A date header is inserted every time the media group changes.
            while (nextItem < media.size()) {
                MediaData curItem = media.get(nextItem);

                // Each item is compared with the previous item's time at the layout's granularity;
                // the first item is compared with the spec's timestamp.
                if (this.layout.granularity != DayGrid.Granularity.NONE && !curItem.getTime().isSameGroup(prevTime, layout.granularity)){
                    // an image was placed since the last header: close its row with a blank slot
                    if(cellSet && cell.secondaryBounds != null){
                        bounds = toSlotRect(cell.secondaryBounds, f);
                        Slot blankSlot = new BlankSlot(bounds, startIndex + nextItem - 1);
                        blankSlot.timestamp = curItem.getTime().time;
                        // The blank takes nSlot, so the header moves to the slot after it.
                        dateSlotIndex = nSlot + 1;
                        slots.add(new Pair<>(nSlot, blankSlot));
                        if(bounds.bottom > curHeight)
                            curHeight = bounds.bottom;
                    } else {
                        dateSlotIndex = nSlot;
                    }

                    bounds = new RectF(0.0F, curHeight, slotWidth, this.dateBarHeight + curHeight);
                    int itemIndex = startIndex + nextItem;
                    dateSlot = new DateSlot(bounds, curItem.getTime(), itemIndex);
                    // maxDates comes from dateCounts by the item's time, else by the timestamp of
                    // the group findSlot places the item in, and is otherwise left unset.
                    if (this.data.dateCounts.containsKey(curItem.getTime().time)) {
                        ((DateSlot) dateSlot).maxDates = (this.data.dateCounts.get(curItem.getTime().time));
                    } else {
                        SlotSpec itemSpec = this.getItemSlot(itemIndex);
                        if (itemSpec != null && this.data.dateCounts.containsKey(itemSpec.timestamp)) {
                            ((DateSlot) dateSlot).maxDates = (this.data.dateCounts.get(itemSpec.timestamp));
                        }
                    }

                    nSlot = dateSlotIndex + 1;
                    slots.add(new Pair<>(dateSlotIndex, dateSlot));
                    // Cells of the new group start below the header and count from offset 0.
                    f = curHeight + this.dateBarHeight;
                    numItems = 0;
                    cellSet = false;
                    curHeight = bounds.bottom;
                } else {
                    cell = this.scratchSpec;
                    this.layout.cellAt(cell, numItems);
                    bounds = this.toSlotRect(cell.bounds, f);

                    Slot imageSlot = new ImageSlot(bounds, curItem, startIndex + (nextItem));
                    imageSlot.timestamp = curItem.getTime().time;
                    imageSlot.rowIndex = dateSlotIndex;

                    slots.add(new Pair<>(nSlot, imageSlot));
                    nSlot++;

                    if (bounds.bottom > curHeight)
                        curHeight = bounds.bottom;

                    // Unlike getSlot, edges are compared exactly against 0 and slotWidth.
                    float left = imageSlot.bounds.left == 0.0f ? 0.0f : dividerHalfWidth;
                    float right = imageSlot.bounds.right == slotWidth ? 0.0f : dividerHalfWidth;
                    float half = dividerHalfWidth;

                    imageSlot.margins.set(left, half, right, half);

                    ++numItems;
                    ++nextItem;
                    cellSet = true;
                }
                prevTime = curItem.getTime();
            }

        }

        // No blank slot is added after the list's last item; it is empty when the input checks
        // fail or findSlot finds nothing.
        return slots;
    }

}
