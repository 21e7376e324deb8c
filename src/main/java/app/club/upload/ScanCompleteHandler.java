/*
 * Media-scanner listener that handles a captured file once it has been scanned. It reads the
 * file's MediaStore row, pre-inserts it into the local media database, and starts a transfer task
 * for it. Each step stops quietly on failure: a null URI, a failed query, an empty cursor or a
 * failed insert all return without a transfer.
 */
package app.club.upload;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.skt.prod.cloud.model.GalleryMediaData;
import com.skt.prod.cloud.model.MediaData;

import java.io.File;
import java.util.ArrayList;

import app.cache.base.CacheApplication;
import app.common.CollectionUtil;
import app.content.model.SyncedMediaItem;
import app.content.model.MediaStoreRow;
import org.apache.commons.lang3.ArrayUtils;
import app.media.cursor.WrappedCursor;
import app.media.server.sync.LocalMediaDBBuilder;
import app.util.MediaTransferUtil;
import app.util2.CommonUtils;

public class ScanCompleteHandler implements MediaScannerConnection.OnScanCompletedListener {

    public final CameraCapture camera;

    /**
     * The file argument is not kept; only the camera is stored, for its MediaDao.
     */
    public ScanCompleteHandler(CameraCapture camera, File file) {
        this.camera = camera;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (uri == null) return;

        // The last URI segment is the MediaStore row id used in the _id selection.
        String mediaId = uri.getLastPathSegment();
        String[] proj = ArrayUtils.addAll(MediaStoreRow.PROJECTION, new String[]{MediaStore.MediaColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DURATION, MediaStore.Files.FileColumns.MEDIA_TYPE});

        WrappedCursor cursor = null;
        try {
            Context context = CacheApplication.getInstance();
            Uri contentUri = MediaStore.Files.getContentUri("external");
            // Queries the external Files table, which covers both images and videos, for that one
            // id.
            cursor = CollectionUtil.query(context, contentUri, proj, "_id=" + mediaId, null, null);
        } catch (Exception ignore) {
        }

        if (cursor == null) return;

        SyncedMediaItem item = null;
        try {
            if (cursor.moveToFirst()) {
                item = CollectionUtil.readMediaItem(cursor);
            }
        } catch (Exception ignore) {
            item = null;
        } finally {
            // The cursor is closed whether or not reading succeeded, before any database or
            // transfer work.
            CommonUtils.closeQuietly(cursor);
        }

        if (item == null) return;

        try {
            new LocalMediaDBBuilder(camera.uploadManager).preInsertImageFromCameraUpload(item);
        } catch (Exception ignore) {
            return;
        }

        // The transfer list holds a single GalleryMediaData filled from the same row's database
        // and MediaStore fields.
        ArrayList<MediaData> list = new ArrayList<>();
        GalleryMediaData media = new GalleryMediaData();
        media.commonData.applyDatabaseInfo(item);
        media.localData.applyMediaStoreInfo(item.localData);
        list.add(media);

        MediaTransferUtil.TransferTask task = MediaTransferUtil.createTask(list);
        task.skipExisting = true;
        task.forceDownload = false;
        task.execute();
    }
}
