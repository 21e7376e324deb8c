/*
 * Base state for one positioned cell of a thumbnail grid: its pixel bounds, divider margins, load
 * and selection flags and optional media, with each subclass reporting its SlotType.
 */
package app.thumbnail.slot;

import android.graphics.RectF;

import com.skt.prod.cloud.model.MediaData;

public abstract class Slot {
    public int slotIndex;
    public long timestamp;
    /**
     * Set when the slot is bound, after which a second bind leaves it untouched.
     */
    public boolean loaded = false;
    public boolean selected = false;
    /**
     * -1 means the slot has no position in the selection order.
     */
    public int selectionIndex = -1;
    public final RectF bounds;
    public final RectF margins = new RectF();
    // Slot index of the date header this slot belongs to
    public int rowIndex;
    public final int itemOffset;
    public final MediaData media;

    public enum SlotType {
        SLOT_TYPE_NOT_LOADED_DUMMY,
        SLOT_TYPE_BLANK,
        SLOT_TYPE_IMAGE,
        SLOT_TYPE_DATE
    }

    /**
     * The third argument is kept unchanged as itemOffset.
     */
    public Slot(RectF bounds, MediaData mediaData, int size) {
        this.bounds = bounds;
        this.itemOffset = size;
        this.media = mediaData;
    }

    /**
     * Returns false when the state already equals selected, and true only when it flipped.
     */
    public boolean setSelected(boolean selected) {
        if (this.selected == selected) {
            return false;
        }
        this.selected = selected;
        return true;
    }

    public abstract SlotType getType();

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Media info is appended only for slots that carry media, so other slots print just type
        // and position.
        sb.append("type : ").append(getType()).append("/");
        sb.append("position : ").append(this.bounds).append("/");
        MediaData mediaData = this.media;
        if (mediaData != null) {
            sb.append("info : ").append(mediaData.getInfo()).append("/");
        }
        return sb.toString();
    }
}
