/*
 * Keeps a local SQLite copy of a club's members and media in step with the club service, and
 * answers page and filter queries from it. Network calls go through ClubServiceImpl. On a zero
 * result code the manager writes the returned rows through ClubMediaDao inside transactions, marks
 * shared files in the folder store, broadcasts a club-changed intent, or asks the server scan
 * scheduler for a scan. loadClubInBackground chains the steps: it reads local counts, refreshes
 * members, then fetches the first media page and reports to a Callback. currentClubId is the only
 * mutable state, and only updateClubId switches it.
 */
package app.club;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubMediaData;
import com.skt.prod.cloud.model.ClubUserData;
import com.skt.prod.cloud.model.ClubUserMediaData;
import com.skt.prod.cloud.model.MediaData;
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import app.api.request.OperationResult;
import app.base.AppContext;
import app.cache.listener.CacheListener;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.cloud.dao.BaseDao;
import app.cloud.dao.ClubMediaDao;
import app.cloud.dao.FileDao;
import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.cloud.db.ClubDatabaseHelper;
import app.cloud.serverscan.ServerScanScheduler;
import app.cloud.serverscan.ServerScanTrigger;
import app.content.model.MediaCategory;
import app.content.model.MediaScope;
import app.db.provider.FolderDaoFactory;
import app.di.activities.AppComponent;
import app.startup.BaseCloudApplication;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util3.CancelableTask;
import app.web.cookie.WebHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class ClubMediaManager implements CacheListener {
    public final ClubMediaDao storage;
    public final ServerScanTrigger scanScheduler;
    public final FileDao mediaStore;
    public final ClubService clubService;
    /**
     * -1 means no club has been selected yet, so the first updateClubId call with any real id
     * counts as a change.
     */
    public long currentClubId = -1;

    public interface Callback {
        void onError(int errorCode);

        void onResult(int count, boolean hasMore);
    }

    public static class Holder {
        public static final ClubMediaManager instance = ClubMediaManager.instance;
        public static final ClubMediaManager INSTANCE = instance;
    }

    /**
     * The shared instance under the names callers read it by (Holder's too). It is made here, not in
     * Holder: Holder's initializer would run this class's first, which would read Holder's field
     * while it is still null.
     */
    public static final ClubMediaManager instance = new ClubMediaManager(new ClubMediaDao(ClubDatabaseHelper.getInstance()), ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).getSystemBridge(), FolderDaoFactory.provideFolderDao(((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).storage), ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).getStore());
    public static final ClubMediaManager INSTANCE = instance;

    public ClubMediaManager(ClubMediaDao club_media, ClubService clubService, FileDao store, ServerScanTrigger scheduler) {
        this.storage = club_media;
        this.clubService = clubService;
        this.mediaStore = store;
        this.scanScheduler = scheduler;
    }

    public ClubUserMediaData getClubUserMedia(long clubId) {
        SQLiteDatabase db = this.storage.dbHelper.getReadableDatabase();
        // Locale.US keeps the formatted id in ASCII digits whatever the device locale is. The
        // clubId is matched against the club_user_club_user_id column.
        String selection = String.format(Locale.US, " %s = %d ", "club_user_club_user_id", Long.valueOf(clubId));
        Cursor cur = null;
        ClubUserMediaData item = null;
        try {
            cur = BaseDao.query(db, "club_user", null, selection, null, null, "1");
            // Only the first matching row is read, and no match returns null.
            if (cur.moveToFirst()) {
                item = ClubUserMediaData.fromCursor(cur);
            }
            return item;
        } catch (Exception e) {
            // Any failure gives the same null as a missing row, so callers cannot tell the two
            // apart.
            return null;
        } finally {
            CommonUtils.closeQuietly(cur);
        }
    }

    /**
     * Returns true only when the id differs. For example, with current -1, passing 5 runs
     * clearAllTables and returns true, and passing 5 again returns false. The id is stored even if
     * clearAllTables was interrupted.
     */
    public boolean updateClubId(long clubId) {
        boolean hasChanged = false;
        if (this.currentClubId != clubId) {
            hasChanged = true;
            try {
                clearAllTables();
            } catch (InterruptedException e) {
            }
        }
        this.currentClubId = clubId;
        return hasChanged;
    }

    @Override // app.cache.listener.CacheListener
    public void onUpdate() {
        try {
            clearAllTables();
        } catch (InterruptedException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ClubMediaManager", "[clearCache]", e);
            }
            ((TDebugLogManager) WebHelper.listener).requestReportDebugLog("RESET", "interrupted while clearing club database.", e);
        }
    }

    /**
     * Returns the service's result code, where 0 means success. Only on 0 are the users converted
     * and upserted. An upsert failure is swallowed, so the caller still sees 0.
     */
    public final int refreshClubUsers(long clubId) {
        ArrayList<ClubUserMediaData> usersList = new ArrayList<>();
        ClubService.UsersResult results = ((ClubServiceImpl) this.clubService).getClubUsers(clubId);
        if (results.result.code == 0) {
            for (ClubUserData data : results.getUsers()) {
                usersList.add(ClubUserMediaData.fromUserData(data));
            }
            try {
                this.storage.upsertClubUsers(usersList);
            } catch (Exception e) {
            }
        }
        return results.result.code;
    }

    /**
     * Sums the three media-scope counts and the club user count inside one transaction on the
     * writable database, and returns that total.
     */
    public final int clearAllTables() throws InterruptedException {
        int totalCount;
        SQLiteDatabase db = this.storage.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            totalCount = this.storage.getMediaCount(db, MediaScope.AllMedia) + this.storage.getMediaCount(db, MediaScope.OnlyImage) + this.storage.getMediaCount(db, MediaScope.OlyMine) + this.storage.getClubUserCount(db);
            db.setTransactionSuccessful();
        } finally {
            AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
        }
        return totalCount;
    }

    /**
     * Stores one page of the scope's media, starting after lowerBound and holding up to limit
     * items, and returns the server code with the page size.
     */
    public Result fetchClubMedia(final long clubId, final MediaScope scope, final long lowerBound, final int limit) throws ExecutionException, InterruptedException {
        ClubService.MediaResult response = ((ClubServiceImpl) this.clubService).getClubContents(clubId, scope, lowerBound, limit);
        int result = response.result.code;
        if (result == 0) {
            try {
                ClubMediaDao dao = this.storage;
                List<ClubMediaData> contents = response.getContents();
                SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
                db.beginTransaction();
                // All inserts share one transaction, so a failing insert leaves none of the page
                // committed. The exception is then swallowed, and the Result still reports success
                // and the full content count.
                try {
                    for (ClubMediaData data : contents) {
                        dao.insertClubMedia(db, scope, data);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
                }
            } catch (Exception e) {
            }
            return new Result(response.result.code, response.getContents().size(), response.getClubId() > 0);
        }
        // A non-zero code returns a Result with count 0 and hasMore false.
        return new Result(result);
    }

    /**
     * Asks the service for the status of the given originals. On success it marks those whose
     * status is 0 as club-shared, then broadcasts the change and requests a server scan.
     */
    public ClubService.ContentPairsResult uploadMedia(long clubId, List<Long> originals) {
        ClubService.ContentPairsResult response = ((ClubServiceImpl) this.clubService).getFileStatus(clubId, originals);
        if (response.result.code == 0) {
            ArrayList madeSharedOriginals = new ArrayList<>();
            for (androidx.core.util.Pair item : response.getResults()) {
                // Only entries whose second is 0 are collected.
                if (((Integer) item.second).intValue() == 0) {
                    madeSharedOriginals.add(item.first);
                }
            }
            // The same list is applied under three separate store values, so a failure between the
            // calls can leave them out of step.
            this.mediaStore.updateClubSharedFiles(1, madeSharedOriginals, true);
            this.mediaStore.updateClubSharedFiles(7, madeSharedOriginals, true);
            this.mediaStore.updateClubSharedFiles(5, madeSharedOriginals, true);
            sendClubChangedBroadcast();
            ServerScanScheduler scheduler = (ServerScanScheduler) this.scanScheduler;
            scheduler.requestScan("club/UploadClubContent");
        }
        return response;
    }

    public OperationResult deleteClub(long clubId) {
        OperationResult response = ((ClubServiceImpl) this.clubService).getClubInfo(clubId);
        if (response.result.code == 0) {
            sendClubChangedBroadcast();
        }
        return response;
    }

    /**
     * Deletes on the server first. Only on code 0 is each id removed from the image, only-mine and
     * main club media tables, in that order.
     */
    public OperationResult deleteClubContent(long clubId, List<Long> originals) {
        OperationResult response = ((ClubServiceImpl) this.clubService).deleteClubContents(clubId, originals);
        if (response.result.code == 0) {
            // The broadcast goes out before the local rows are deleted, so a receiver that queries
            // right away may still see them.
            sendClubChangedBroadcast();
            for (Long id : originals) {
                long contentId = id.longValue();
                try {
                    ClubMediaDao dao = this.storage;
                    SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    // Each id gets its own transaction, so one failed id rolls back only its own
                    // three deletes and the loop goes on.
                    try {
                        dao.deleteByContentId(db, "club_media_image", contentId);
                        dao.deleteByContentId(db, "club_media_only_mine", contentId);
                        dao.deleteByContentId(db, "club_media", contentId);
                        db.setTransactionSuccessful();
                    } finally {
                        AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
                    }
                } catch (Exception e) {
                }
            }
            ServerScanScheduler scheduler = (ServerScanScheduler) this.scanScheduler;
            scheduler.requestScan("club/DeleteClubContent");
        }
        return response;
    }

    /**
     * Returns the task that loads the club in the background. The callback is told only when
     * doInBackground produced a Result.
     */
    public CancelableTask loadClubInBackground(final long clubId, final MediaScope scope, final Callback callback) {
        CancelableTask<Void, Void, Result> task = new CancelableTask<Void, Void, Result>() {
            @Override // app.util3.CancelableTask
            public Result doInBackground(Void... params) {
                Result result = null;
                try {
                    ClubMediaDao dao = ClubMediaManager.this.storage;
                    SQLiteDatabase db = dao.dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    try {
                        dao.getClubUserCount(db);
                        db.setTransactionSuccessful();
                    } finally {
                        AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
                    }
                    ClubMediaDao scopeDao = ClubMediaManager.this.storage;
                    scopeDao.getMediaCount(scopeDao.dbHelper.getWritableDatabase(), scope);
                    // Cancellation is checked before and after the network refresh of users. A
                    // cancelled task returns null, so no callback fires.
                    if (!this.isCancelled()) {
                        int usersResultCode = ClubMediaManager.this.refreshClubUsers(clubId);
                        if (!this.isCancelled()) {
                            if (usersResultCode != 0) {
                                result = new Result(usersResultCode);
                            } else {
                                // A successful user refresh is followed by the first media page:
                                // lowerBound 0 and at most 100 items.
                                result = ClubMediaManager.this.fetchClubMedia(clubId, scope, 0, 100);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                return result;
            }

            @Override // app.util3.CancelableTask
            public void onPostExecute(Result result) {
                super.onPostExecute(result);
                if (result != null) {
                    // Code 0 goes to onResult with the page count and hasMore flag. Any other code
                    // goes to onError.
                    if (result.code == 0) {
                        callback.onResult(result.getCount(), result.isMore());
                    } else {
                        callback.onError(result.code);
                    }
                }
            }
        };
        task.stopAndReturn();
        return task;
    }

    /**
     * A null media is ignored. Update errors are swallowed, so a failed save is silent.
     */
    public void saveClubUser(ClubUserMediaData media) {
        if (media != null) {
            try {
                this.storage.updateClubUser(media.id, media);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a page of media from the cursor. A null cursor or an error gives an empty list, or
     * the rows read before the failure.
     */
    public ArrayList<MediaData> getMediaList(MediaScope scope, int offset, int size) {
        ArrayList<MediaData> page = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = this.storage.getPage(scope, offset, size);
            if (cur != null && cur.moveToFirst()) {
                do {
                    page.add(ClubMediaData.fromCursor(cur));
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            CommonUtils.closeQuietly(cur);
        }
        return page;
    }

    public ArrayList<ClubMediaData> getMediaByFilter(MediaScope scope, MediaCategory... types) {
        return this.storage.getMediaByFileTypes(scope, types);
    }

    /**
     * setPackage limits delivery of the broadcast to receivers in that one package.
     */
    public static void sendClubChangedBroadcast() {
        Intent intent = new Intent("com.skt.prod.cloud.ACTION_CLUB_CHANGED");
        intent.setPackage("com.skt.prod.cloud");
        CloudApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Outcome of a fetch: code 0 means success, with count items and a more-available flag. The
     * single-argument constructor is used for failures and fixes count at 0 and hasMore at false.
     */
    public static class Result {
        public final int code;
        public final int count;
        public final boolean hasMore;

        public Result(int code, int count, boolean hasMore) {
            this.code = code;
            this.count = count;
            this.hasMore = hasMore;
        }

        public Result(int code) {
            this.code = code;
            this.count = 0;
            this.hasMore = false;
        }

        public int getCount() {
            return this.count;
        }

        public boolean isMore() {
            return this.hasMore;
        }
    }

    /** Accepts a club invitation; on success the joined club changed, so listeners hear of it. */
    public OperationResult acceptTicket(long ticketId) {
        OperationResult response = ((ClubServiceImpl) this.clubService).getClubSettings(ticketId);
        if (response.result.code == 0) {
            sendClubChangedBroadcast();
        }
        return response;
    }
}
