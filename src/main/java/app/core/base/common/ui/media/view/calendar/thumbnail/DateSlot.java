/*
 * A date slot wraps a MediaTime as its media and copies its time into both time and the inherited
 * timestamp. It keeps an insertion-ordered set of selected dates that ignores duplicates.
 */
package app.core.base.common.ui.media.view.calendar.thumbnail;

import android.graphics.RectF;

import app.thumbnail.slot.Slot;

import com.skt.prod.cloud.model.MediaTime;
import com.skt.prod.cloud.model.TimeMediaData;

import java.util.LinkedHashSet;

public class DateSlot extends Slot {

    public final LinkedHashSet<Long> selectedDates = new LinkedHashSet<>();
    public long time;
    public int maxDates = 0;

    public DateSlot(RectF position, MediaTime date, int index) {
        super(position, new TimeMediaData(date), index);
        time = date.time;
        timestamp = time;
    }

    @Override
    public SlotType getType() {
        return SlotType.SLOT_TYPE_DATE;
    }

    public void removeDate(long datetime) {
        selectedDates.remove(datetime);
    }

    /**
     * maxDates starts at 0, so an empty slot counts as full until maxDates is raised.
     */
    public boolean isFull() {
        return selectedDates.size() == maxDates;
    }

    public void addDate(long datetime) {
        selectedDates.add(datetime);
    }

    public LinkedHashSet<Long> getDates() {
        return selectedDates;
    }
}
