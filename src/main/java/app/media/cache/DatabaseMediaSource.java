/*
 * Serves club media for one MediaScope from the shared ClubMediaManager instance. Per-date counts
 * come from the manager's storage, the id set is read straight from the scope's table, and pages
 * are fetched through the manager. Only getPageRange uses the club content id; the other reads are
 * keyed by the scope alone.
 */
package app.media.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.skt.prod.cloud.model.MediaData;

import app.calendar.grid.DayGrid;
import app.cloud.dao.BaseDao;
import app.cloud.dao.ClubMediaDao;
import app.club.ClubMediaManager;
import app.content.model.MediaScope;
import app.util2.CommonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class DatabaseMediaSource extends MediaSource {
    public final long clubContentId;
    public final MediaScope contentFilter;

    public DatabaseMediaSource(long clubContentId, MediaScope contentFilter) {
        this.clubContentId = clubContentId;
        this.contentFilter = contentFilter;
    }

    /**
     * The manager's storage builds the map, so its order and contents are whatever it returns for
     * this scope and granularity.
     */
    public LinkedHashMap<Long, Integer> getMediaIndexes(DayGrid.Granularity granularity) {
        ClubMediaManager manager = ClubMediaManager.Holder.INSTANCE;
        return manager.storage.getDateItemCountMap(this.contentFilter, granularity);
    }

    public Set<Long> getIds() {
        ClubMediaManager manager = ClubMediaManager.Holder.INSTANCE;
        SQLiteDatabase readableDatabase = manager.storage.dbHelper.getReadableDatabase();
        Set<Long> ids = new HashSet<>();
        Cursor cursor = null;
        try {
            // Only the club_content_id column is selected, with no filter, so every row of the
            // scope's table adds its id; the HashSet drops duplicates.
            cursor = BaseDao.query(readableDatabase, ClubMediaDao.getTableName(this.contentFilter),
                    new String[]{"club_content_id"}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ids.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // ignored: the ids read so far are returned
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
        return ids;
    }

    public ClubMediaManager.Result getPageRange(int offset, int pageSize) {
        try {
            return ClubMediaManager.Holder.INSTANCE.fetchClubMedia(clubContentId, contentFilter, offset, pageSize);
        } catch (Exception e) {
            // Any exception from the fetch becomes a Result built with the code 2 instead of
            // reaching the caller.
            return new ClubMediaManager.Result(2);
        }
    }

    public ArrayList<MediaData> getMediaPage(int offset, int pageSize) {
        if (offset < 0) {
            offset = 0;
        }

        return ClubMediaManager.Holder.INSTANCE.getMediaList(this.contentFilter, offset, pageSize);
    }

}
