/*
 * Sets out what a media source must supply: per-date counts, pages of MediaData and the set of
 * ids. getPageRange defaults to a Result built from 0, 0 and false, and getTags defaults to an
 * empty set; subclasses may override both.
 */
package app.media.cache;

import app.calendar.grid.DayGrid;
import app.club.ClubMediaManager;

import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public abstract class MediaSource {
    public abstract LinkedHashMap<Long, Integer> getMediaIndexes(DayGrid.Granularity granularity);

    public abstract ArrayList<MediaData> getMediaPage(int offset, int pageSize);

    public ClubMediaManager.Result getPageRange(int offset, int pageSize) { return new ClubMediaManager.Result(0, 0, false); }

    public abstract Set<Long> getIds();

    public Set<String> getTags() { return new HashSet<>(); }

}
