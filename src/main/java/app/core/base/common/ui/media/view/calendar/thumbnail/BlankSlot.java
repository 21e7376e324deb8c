/*
 * A slot with no media at a given position and index that reports the blank slot type.
 */
package app.core.base.common.ui.media.view.calendar.thumbnail;

import android.graphics.RectF;

import app.thumbnail.slot.Slot;

public class BlankSlot extends Slot {

    public BlankSlot(RectF position, int index) {
        super(position, null, index);
    }

    @Override
    public SlotType getType() {
        return SlotType.SLOT_TYPE_BLANK;
    }
}
