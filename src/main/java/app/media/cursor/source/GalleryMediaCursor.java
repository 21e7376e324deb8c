/*
 * Loads gallery image and video items from the database for MediaCursor by turning each window
 * index into a skip and limit query. The total comes from a count of distinct images and videos.
 * loadPage is the step a subclass replaces to change the query while keeping the window
 * arithmetic.
 */
package app.media.cursor.source;

import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.cloud.dao.MediaDao;
import app.cloud.db.DatabaseSource;
import app.media.cursor.MediaCursor;
import app.util2.Logger;

import com.skt.prod.cloud.model.GalleryMediaData;

import java.util.ArrayList;

public class GalleryMediaCursor extends MediaCursor<GalleryMediaData> {
    public final MediaDao galleryQuery;

    public GalleryMediaCursor(DatabaseSource databaseSource) {
        super(databaseSource);

        galleryQuery = new MediaDao(databaseSource);

    }

    private static final String TAG = "MediaWindowMediaCursor";

    @Override
    public ArrayList<GalleryMediaData> loadWindow(final int windowIndex) {
        // Window 2 with size 100 gives skip 200 and limit 100; a negative start is clamped to 0.
        int from = windowIndex * getWindowSize();

        if (Logger.isLoggable(Log.INFO)) {
            int to = (from + getWindowSize());
            Logger.info(TAG, "[fillWindowIncluding] requested pageIndex : " + windowIndex + " " + "[" + from + " ~ " + to+")");
        }

        return loadPage(from < 0 ? 0 : from, getWindowSize());
    }

    @Override
    public int getCount() {
        // dataSource must be a SQLiteOpenHelper, or this cast throws.
        return galleryQuery.countDistinctImageVideo(((SQLiteOpenHelper) dataSource).getReadableDatabase());
    }

    public ArrayList<GalleryMediaData> loadPage(int skip, int limit) {
        final ArrayList<GalleryMediaData> data = MediaDao.toGalleryMediaList(
                MediaDao.queryPagedMedia(galleryQuery.getReadableDb(), null, skip, limit));

        return data;
    }
}
