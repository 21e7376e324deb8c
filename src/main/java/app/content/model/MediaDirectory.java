/*
 * Holds one media folder's path, child count, auto-upload flag and a sample item. Only the path
 * and the flag are converted to and from the folder_path and auto_upload_enabled columns;
 * childCount and sample are neither written nor read.
 */
package app.content.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.skt.prod.cloud.model.MediaData;

public class MediaDirectory<T extends MediaData> {

    public int                childCount;
    public String             folderPath;
    public boolean            autoUploadEnabled;
    public T                  sample;

    public MediaDirectory() {
        autoUploadEnabled = true;
    }

    @Override
    public String toString() {
        return "MediaDirectoryData{" +
                "Child count=" + childCount +
                ", Path='" + folderPath + '\'' +
                '}';
    }

    public ContentValues toContentValues() {
        ContentValues output = new ContentValues();
        output.put("folder_path", folderPath);
        // The flag is stored as the string "1" or "0", and readFrom reads it back with getInt,
        // treating only 1 as true.
        output.put("auto_upload_enabled", autoUploadEnabled ? "1" : "0");
        return output;
    }

    /**
     * Any exception while reading is swallowed: fields read before it keep their new values, the
     * rest keep their old ones, and this is still returned.
     */
    public MediaDirectory<T> readFrom(Cursor c) {
        try {
            int index = c.getColumnIndex("folder_path");
            this.folderPath = c.getString(index);

            index = c.getColumnIndex("auto_upload_enabled");
            this.autoUploadEnabled = c.getInt(index) == 1;

        } catch (Exception e) {

        }

        return this;
    }
}
