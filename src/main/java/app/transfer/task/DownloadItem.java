/*
 * Shared base for download tasks. It holds the remote url, thumbnail uri, final local path and a
 * temporary path that subclasses hand to their createRequest. It saves these to ContentValues and
 * an extra JSON object and restores them from a cursor. Subclasses add their own ids by calling
 * super.buildExtraFields() and adding keys to the returned object.
 */
package app.transfer.task;

import android.content.ContentValues;
import android.database.Cursor;

import app.util2.CharSequenceUtil;
import app.api.request.OperationResult;
import app.upload.listener.ProgressListener;
import e.a.a.a.config.StoragePaths;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DownloadItem extends TransferTask {

    public final String url;
    public final String thumbnailUri;
    public String localFilePath;
    public final String tempFilePath;

    public String createTempPath() {
        // The System.nanoTime() value is appended to the directory string, giving a new name on
        // each call. The constructors call this method, so an override runs before the subclass's
        // own fields are set and can rely only on static state.
        return new File(StoragePaths.tempTransferDownloadDir + System.nanoTime())
                .getAbsolutePath();
    }

    public DownloadItem(DownloadItem origin) {
        super(origin);
        this.url = origin.url;
        this.thumbnailUri = origin.thumbnailUri;
        this.localFilePath = origin.localFilePath;
        this.tempFilePath = origin.tempFilePath;
    }

    public DownloadItem(String thumbnailUri, String localFilePath, long lastModified,
            String fileName, long fileSize, String url) {
        super(Kind.DOWNLOAD, lastModified, fileName, fileSize);
        this.url = url;
        this.thumbnailUri = thumbnailUri;
        this.localFilePath = localFilePath;
        this.tempFilePath = createTempPath();
    }

    public abstract OperationResult createRequest(ProgressListener listener);

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("url", url);
        return values;
    }

    public DownloadItem(Cursor cursor) throws JSONException {
        super(Kind.DOWNLOAD, cursor);
        JSONObject fields = parseExtraFields(cursor);
        // url lives in its own column, written by toContentValues; the other paths come from the
        // extra JSON.
        this.url = cursor.getString(cursor.getColumnIndex("url"));
        // put with a null value drops the key, so a null thumbnailUri is saved as an absent key
        // and read back as null through this fallback.
        this.thumbnailUri = fields.optString("key_thumbnail_uri", null);
        this.localFilePath = fields.getString("local_file_path");
        String temp = fields.optString("temp_file_path");
        // optString gives an empty string for an absent key. In that case a new temporary path is
        // made, and createRequest then looks for a file at the new path.
        this.tempFilePath = CharSequenceUtil.isEmpty(temp) ? createTempPath() : temp;
    }

    @Override
    public JSONObject buildExtraFields() {
        JSONObject extra = new JSONObject();
        try {
            extra.put("key_thumbnail_uri", thumbnailUri);
            extra.put("local_file_path", localFilePath);
            extra.put("temp_file_path", tempFilePath);
        } catch (JSONException ignore) {}
        return extra;
    }
}
