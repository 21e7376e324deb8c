/*
 * Keeps a local SQLite media table and its image/video and audio folder tables in step with the
 * Android media store. onDocument compares a summary of the media store with the one saved after
 * the last finished sync and, when they differ, runs syncImageVideoAudioMedia. That method walks a
 * media-store cursor in pages and writes each page in its own transaction through the shared
 * MediaDao. When rows with local files already exist, it marks every row and folder deleted first,
 * unmarks or inserts what the cursor still reports, then sweeps what stays marked; otherwise it
 * only inserts. Scan-state events and change broadcasts go out as work commits, and a
 * CancellationSignal is checked between pages and items.
 */
package app.media.server.sync;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import app.cloud.dao.MediaDao;
import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.content.model.AudioDirectoryData;
import app.content.model.MediaCategory;
import app.content.model.MediaDirectory;
import app.content.model.SyncedMediaItem;
import app.content.model.MediaStoreRow;
import app.media.cursor.WrappedCursor;
import app.common.CollectionUtil;
import app.receiver.ImageVideoReceiver;
import app.receiver.MediaAudioReceiver;
import app.receiver.MediaScanReceiver;
import app.scan.media.MediaSummary;
import app.scan.model.MediaKind;
import app.scan.model.ScanState;
import app.scan.model.StorageLocation;
import app.util.FileType;
import app.util.SeftParser;
import app.util.Utilities;
import app.util2.CharSequenceUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import app.error.ValidationException;
import shared.util.text.builder.FloatMath;
import app.web.cookie.WebHelper;
import app.startup.BaseCloudApplication;
import app.base.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import androidx.core.os.CancellationSignal;
import androidx.core.os.OperationCanceledException;

/**
 * Listener for page scans whose only instance state is the DAO passed in; every read and write
 * goes through it, and each method fetches its own database handle from it.
 */
public class LocalMediaDBBuilder implements PageScanListener {
    /**
     * Path prefixes whose audio entries are skipped; isInNomediaDir compares a parent directory
     * against each entry. The array is built once when the class loads, from the external storage
     * directory as it is at that moment.
     */
    public static final String[] nomediaDirs = {FloatMath.join(new StringBuilder().append(android.os.Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append(".TPhoneCallRecords/temp"), File.separator, ".nomedia")};
    public MediaDao mediaDao;

    public LocalMediaDBBuilder(MediaDao mediaDao) {
        this.mediaDao = mediaDao;
    }

    /**
     * The tag argument is not read. After cancellation or a ValidationException the run logs,
     * sends no success event and still reaches the dirty marking below, because those catches do
     * not return; any other exception files a debug log report and returns before that marking.
     */
    @Override
    public void onDocument(String tag, CancellationSignal taskCallback) {
        // Starts true so that a null summary, or one that differs from the stored value, forces a
        // full sync.
        boolean isNeedToSync = true;
        try {
            System.nanoTime();
            // The summary is compared as a whole string with the value saved by the last completed
            // sync; a match skips the sync, but STARTED and SUCCESS_NO_CHANGE are still
            // dispatched.
            MediaSummary summaryBeforeSync = CollectionUtil.getMediaSummary();
            String summaryInfo = null;

            if (summaryBeforeSync != null) {
                summaryInfo = summaryBeforeSync.toString();
                String lastSummary = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getLocalMediaManagerImageVideoLastInfo();
                if (summaryInfo.equals(lastSummary)) {
                    isNeedToSync = false;
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info("LocalMediaDBBuilder", "Image/Video hash is the same. Image/Video scan skipped.");
                    }
                }
            }
            // Checked before STARTED is dispatched, so a run cancelled during the summary query
            // emits no scan event at all.
            taskCallback.throwIfCanceled();
            MediaScanReceiver.dispatchScanEvent(MediaKind.MEDIA, StorageLocation.LOCAL, ScanState.STARTED);
            if (isNeedToSync) {
                // The result replaces the flag: false when the cursor was null or nothing was
                // added, updated or deleted, which selects SUCCESS_NO_CHANGE and skips the dirty
                // marking.
                isNeedToSync = syncImageVideoAudioMedia(taskCallback, summaryInfo);
            }
            taskCallback.throwIfCanceled();
            if (isNeedToSync) {
                MediaScanReceiver.dispatchScanEvent(MediaKind.MEDIA, StorageLocation.LOCAL, ScanState.SUCCESS_HAS_CHANGE);
            } else {
                MediaScanReceiver.dispatchScanEvent(MediaKind.MEDIA, StorageLocation.LOCAL, ScanState.SUCCESS_NO_CHANGE);
            }
        } catch (OperationCanceledException e) {
            if (Logger.isLoggable(Log.INFO))
                Logger.info("LocalMediaDBBuilder", "cancelled", e);
        } catch (ValidationException e) {
            if (Logger.isLoggable(Log.INFO))
                Logger.info("LocalMediaDBBuilder", "Failed to local scanning due to permission.", e);
        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR))
                Logger.error("LocalMediaDBBuilder", "Error while scanning local media", e);
            ((TDebugLogManager) WebHelper.logServiceAgent).requestReportDebugLog("SCAN", "failed to media scan.", e);
            return;
        }

        // Both auto-save groups are flagged whenever the flag is still true here, which includes a
        // run cancelled before the sync returned.
        if (isNeedToSync) {
            ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).markPhotoAndVideoAutoSaveDirty();
            ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).markAudioAndVoiceAutoSaveDirty();
        }
    }

    /**
     * restoreFolder is tried first, and a new AudioDirectoryData row is inserted only when it
     * returns false. The database passed in carries the caller's open page transaction, so the
     * folder row commits or rolls back together with that page's media rows.
     */
    public final void ensureAudioFolder(SQLiteDatabase database, String folderPath) throws Exception {
        if (!this.mediaDao.restoreFolder(database, "audio_folder", folderPath)) {
            AudioDirectoryData audioFolder = new AudioDirectoryData();
            audioFolder.folderPath = folderPath;
            this.mediaDao.insertAudioFolder(database, audioFolder);
        }
    }

    /**
     * Returns whether the table changed. The cursor is closed in the finally block on every path.
     * The summary is saved only after a pass that ends without an exception, so an interrupted or
     * failed pass is repeated on the next run.
     */
    public boolean syncImageVideoAudioMedia(CancellationSignal taskCallback, String summaryInfo) throws Exception {
        WrappedCursor cursor = null;
        try {
            // A null cursor returns false without touching any table or saving the summary.
            cursor = CollectionUtil.queryMediaStore();
            if (cursor == null) {
                return false;
            }
            SQLiteDatabase db = this.mediaDao.getWritableDb();
            HashSet<String> imageVideoFolderPathSet = new HashSet<>();
            HashSet<String> audioFolderPathSet = new HashSet<>();
            // Picks the mode: with 0 local rows, for example on a first run, the insert-only
            // branch below is taken; any count above 0 takes this mark-and-sweep branch.
            int localMediaCount = MediaDao.countRowsWhere(this.mediaDao.getReadableDb(), MediaDao.localFileNotNullSelection, null);
            boolean isNeedToSync = true;
            if (localMediaCount > 0) {
                // Local rows already exist: mark everything deleted, then unmark or insert what the media store still has
                taskCallback.throwIfCanceled();
                // The marking is committed on its own, before the cursor walk. If the walk is
                // cancelled, rows it has not reached stay marked deleted until a later full pass
                // unmarks or sweeps them.
                db.beginTransaction();
                try {
                    this.mediaDao.markAllDeleted(db);
                    this.mediaDao.markDeletedWhere(db, "image_video_folder");
                    this.mediaDao.markDeletedWhere(db, "audio_folder");
                    db.setTransactionSuccessful();
                } finally {
                    AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
                }

                // One shared update payload: every matched row gets deleted set to "0", and that
                // is what keeps it out of the sweep at the end.
                ContentValues values = new ContentValues();
                values.put("deleted", "0");

                // Pages in this branch hold 200 items, and only items whose file exists with a
                // length above 0 count toward that size.
                ArrayList<SyncedMediaItem> mediaList = new ArrayList<>(200);
                SystemClock.elapsedRealtime();
                int addedCount = 0;
                while (cursor.moveToNext()) {
                    taskCallback.throwIfCanceled();
                    SyncedMediaItem item = CollectionUtil.toMediaItem(cursor);
                    if (item != null) {
                        // Entries whose file is missing or empty are logged and left out, so their
                        // stored rows stay marked and are removed by the sweep below.
                        if (item.getLocalFile() == null || !item.getLocalFile().exists() || item.getLocalFile().length() <= 0) {
                            if (Logger.isLoggable(Log.INFO))
                                Logger.info("LocalMediaDBBuilder", "[syncImageVideoAudioMedia] Media scanned from media store. But file not exists : " + item.localData.fileName);
                        } else {
                            mediaList.add(item);
                        }
                        // A page is flushed the moment it reaches 200; for example, 450 valid rows
                        // give pages of 200, 200 and a final 50 that the block after the loop
                        // writes.
                        if (mediaList.size() == 200) {
                            SystemClock.elapsedRealtime();
                            SystemClock.elapsedRealtime();
                            // The running total goes into each call and comes back increased,
                            // because every page commits in its own transaction.
                            addedCount = unmarkOrInsertMediaDataInPage(mediaList, imageVideoFolderPathSet, audioFolderPathSet, addedCount, values, taskCallback);
                            SystemClock.elapsedRealtime();
                            SystemClock.elapsedRealtime();
                            mediaList.clear();
                        }
                    }
                }
                if (!mediaList.isEmpty()) {
                    SystemClock.elapsedRealtime();
                    SystemClock.elapsedRealtime();
                    addedCount = unmarkOrInsertMediaDataInPage(mediaList, imageVideoFolderPathSet, audioFolderPathSet, addedCount, values, taskCallback);
                    SystemClock.elapsedRealtime();
                    mediaList.clear();
                }
                taskCallback.throwIfCanceled();
                // The sweep starts only after every page has committed, so anything still marked
                // deleted at this point was not reported by the media store.
                db.beginTransaction();
                int imageVideoDeletedMediaCount = 0;
                int audioDeletedMediaCount = 0;
                int clearedCount = 0;
                try {
                    imageVideoDeletedMediaCount = this.mediaDao.deleteMarkedDeleted(db);
                    audioDeletedMediaCount = this.mediaDao.deleteMarkedDeletedAudio(db);
                    // The deleted-media list is read before clearDeletedFlag runs, and its items
                    // are merged back with mergeLocalData only when clearing touched at least one
                    // row.
                    ArrayList<SyncedMediaItem> deletedMediaList = this.mediaDao.getDeletedMedia(db);
                    int cleared = this.mediaDao.clearDeletedFlag(db);
                    if (cleared > 0 && !CollectionUtil.isEmpty((Collection<?>) deletedMediaList)) {
                        for (SyncedMediaItem deletedItem : deletedMediaList) {
                            this.mediaDao.mergeLocalData(db, deletedItem);
                        }
                    }
                    clearedCount = cleared;
                    this.mediaDao.deleteDeletedFolders(db, "image_video_folder");
                    this.mediaDao.deleteDeletedFolders(db, "audio_folder");
                    db.setTransactionSuccessful();
                } finally {
                    AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
                    // Broadcasts are sent after the transaction ends, using the counts of the
                    // steps that returned before any exception; image/video listeners are also
                    // notified when only cleared rows changed.
                    if (imageVideoDeletedMediaCount + clearedCount > 0)
                        ImageVideoReceiver.sendImageVideoChangedBroadcast();
                    if (audioDeletedMediaCount > 0)
                        MediaAudioReceiver.sendAudioChangedBroadcast();
                }
                // No change is reported only when all three counters are 0; for example, 0 added
                // and 3 deleted still returns true.
                if (addedCount <= 0 && imageVideoDeletedMediaCount + audioDeletedMediaCount <= 0 && clearedCount <= 0) {
                    isNeedToSync = false;
                }

                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("LocalMediaDBBuilder", "[syncImageVideoAudioMedia] Image/Video/Audio scan result : " + addedCount + " added (or updated), " + (imageVideoDeletedMediaCount + audioDeletedMediaCount + clearedCount) + " deleted.");
                }
            } else {
                // In this branch no media row has a local file yet, so only the folder rows are
                // marked deleted before the walk.
                taskCallback.throwIfCanceled();
                db.beginTransaction();
                try {
                    this.mediaDao.markDeletedWhere(db, "image_video_folder");
                    this.mediaDao.markDeletedWhere(db, "audio_folder");
                    db.setTransactionSuccessful();
                } finally {
                    AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
                }

                // Image/video items and audio items are collected in separate lists, and both
                // count together toward a page size of 100.
                ArrayList<SyncedMediaItem> imageVideoList = new ArrayList<>(100);
                ArrayList<SyncedMediaItem> audioList = new ArrayList<>(100);

                SystemClock.elapsedRealtime();
                int addedCount = 0;

                while (cursor.moveToNext()) {
                    taskCallback.throwIfCanceled();

                    SyncedMediaItem localMediaItem = CollectionUtil.toMediaItem(cursor);
                    if (localMediaItem != null) {
                        // Files that are missing or empty are dropped silently in this branch.
                        if (localMediaItem.getLocalFile() == null || !localMediaItem.getLocalFile().exists() || localMediaItem.getLocalFile().length() <= 0) {

                        } else if (localMediaItem.getMediaCategory() == MediaCategory.IMAGE || localMediaItem.getMediaCategory() == MediaCategory.VIDEO) {
                            // The media store's display name, when not empty, replaces the file
                            // name before the item is queued.
                            String displayName = localMediaItem.getDisplayName();
                            if (!CharSequenceUtil.isEmpty(displayName)) {
                                localMediaItem.setFileName(displayName);
                            }
                            localMediaItem.localData.modifiedYmdt = localMediaItem.getLocalFile().lastModified();
                            imageVideoList.add(localMediaItem);
                            // The folder sets are never cleared between pages, so each call to
                            // insertMediaDataInPage ensures every folder seen so far, not only the
                            // folders of that page.
                            String folderPath = localMediaItem.getLocalFile().getParent();
                            if (!imageVideoFolderPathSet.contains(folderPath)) {
                                imageVideoFolderPathSet.add(folderPath);
                            }
                        } else {
                            // Any category other than IMAGE or VIDEO is treated as audio here.
                            String parentPath = localMediaItem.getLocalFile().getParent();
                            //check if .nomedia
                            if (isInNomediaDir(parentPath)) {
                                // This continue also skips the page-size check for the excluded
                                // item.
                                continue;
                            }
                            localMediaItem.localData.modifiedYmdt = localMediaItem.getLocalFile().lastModified();
                            audioList.add(localMediaItem);

                            if (!audioFolderPathSet.contains(parentPath)) {
                                audioFolderPathSet.add(parentPath);
                            }
                        }

                        // A page is flushed at 100 items in total, for example 60 image/video
                        // items and 40 audio items.
                        if (imageVideoList.size() + audioList.size() == 100) {
                            SystemClock.elapsedRealtime();
                            SystemClock.elapsedRealtime();
                            addedCount = insertMediaDataInPage(imageVideoList, audioList, imageVideoFolderPathSet, audioFolderPathSet, addedCount, taskCallback);
                            SystemClock.elapsedRealtime();
                            SystemClock.elapsedRealtime();

                            imageVideoList.clear();
                            audioList.clear();
                            try {
                                // A short pause between pages; a failure while sleeping is only
                                // logged and the walk goes on.
                                Thread.sleep(1);
                            } catch (Exception e) {
                                if (Logger.isLoggable(Log.INFO)) {
                                    Logger.info("LocalMediaDBBuilder", "[syncImageVideoAudioMedia] Error while sleeping between page scanning");
                                }
                            }
                        }
                    }
                }
                if (imageVideoList.size() + audioList.size() > 0) {
                    SystemClock.elapsedRealtime();
                    SystemClock.elapsedRealtime();
                    addedCount = insertMediaDataInPage(imageVideoList, audioList, imageVideoFolderPathSet, audioFolderPathSet, addedCount, taskCallback);
                    SystemClock.elapsedRealtime();
                    imageVideoList.clear();
                    audioList.clear();
                }
                taskCallback.throwIfCanceled();
                db.beginTransaction();
                try {
                    // Folders that no page ensured remain marked deleted from the start of the
                    // branch and are removed here.
                    this.mediaDao.deleteDeletedFolders(db, "image_video_folder");
                    this.mediaDao.deleteDeletedFolders(db, "audio_folder");
                    db.setTransactionSuccessful();
                } finally {
                    AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
                }

                // Only inserts count in this branch, so the method returns false when nothing was
                // inserted.
                if (addedCount <= 0) {
                    isNeedToSync = false;
                }

                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("LocalMediaDBBuilder", "[syncImageVideoAudioMedia] Image/Video/Audio scan result : " + addedCount + " items added.");
                }
            }

            // Saved only on this path, after all pages and the sweep have committed, so the next
            // onDocument can skip an unchanged media store.
            if (summaryInfo != null) {
                ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setLocalMediaManagerImageVideoLastInfo(summaryInfo);
            }
            return isNeedToSync;
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
    }

    /**
     * Writes one page in a single transaction: image/video items through
     * insertImageVideoMediaData, then audio items through insertMediaData, then every path in both
     * folder sets. A cancellation thrown inside the loops rolls back the whole page, and the total
     * returned includes only inserts that reported success.
     */
    public final int insertMediaDataInPage(ArrayList<SyncedMediaItem> imageVideoList, ArrayList<SyncedMediaItem> audioList, HashSet<String> imageVideoFolderPathSet, HashSet<String> audioFolderPathSet, int addedCount, CancellationSignal taskCallback) throws Exception {
        SQLiteDatabase db = this.mediaDao.getWritableDb();
        db.beginTransaction();
        int imageVideoAddedCountAtPage = 0;
        int audioAddedCountAtPage = 0;
        try {
            Iterator<SyncedMediaItem> it = imageVideoList.iterator();
            while (it.hasNext()) {
                SyncedMediaItem item = it.next();
                taskCallback.throwIfCanceled();
                // False is passed as includeDeletedItem for every item in the insert-only branch.
                if (insertImageVideoMediaData(db, item, false)) {
                    imageVideoAddedCountAtPage++;
                }
            }

            it = audioList.iterator();
            while (it.hasNext()) {
                SyncedMediaItem item = it.next();
                taskCallback.throwIfCanceled();
                if (this.mediaDao.insertMediaData(db, item, false)) {
                    audioAddedCountAtPage++;
                }
            }

            Iterator<String> folderPathIterator = imageVideoFolderPathSet.iterator();
            while (folderPathIterator.hasNext()) {
                String folderPath = folderPathIterator.next();
                taskCallback.throwIfCanceled();
                ensureImageVideoFolder(db, folderPath);
            }

            folderPathIterator = audioFolderPathSet.iterator();
            while (folderPathIterator.hasNext()) {
                String folderPath = folderPathIterator.next();
                taskCallback.throwIfCanceled();
                ensureAudioFolder(db, folderPath);
            }
            db.setTransactionSuccessful();
            addedCount = imageVideoAddedCountAtPage + audioAddedCountAtPage + addedCount;
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("LocalMediaDBBuilder", "[insertMediaDataInPage] Image/Video/Audio loaded. imageVideoAddedCountAtPage : " + imageVideoAddedCountAtPage + ", audioAddedCountAtPage : " + audioAddedCountAtPage);
            }

            return addedCount;
        } finally {
            // One change broadcast per kind is sent after the transaction ends, and only when that
            // kind counted at least one insert on this page.
            AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
            if (imageVideoAddedCountAtPage > 0) {
                ImageVideoReceiver.sendImageVideoChangedBroadcast();
            }
            if (audioAddedCountAtPage > 0) {
                MediaAudioReceiver.sendAudioChangedBroadcast();
            }
        }
    }

    /**
     * Prepares an image/video item and hands it to insertWithMerge: the display name replaces the
     * file name, JPEG files get motion-photo offset and length from SeftParser, the hash is
     * computed only when it is empty, and the modified time comes from the file. A null local file
     * returns false without writing anything.
     */
    public final boolean insertImageVideoMediaData(SQLiteDatabase db, SyncedMediaItem item, boolean includeDeletedItem) {
        String displayName = item.getDisplayName();
        if (!CharSequenceUtil.isEmpty(displayName)) {
            item.setFileName(displayName);
        }

        File localFile = item.getLocalFile();
        if (localFile == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("LocalMediaDBBuilder", "insertImageVideoMediaDataWithSetNewHashIfEmpty(), Local file is null");
            }
            return false;
        }
        String path = localFile.getAbsolutePath();

        // The JPEG test uses only the path; a null parse result leaves the motion-photo fields as
        // they were.
        if (FileType.isJpeg(path)) {
            SeftParser.SeftInfo seftInfo = SeftParser.parse(path);
            if (seftInfo != null) {
                item.localData.motionPhotoStart = seftInfo.offset;
                item.localData.motionPhotoLength = seftInfo.length;
            }
        }
        // A hash already set by the caller, for example one taken from a stored row in
        // unmarkOrInsertMediaDataInPage, is kept and not recomputed.
        if (CharSequenceUtil.isEmpty(item.hash)) {
            item.hash = Utilities.getFileHash(item.getLocalFile());
        }
        item.localData.modifiedYmdt = item.getLocalFile().lastModified();
        return this.mediaDao.insertWithMerge(db, item, includeDeletedItem);
    }

    /**
     * Finds rows by parent directory, file name and file size only, and returns how many rows were
     * updated; every row sharing that key receives the same values.
     */
    public final int updateMediaByFileKey(SQLiteDatabase db, SyncedMediaItem item, ContentValues cv) {
        String where = String.format("%s =? AND %s =? AND %s =?", "parent_directory", "local_file_name", "file_size");
        return this.mediaDao.updateMedia(db, where, new String[]{item.localData.parentDirectory, item.localData.fileName, String.valueOf(item.localData.fileSize)}, cv);
    }

    /**
     * The mark-and-sweep page writer: each item either unmarks a matching row through the shared
     * deleted=0 payload or is inserted. Audio matches on directory, name and size. Images and
     * videos first try a strict match; on a miss, a stored row with the same loose key decides
     * whether the hash is reused, the row is updated in place, or a new row is inserted.
     */
    public final int unmarkOrInsertMediaDataInPage(ArrayList<SyncedMediaItem> mediaList, HashSet<String> imageVideoFolderPathSet, HashSet<String> audioFolderPathSet, int addedCount, ContentValues values, CancellationSignal taskCallback) throws Exception {
        SQLiteDatabase db = this.mediaDao.getWritableDb();
        db.beginTransaction();
        int imageVideoAddedCountAtPage = 0;
        int audioAddedCountAtPage = 0;
        int updatedCountAtPage = 0;
        try {
            Iterator<SyncedMediaItem> it = mediaList.iterator();
            while (it.hasNext()) {
                SyncedMediaItem item = it.next();
                taskCallback.throwIfCanceled();
                if (item.getMediaCategory() != MediaCategory.IMAGE && item.getMediaCategory() != MediaCategory.VIDEO) {
                    String parentPath = item.localData.parentDirectory;
                    //Check .nomedia file
                    if (isInNomediaDir(parentPath)) {
                        continue;
                    }
                    String where = String.format("%s =? AND %s =? AND %s =?", "parent_directory", "local_file_name", "file_size");
                    String[] params = new String[]{parentPath, item.localData.fileName, String.valueOf(item.localData.fileSize)};
                    // An audio row with the same key is unmarked; a new row is inserted only when
                    // no row matches, and audio files are not hashed here.
                    if (this.mediaDao.updateMedia(db, where, params, values) == 0) {
                        item.localData.modifiedYmdt = item.getLocalFile().lastModified();
                        if (this.mediaDao.insertMediaData(db, item, false)) {
                            audioAddedCountAtPage++;
                        }
                    }
                    // The folder sets are shared by all pages of one sync, so each folder is
                    // ensured only once, inside the transaction of the page where it first
                    // appears.
                    String folderPath = item.getLocalFile().getParent();
                    if (!audioFolderPathSet.contains(folderPath)) {
                        audioFolderPathSet.add(folderPath);
                        ensureAudioFolder(db, folderPath);
                    }
                    continue;
                }

                // The strict match requires the stored modified time to equal the file's current
                // lastModified and a stored hash that is not null, so an unchanged file is
                // unmarked without any further work.
                StringBuilder where = new StringBuilder(String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s IS NOT NULL", "parent_directory", "local_file_name", "file_size", "modified_ymdt", "hash"));
                where.append(String.format(" AND %s=?", "local_shooting_ymdt"));
                if (item.getMediaCategory() == MediaCategory.VIDEO) {
                    // Videos also have to match the stored play time
                    where.append(String.format(Locale.US, " AND %s = %d ", "playtime", Long.valueOf(item.localData.playtime)));
                } else if (item.localData.shootingYmdt <= 0) {
                    // An image with no shooting time takes the file's modified time; it is set
                    // before the query, so both the match parameter and any later insert use it.
                    item.localData.shootingYmdt = item.getLocalFile().lastModified();
                }
                int updated = this.mediaDao.updateMedia(db, where.toString(), new String[]{item.localData.parentDirectory, item.localData.fileName, String.valueOf(item.localData.fileSize), String.valueOf(item.getLocalFile().lastModified()), String.valueOf(item.localData.shootingYmdt)}, values);
                if (updated == 0) {
                    boolean shouldInsert = true;
                    boolean rowFound = false;
                    String storedHash = null;
                    long storedModifiedTime = 0;
                    long localTakenAt = 0;
                    long playTime = 0;
                    boolean isAutoUploadRequested = false;
                    Cursor c = null;
                    try {
                        // Fallback lookup on the loose key; only the first matching row is read.
                        c = db.query("media", new String[]{"hash", "modified_ymdt", "auto_upload_requested", "playtime", "local_shooting_ymdt"}, "parent_directory=? AND local_file_name=? AND file_size=?", new String[]{item.localData.parentDirectory, item.localData.fileName, String.valueOf(item.localData.fileSize)}, null, null, null);
                        if (c != null && c.moveToFirst()) {
                            rowFound = true;
                            storedHash = c.getString(c.getColumnIndex("hash"));
                            storedModifiedTime = c.getLong(c.getColumnIndex("modified_ymdt"));
                            isAutoUploadRequested = c.getInt(c.getColumnIndex("auto_upload_requested")) == 1;
                            playTime = c.getLong(c.getColumnIndex("playtime"));
                            localTakenAt = c.getLong(c.getColumnIndex("local_shooting_ymdt"));
                        }
                    } finally {
                        CommonUtils.closeQuietly(c);
                    }
                    if (rowFound) {
                        // The stored hash is only reused when the file was not modified since
                        String hash = null;
                        // The stored hash is reused only when the modified times agree; for
                        // example, stored 1000 and file 1000 reuses it, while a file now at 1200
                        // is hashed again.
                        if (storedModifiedTime == item.getLocalFile().lastModified()) {
                            hash = storedHash;
                        }
                        if (CharSequenceUtil.isEmpty(hash)) {
                            hash = Utilities.getFileHash(item.getLocalFile());
                        }
                        // When no hash could be obtained, the row is updated by its key instead of
                        // inserting. If play time and shooting time (compared with
                        // getMaxLastModified) agree, the row is only unmarked; otherwise both are
                        // overwritten and the row counts as updated.
                        if (CharSequenceUtil.isEmpty(hash)) {
                            if (playTime == item.localData.playtime && localTakenAt == item.getMaxLastModified()) {
                                updateMediaByFileKey(db, item, values);
                            } else {
                                ContentValues updateValues = new ContentValues(values);
                                updateValues.put("local_shooting_ymdt", Long.valueOf(item.localData.shootingYmdt));
                                updateValues.put("playtime", Long.valueOf(item.localData.playtime));
                                if (updateMediaByFileKey(db, item, updateValues) > 0) {
                                    updatedCountAtPage++;
                                }
                            }
                            shouldInsert = false;
                        } else if (ValidatorUtil.equalsNullSafe(storedHash, hash)) {
                            if (playTime == item.localData.playtime && localTakenAt == item.getMaxLastModified()) {
                                ContentValues updateValues = new ContentValues(values);
                                updateValues.put("modified_ymdt", Long.valueOf(item.getLocalFile().lastModified()));
                                updateMediaByFileKey(db, item, updateValues);
                            } else {
                                ContentValues updateValues = new ContentValues(values);
                                updateValues.put("local_shooting_ymdt", Long.valueOf(item.localData.shootingYmdt));
                                updateValues.put("playtime", Long.valueOf(item.localData.playtime));
                                updateValues.put("modified_ymdt", Long.valueOf(item.getLocalFile().lastModified()));
                                if (updateMediaByFileKey(db, item, updateValues) > 0) {
                                    updatedCountAtPage++;
                                }
                            }
                            shouldInsert = false;
                        } else if (CharSequenceUtil.isEmpty(storedHash)) {
                            item.hash = hash;
                        } else {
                            // The hash differs, so the content changed: a new row is inserted with
                            // the new hash and false in place of the stored auto-upload flag.
                            item.hash = hash;
                            isAutoUploadRequested = false;
                        }
                    } else {
                        // No stored row exists, so the insert gets false.
                        isAutoUploadRequested = false;
                    }
                    if (shouldInsert) {
                        // The auto-upload flag read from the stored row is passed as the
                        // includeDeletedItem argument.
                        if (insertImageVideoMediaData(db, item, isAutoUploadRequested)) {
                            imageVideoAddedCountAtPage++;
                        }
                    }
                }
                // Folders are ensured for strictly matched items too, so a folder whose files are
                // all unchanged is still kept.
                String folderPath = item.getLocalFile().getParent();
                if (!imageVideoFolderPathSet.contains(folderPath)) {
                    imageVideoFolderPathSet.add(folderPath);
                    ensureImageVideoFolder(db, folderPath);
                }
            }
            db.setTransactionSuccessful();
            // The total counts rows updated with a new shooting time or play time as well as
            // inserts.
            addedCount = imageVideoAddedCountAtPage + updatedCountAtPage + audioAddedCountAtPage + addedCount;
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("LocalMediaDBBuilder", "[unmarkOrInsertMediaDataInPage] Image/Video/Audio loaded. imageVideoAddedCountAtPage : " + imageVideoAddedCountAtPage + ", audioAddedCountAtPage : " + audioAddedCountAtPage);
            }
            return addedCount;
        } finally {
            AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
            if (imageVideoAddedCountAtPage > 0) {
                ImageVideoReceiver.sendImageVideoChangedBroadcast();
            }
            if (audioAddedCountAtPage > 0) {
                MediaAudioReceiver.sendAudioChangedBroadcast();
            }
        }
    }

    /**
     * Posts a media-scanner request to the application handler and blocks until its callback
     * fires. It then reads the media-store row by the returned id, may rewrite the date taken,
     * inserts the row through preInsertImageFromCameraUpload, and returns the stored row. It
     * returns null when the scan gives no URI, no usable row is found, or an exception occurs. The
     * wait has no timeout, so calling this on the handler's own thread would block the posted
     * scan.
     */
    public SyncedMediaItem insertMediaToMediaStoreAndDb(File file, long oldMaxMediaStoreId) throws InterruptedException {
        WrappedCursor cursor = null;
        Context context = CloudApplication.getInstance().getApplicationContext();
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the scanner callback hand its URI back to this thread; the
        // latch makes that write visible before it is read.
        final Uri[] scannedUri = {null};

        ((BaseCloudApplication) AppContext.application).getHandler().post(() -> {
            MediaScannerConnection.scanFile(CloudApplication.getInstance(), new String[]{file.getPath()}, null, (path, uri) -> {
                scannedUri[0] = uri;
                latch.countDown();
            });
        });

        // Wait for the scan to complete
        latch.await();

        // A null URI from the scanner callback means the file was not added to the media store.
        if (scannedUri[0] == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("LocalMediaDBBuilder", FloatMath.prefix("[insertMediaToMediaStoreAndDb] Failed to scan file : ").append(file.getPath()).toString());
            }
            return null;
        }

        try {
            // The media-store projection is extended with the date taken, duration and media type
            // columns.
            String[] projection = org.apache.commons.lang3.ArrayUtils.addAll(MediaStoreRow.projection, new String[]{"datetaken", "duration", "media_type"});
            // Only the single row whose id is parsed from the scanner URI is read.
            cursor = CollectionUtil.query(context, MediaStore.Files.getContentUri("external"), projection, "_id=" + ContentUris.parseId(scannedUri[0]), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                SyncedMediaItem newItem = CollectionUtil.toMediaItem(cursor);
                if (newItem == null) {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.error("LocalMediaDBBuilder", "[insertMediaToMediaStoreAndDb] failed to create local media model");
                    }
                    return null;
                }

                // Runs only for a positive oldMaxMediaStoreId that differs from the item's max
                // last-modified value, and only a reported change copies it into shootingYmdt. For
                // example, with 5000 against 4000, updateDateTaken is called, and if it returns 1
                // the item's shooting time becomes 5000.
                if (oldMaxMediaStoreId > 0 && newItem.getMaxLastModified() != oldMaxMediaStoreId && CollectionUtil.updateDateTaken(context, MediaStore.Files.getContentUri("external"), oldMaxMediaStoreId, newItem.localData.mediaStoreId) > 0) {
                    newItem.localData.shootingYmdt = oldMaxMediaStoreId;
                }

                preInsertImageFromCameraUpload(newItem);
                // The result is re-read from the table by media-store id instead of returning the
                // in-memory item.
                return this.mediaDao.getByLocalMediaStoreId(newItem.localData.mediaStoreId);
            }
            return null;
        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("LocalMediaDBBuilder", "[insertMediaToMediaStoreAndDb] exception", e);
            }
            return null;
        } finally {
            CommonUtils.closeQuietly(cursor);
        }
    }

    /**
     * Inserts an image/video row and its folder unless a row with the same directory, name, size
     * and modified time already exists. In that case the transaction ends without being marked
     * successful, which is harmless because nothing was written. A broadcast follows only when the
     * insert reports success.
     */
    public void preInsertImageFromCameraUpload(SyncedMediaItem item) throws Exception {
        if (item.getLocalFile() == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("LocalMediaDBBuilder", "preInsertImageFromCameraUpload(), local file is null");
            }
            return;
        }
        SQLiteDatabase db = this.mediaDao.getWritableDb();
        db.beginTransaction();
        boolean isChanged = false;
        try {
            // Size and modified time are placed into the SQL as numbers, while directory and file
            // name are bound as arguments.
            String where = "SELECT COUNT(*) FROM media WHERE parent_directory=? AND local_file_name=? AND file_size=" + item.localData.fileSize + " AND modified_ymdt=" + item.getLocalFile().lastModified();
            Cursor countCursor = null;
            boolean entryExistsAlready;
            try {
                countCursor = db.rawQuery(where, new String[]{item.localData.parentDirectory, item.localData.fileName});
                entryExistsAlready = countCursor != null && countCursor.moveToFirst() && countCursor.getInt(0) > 0;
            } finally {
                CommonUtils.closeQuietly(countCursor);
            }
            if (!entryExistsAlready) {
                isChanged = insertImageVideoMediaData(db, item, false);
                String folderPath = item.getLocalFile().getParent();
                Cursor folderCursor = null;
                boolean folderExists = false;
                try {
                    // The folder is checked with a direct count, and a MediaDirectory row is
                    // inserted only when none exists with that path.
                    folderCursor = db.rawQuery("SELECT COUNT(*) FROM image_video_folder WHERE folder_path=?", new String[]{folderPath});
                    if (folderCursor != null && folderCursor.moveToFirst() && folderCursor.getInt(0) > 0) {
                        folderExists = true;
                    }
                } finally {
                    CommonUtils.closeQuietly(folderCursor);
                }
                if (!folderExists) {
                    MediaDirectory folder = new MediaDirectory();
                    folder.folderPath = folderPath;
                    this.mediaDao.insertImageFolder(db, folder);
                }
                // Marked successful only on the insert path, which is the only path that writes
                // anything.
                db.setTransactionSuccessful();
            }
        } finally {
            AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
            if (isChanged) {
                ImageVideoReceiver.sendImageVideoChangedBroadcast();
            }
        }
    }

    /**
     * The image/video counterpart of ensureAudioFolder: restoreFolder is tried first on
     * image_video_folder, and a MediaDirectory row is inserted only when it returns false, inside
     * the caller's transaction.
     */
    public final void ensureImageVideoFolder(SQLiteDatabase db, String folderPath) throws Exception {
        if (!this.mediaDao.restoreFolder(db, "image_video_folder", folderPath)) {
            MediaDirectory model = new MediaDirectory();
            model.folderPath = folderPath;
            this.mediaDao.insertImageFolder(db, model);
        }
    }


    /**
     * A null path returns false. Otherwise the path matches when it starts with any entry of
     * nomediaDirs; the test is a plain string prefix, not a match on whole path segments.
     */
    public static boolean isInNomediaDir(String parentPath) {
        if (parentPath != null) { // check if .nomedia
            for (String nomediaPath : nomediaDirs) {
                if (parentPath.startsWith(nomediaPath)) {
                    return true;
                }
            }
        }
        return false;
    }
}
