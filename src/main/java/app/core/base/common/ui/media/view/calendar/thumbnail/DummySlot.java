/*
 * A placeholder slot with no media and index -1 that always reports the not-loaded dummy type; the
 * type it stands in for is kept in dummyType.
 */
package app.core.base.common.ui.media.view.calendar.thumbnail;

import android.graphics.RectF;

import app.thumbnail.slot.Slot;

public class DummySlot extends Slot {

    public SlotType dummyType = null;

    public DummySlot(RectF slotRect, SlotType type) {
        super(slotRect, null, -1);
        dummyType = type;
    }

    @Override
    public SlotType getType() {
        return SlotType.SLOT_TYPE_NOT_LOADED_DUMMY;
    }

    @Override
    public String toString() {
        StringBuilder toString = new StringBuilder();
        // The text shows the fixed dummy type, the stored dummyType and the bounds.
        toString.append("type : ").append(SlotType.SLOT_TYPE_NOT_LOADED_DUMMY);

        toString.append("/dummy type : ").append(dummyType);

        toString.append("/position : ").append(bounds).append("/");

        return toString.toString();
    }
}
