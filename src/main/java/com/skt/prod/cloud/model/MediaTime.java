package com.skt.prod.cloud.model;

import java.util.Calendar;

import app.calendar.grid.DayGrid;

/**
 * A point in time of a media item (shooting or modification time), in epoch milliseconds.
 * 0 means unknown.
 */
public class MediaTime implements Comparable<MediaTime> {

    public final long time;

    public MediaTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /**
     * Whether this time and other fall in the same group of the given granularity in the default
     * time zone: the same day, month or year. With NONE every time is its own group.
     */
    public boolean isSameGroup(MediaTime other, DayGrid.Granularity granularity) {
        if (other == null || granularity == null || granularity == DayGrid.Granularity.NONE) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(other.time);
        if (a.get(Calendar.YEAR) != b.get(Calendar.YEAR)) {
            return false;
        }
        if (granularity == DayGrid.Granularity.YEAR) {
            return true;
        }
        if (a.get(Calendar.MONTH) != b.get(Calendar.MONTH)) {
            return false;
        }
        if (granularity == DayGrid.Granularity.MONTH) {
            return true;
        }
        return a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public int compareTo(MediaTime other) {
        return Long.compare(time, other.time);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaTime && ((MediaTime) o).time == time;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(time);
    }

    @Override
    public String toString() {
        return String.valueOf(time);
    }
}
