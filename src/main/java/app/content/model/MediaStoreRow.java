/*
 * Reads one MediaStore row through a WrappedCursor into final fields for subclasses to build on.
 * The file name is taken from the path after its last slash, falling back to DISPLAY_NAME when the
 * path has no slash.
 */
package app.content.model;

import android.provider.BaseColumns;
import android.provider.MediaStore;

import app.media.cursor.WrappedCursor;

public abstract class MediaStoreRow {

    /**
     * The constructor looks up each of these columns by name, so the cursor it receives should
     * come from a query using this projection.
     */
    public static final String[] PROJECTION = {
            BaseColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED};

    /** The same columns as PROJECTION. */
    public static final String[] projection = PROJECTION;

    public final long                          mediaId;
    public final String                        path;
    public final String                        fileName;
    public final long                          dateAdded;
    public final long                          dateModified;

    public MediaStoreRow(WrappedCursor cursor) {
        int index = cursor.getColumnIndex(BaseColumns._ID);
        this.mediaId = cursor.getLong(index);

        index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        String temp = cursor.getString(index);
        // A null DATA value becomes "", so path is never null and the slash search below can
        // always run.
        this.path = temp != null ? temp : "";

        int lastIndexOfSlash = path.lastIndexOf('/');
        // Example: "/sdcard/DCIM/a.jpg" gives "a.jpg"; "a.jpg" or "" has no slash and uses
        // DISPLAY_NAME; "/dir/" ends in its slash and gives an empty name.
        if (lastIndexOfSlash == -1 || lastIndexOfSlash >= path.length()) {
            index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            temp = cursor.getString(index);
            this.fileName = temp != null ? temp : "";

        } else {
            this.fileName = path.substring(lastIndexOfSlash + 1);
        }


        index = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
        this.dateAdded = cursor.getLong(index);

        index = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
        this.dateModified = cursor.getLong(index);
    }

    public long getDateModified() {
        return dateModified;
    }

    public long getMediaId() {
        return mediaId;
    }
}
