/*
 * Mirrors the server's media file list into a local media table and reports the outcome as scan
 * events. onDocument runs under the object's lock, checks account and network state, calls
 * syncAll, and turns its integer result into one terminal event. syncAll pages through a full
 * listing while no change-log id is stored, then defers to syncSince, which pulls change-log
 * windows of up to 500 ids until the stored id reaches the server's latest id. Each non-empty page
 * is written in one transaction, with every record routed through applyChange. Paging markers and
 * change-log ids are read from the preferences object and passed to saveMarkers after each page.
 */
package app.media.server.sync;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import app.content.model.MediaCategory;
import app.content.model.SyncedMediaItem;
import app.content.model.SyncRecord;
import app.cloud.dao.MediaDao;
import app.cloud.db.DbUtils;
import app.widget.FolderEvents;
import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.network.NetworkStatus;
import app.network.NetworkStatusManager;
import app.scan.model.MediaKind;
import app.scan.model.ScanState;
import app.scan.model.StorageLocation;
import app.receiver.ImageVideoReceiver;
import app.receiver.MediaScanReceiver;
import api.gallery.FileRepository;
import api.gallery.FileRepositoryImpl;
import debuglog.report.ReportListener;
import e.a.a.b.a.support.BroadcastManager;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import app.common.android.res.DimenResources;
import app.web.cookie.WebHelper;

import java.util.List;

import androidx.core.os.CancellationSignal;
import app.common.CollectionUtil;

/**
 * Several collaborators are cast to concrete types inside the methods, so passing other
 * implementations of these interfaces ends in a ClassCastException.
 */
public class ServerMediaDbBuilder implements PageScanListener {
    private static final String TAG = "ServerMediaDBBuilder";
    public final AuthManager stateHolder;
    public final MediaDao mediaDao;
    public final FileRepository serverClient;
    public final FolderEvents preferences;

    public ServerMediaDbBuilder(final AuthManager   stateHolder,  final MediaDao               mediaDao,
                                final FileRepository serverClient,  final FolderEvents preferences  ) {
        this.stateHolder   = stateHolder;
        this.mediaDao    = mediaDao;
        this.serverClient     = serverClient;
        this.preferences = preferences;
    }

    // Result codes: 0 = success with changes, 100004 = cancelled, 100005 = no change since the last sync.
    public final int syncAll(final String         tag,
                             final CancellationSignal              callback) throws InterruptedException {
        // A negative stored change-log id selects the full listing. restartScan stores -1 here, so
        // the next run lists everything again.
        if (((CloudPreferenceManager) preferences).getLocalLastChangeLogId() < 0L) {
            long nextMarker = ((CloudPreferenceManager) preferences).getNextMarkerStart();
            // A value of -1 means no page of this listing has been fetched yet. Because this value
            // is saved after every page, a resumed listing keeps the time from its first page.
            long firstChangeLogTime = ((CloudPreferenceManager) preferences).getLastChangeLogIdOnFirstFullSync();
            boolean hasChange = false;
            long changeLogTime;

            do {
                // Fetches up to 500 entries per page, starting at the current marker.
                final FileRepository.FileListResult result = ((FileRepositoryImpl) serverClient).fetchFiles(nextMarker,  500);
                int error = result.result.code;
                // Pages that were already committed, along with their saved markers, stay in place
                // when a later page fails.
                if (error != 0) {
                    return error;
                }

                // Only the first page's change-log time is kept. It is the baseline that later
                // tells whether the server changed during the listing.
                if (firstChangeLogTime == -1L) {
                    firstChangeLogTime = result.getChangeLogTime();
                }

                changeLogTime = result.getChangeLogTime();
                nextMarker = result.getResponseMarker();
                final List<SyncRecord> patches = result.getChangeLogs();

                if (!patches.isEmpty()) {
                    final SQLiteDatabase db = mediaDao.getWritableDb();
                    db.beginTransaction();

                    try {
                        for (final SyncRecord record : patches) {
                            if (applyChange(db, record)) {
                                hasChange = true;
                            }
                        }

                        // Any exception from applyChange skips this line, so the whole page rolls
                        // back and its marker is not saved.
                        db.setTransactionSuccessful();
                    }
                    finally {
                        DbUtils.endTransactionSafely(db);
                    }
                }

                // A marker of 0 ends the listing. The third marker becomes the baseline, so the
                // stored id turns non-negative and later runs go straight to syncSince. For
                // example, a baseline of 1200 makes syncSince start from id 1200.
                if (nextMarker == 0L) {
                    ((CloudPreferenceManager) preferences).saveMarkers(-1L, firstChangeLogTime, firstChangeLogTime);
                    // The runnable is posted to the main thread handler rather than run on the
                    // syncing thread.
                    CloudApplication.getInstance().getMainHandler().post(new DeferredRunnable(this));
                }
                else {
                    ((CloudPreferenceManager) preferences).saveMarkers(nextMarker, firstChangeLogTime, -1L);
                }

                // hasChange is never reset between pages. Once any page changes a row, every later
                // page also sends this broadcast.
                if (hasChange) {
                    ImageVideoReceiver.sendImageVideoChangedBroadcast();
                }

                // Cancellation is checked only after the page's markers are saved, so the next
                // call continues from the saved position.
                if (callback.isCanceled()) {
                    return 100004;
                }
            }
            while (nextMarker != 0L);

            // Changes were logged on the server during the full listing: catch up through the change log.
            if (firstChangeLogTime < changeLogTime) {
                // The fixed tag is used here instead of the caller's tag. For example, a baseline
                // of 1200 and a last-page time of 1250 mean the ids written during the listing are
                // caught up through the change log.
                return syncSince("FULL_SYNC",  callback);
            }
            else {
                return hasChange? 0 : 100005;
            }
        }
        else {
            // The caller's tag is passed on to syncSince, which uses it to look up the server's
            // latest change-log id.
            return syncSince(tag,  callback);
        }
    }

    public final int syncSince(final String         tag,
                               final CancellationSignal              callback) throws InterruptedException {
        // This result supplies the target id that ends the loop below.
        final FileRepository.LatestVersionResult versionResult =  ((FileRepositoryImpl) serverClient).fetchByToken(tag);

        int error =  versionResult.result.code;
        if (error != 0) {
            return error;
        }

        else if (((CloudPreferenceManager) preferences).getLocalLastChangeLogId() == versionResult.getLastChangeLogId()) {
            // Equal ids mean there is nothing to fetch, so no change-log request is made.
            return 100005;
        }

        boolean hasChange = false;

        do {
            final long localLastChangeLogId = ((CloudPreferenceManager) preferences).getLocalLastChangeLogId();
            // Requests the window from the stored id to 500 ids beyond it. For example, a stored
            // id of 1200 asks for 1200 through 1700.
            final FileRepository.ChangeLogsResult changeLogsResult = ((FileRepositoryImpl) serverClient).fetchChangeLogs(localLastChangeLogId,  500L + localLastChangeLogId);

            error = changeLogsResult.result.code;
            if (error != 0) {
                return error;
            }

            final List<SyncRecord> syncRecord = changeLogsResult.getChanges();
            // This id from the page result, not the window end, becomes the new stored id after a
            // non-empty page.
            final long latestChangeLogId      = changeLogsResult.getLastChangeLogId();

            // An empty page advances the stored id past the requested window. The loop ends only
            // once the stored id reaches the server's latest id.
            if (syncRecord.size() > 0) {
                boolean hasChanged = false;
                final SQLiteDatabase db = mediaDao.getWritableDb();
                db.beginTransaction();

                try {
                    for (SyncRecord record : syncRecord) {
                        if (applyChange(db,  record)) {
                            hasChanged = true;
                        }
                    }

                    db.setTransactionSuccessful();
                }
                finally {
                    DbUtils.endTransactionSafely(db);
                }

                ((CloudPreferenceManager) preferences).saveMarkers(-1L, null, latestChangeLogId);
                // any received change log page counts, even if nothing in the database changed
                hasChange = true;

                if (hasChanged) {
                    ImageVideoReceiver.sendImageVideoChangedBroadcast();
                }

            }
            else {
                ((CloudPreferenceManager) preferences).saveMarkers(-1L, null, Math.min(500L + localLastChangeLogId, versionResult.getLastChangeLogId()));
            }

            // Unlike the full listing, this throws instead of returning 100004. onDocument
            // reports it as a failure.
            if (callback.isCanceled()) {
                throw new InterruptedException();
            }

        } while (((CloudPreferenceManager) preferences).getLocalLastChangeLogId() < versionResult.getLastChangeLogId());

        return hasChange? 0 : 100005;
    }

    /**
     * Dispatches on the ordinal of the record's folder field. Ordinals 3 and 4 share the update
     * handler, and any other ordinal changes nothing and returns false.
     */
    public boolean applyChange(final SQLiteDatabase   db, final SyncRecord data) throws InterruptedException {
        boolean result = false;
        switch (data.folder.ordinal()) {
        case 0:
            result = syncRecordCreate(db,  data);
            break;
        case 1:
            result = syncRecordDelete(db,  data);
            break;
        case 2:
            result = syncRecordInsert(db,  data);
            break;
        case 3:
        case 4:
            result = syncRecordUpdate(db,  data);
            break;
        }

        return result;
    }

    /**
     * Rows are looked up by retryTime, which serves as the server file id throughout. A matching
     * row that has a local file absorbs the record and returns true without an insert. Otherwise
     * the server columns are cleared, or the row is deleted when there is no local file, and the
     * result of the insert-with-merge is returned.
     */
    private boolean syncRecordCreate(final SQLiteDatabase db, final SyncRecord data) {
        SyncedMediaItem mediaRecord  = mediaDao.getByServerFileId(db,  data.retryTime);
        if (mediaRecord != null) {
            if (mediaRecord.hasLocalFile()) {
                // A null name skips the hash comparison, so only isSameItem decides in that case.
                if (!isSameItem(data,  mediaRecord) || data.name != null && !ValidatorUtil.equalsNullSafe(mediaRecord.hash, data.name)) {
                    mediaDao.updateByServerFileId(db,  SyncedMediaItem.createServerContentValues(),  data.retryTime);
                }
                else {
                    mediaRecord.serverData.applySyncRecord(data,  true);
                    mediaDao.updateByServerFileId(db,  mediaRecord.toContentValues(true),  data.retryTime);
                    return true;
                }
            }
            else {
                mediaDao.deleteByServerFileId(db,  data.retryTime);
            }
        }

        return mediaDao.insertServerWithMerge(db,  SyncedMediaItem.fromSyncRecord(data));
    }

    /**
     * Returns false for an unknown id, or when no row could be marked deleted. A server-only row
     * is removed outright, while a row with a local file is kept, marked deleted, and merged back
     * to local.
     */
    private boolean syncRecordDelete(final SQLiteDatabase db, final SyncRecord data) {
        SyncedMediaItem outItem = mediaDao.getByServerFileId(db,  data.retryTime);
        if (outItem == null) {
            return false;
        }
        else if (!outItem.hasLocalFile()) {
            mediaDao.deleteByServerFileId(db,  data.retryTime);
        }
        else {
            if (mediaDao.markServerDeletedByServerId(db,  data.retryTime) == 0) {
                return false;
            }
            mediaDao.mergeServerDataToLocal(db,  new SyncedMediaItem(outItem));
        }

        return true;
    }

    /**
     * Unlike the create handler, a null name compared against a non-null hash counts as a mismatch
     * here. This handler returns true on every path, whatever the insert reports.
     */
    private boolean syncRecordInsert(final SQLiteDatabase db, final SyncRecord data) {
        final SyncedMediaItem mediaItem = mediaDao.getByServerFileId(db,  data.retryTime);
        if (mediaItem != null) {

            if (!isSameItem(data,  mediaItem) || !ValidatorUtil.equalsNullSafe(mediaItem.hash, data.name)) {

                if (mediaItem.hasLocalFile()) {
                    mediaDao.updateByServerFileId(db,  SyncedMediaItem.createServerContentValues(),  data.retryTime);
                }
                else {
                    mediaDao.deleteByServerFileId(db,  data.retryTime);
                }

                mediaDao.insertServerWithMerge(db,  SyncedMediaItem.fromSyncRecord(data));
                return true;
            }

            mediaItem.serverData.applySyncRecord(data,  true);
            mediaDao.updateByServerFileId(db,  mediaItem.toContentValues(true),  data.retryTime);
            return true;
        }

        mediaDao.insertServerWithMerge(db,  SyncedMediaItem.fromSyncRecord(data));
        return true;
    }

    /**
     * An update for an id with no local row is ignored and returns false.
     */
    private boolean syncRecordUpdate(final SQLiteDatabase db, final SyncRecord data) {
        final SyncedMediaItem mediaItem = mediaDao.getByServerFileId(db,  data.retryTime);

        if (mediaItem == null) {
            return false;
        }

        if (isSameItem(data,  mediaItem) && ValidatorUtil.equalsNullSafe(mediaItem.hash, data.name)) {
            mediaItem.serverData.applySyncRecord(data,  true);
            // Passes false to toContentValues, where the create and insert handlers pass true.
            mediaDao.updateByServerFileId(db,  mediaItem.toContentValues(false),  data.retryTime);
            return true;
        }

        if (mediaItem.hasLocalFile()) {
            mediaDao.updateByServerFileId(db,  SyncedMediaItem.createServerContentValues(),  data.retryTime);
        }
        else {
            mediaDao.deleteByServerFileId(db,  data.retryTime);
        }

        // re-create the server entry from the old item and the received record
        final SyncedMediaItem serverItem = new SyncedMediaItem(data.category);
        serverItem.hash = data.name;
        // The old row's fields are merged in as server data before the record is applied without
        // the flag used elsewhere.
        serverItem.mergeFrom(mediaItem,  SyncedMediaItem.SyncSource.SERVER);
        serverItem.serverData.applySyncRecord(data,  false);
        mediaDao.insertServerWithMerge(db,  serverItem);
        return true;
    }

    /**
     * Only images are compared. Each name is reduced with burstGroupPattern: names that both yield
     * null match, names that both yield a key must be exactly equal, and a mix of the two never
     * matches. Every non-image category counts as the same item.
     */
    public static boolean isSameItem(final SyncRecord data, final SyncedMediaItem mediaItem) {
        if (data.category == MediaCategory.IMAGE) {
            String keyInCloudData = CollectionUtil.burstGroupPattern(data.remotePath);
            String keyInLocalItem = CollectionUtil.burstGroupPattern(mediaItem.localData.fileName);
            if (keyInCloudData == null && keyInLocalItem == null) {
                return true;
            }
            else if (keyInLocalItem != null && keyInCloudData != null) {
                return ValidatorUtil.equalsNullSafe(data.remotePath, mediaItem.localData.fileName);
            }
            else {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onDocument(final String         tag,
                           final CancellationSignal              callback) {

        // Concurrent calls are serialized, so a second caller blocks until the first sync and its
        // events finish.
        synchronized (this) {

            // Returning here, before STARTED is sent, means no scan events are sent at all.
            if (!((CloudAuthManager) stateHolder).hasUserNo()) {
                return;
            }

            else if (((CloudAuthManager) stateHolder).isResetting()) {
                return;
            }

            MediaScanReceiver.dispatchScanEvent(MediaKind.MEDIA, StorageLocation.SERVER, ScanState.STARTED);

            // From here on, every exit sends exactly one terminal event.
            if (NetworkStatusManager.INSTANCE.isUnavailable()) {
                MediaScanReceiver.dispatchScanEvent(MediaKind.MEDIA, StorageLocation.SERVER, ScanState.FAILURE);
                return;
            }

            else if (callback.isCanceled()) {
                MediaScanReceiver.dispatchScanEvent(MediaKind.MEDIA, StorageLocation.SERVER, ScanState.FAILURE);
                return;
            }

            final int error;
            try {
                error = syncAll(tag,  callback);

                // Only 0 and 100005 count as success. The code 100004 and every server error fall
                // through to the block after the catch clauses.
                if (error == 0 || error == 100005) {
                    // A successful sync still reports FAILURE if callback.isCanceled() has become true by
                    // now.
                    if (!callback.isCanceled()) {
                        if (error == 0) {
                            MediaScanReceiver.dispatchScanEvent(MediaKind.MEDIA, StorageLocation.SERVER, ScanState.SUCCESS_HAS_CHANGE);
                        }
                        else {
                            MediaScanReceiver.dispatchScanEvent(MediaKind.MEDIA, StorageLocation.SERVER, ScanState.SUCCESS_NO_CHANGE);
                        }
                        return;
                    }

                    MediaScanReceiver.dispatchScanEvent(MediaKind.MEDIA, StorageLocation.SERVER, ScanState.FAILURE);
                    return;
                }
            }
            catch (InterruptedException ignored) {
                MediaScanReceiver.dispatchScanEvent(MediaKind.MEDIA, StorageLocation.SERVER, ScanState.FAILURE);
                Thread.currentThread().interrupt();
                return;
            }
            catch (Exception e2) {
                MediaScanReceiver.dispatchScanEvent(MediaKind.MEDIA, StorageLocation.SERVER, ScanState.FAILURE);
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(TAG, "Error while scanning server",  e2);
                }
                ReportListener debugManager = WebHelper.reportListener;
                ((TDebugLogManager) debugManager).requestReportDebugLog("SCAN", "failed to server scan.",  e2);
                return;
            }

            // Reached for 100004 and every server error code, and each of them sends FAILURE.
            try {
                MediaScanReceiver.dispatchScanEvent(MediaKind.MEDIA, StorageLocation.SERVER, ScanState.FAILURE);

                // these server errors make the scan start over from scratch
                if (error == 30010 || error == 30012) {
                    restartScan();
                }
            }
            catch (Exception e2) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error(TAG, "Error while scanning server",  e2);
                }
                ReportListener debugManager = WebHelper.reportListener;
                ((TDebugLogManager) debugManager).requestReportDebugLog("SCAN", "failed to server scan 2.",  e2);
            }
        }
    }

    /**
     * Resets the markers so the next syncAll starts a full listing from marker 0, deletes the
     * server media rows, and sends a local broadcast with the action string. It runs inside
     * onDocument's lock when called from there.
     */
    public final void restartScan() {
        ((CloudPreferenceManager) preferences).saveMarkers(0L, -1L, -1L);
        mediaDao.clearServerMedia();
        DimenResources.broadcast("fennedex.intent.action.START_SERVER_SCAN", BroadcastManager.getLocalManager(CloudApplication.getInstance()));
    }
}
