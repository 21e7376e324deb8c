/*
 * Manages phone backup and restore state. It owns the SyncScheduler that runs modules one at a
 * time, answers item-count and permission queries through the backup API, queues app reinstalls on
 * a RestoreThread and caches decoded app icons. The constructor creates the backup directory and
 * registers an UpdateNotifier observer that purges stale cache files on a new thread. onUpdate is
 * posted to the application handler; it calls execute on the scheduler's current module and then
 * empties the icon cache. The backup file paths are static and shared with RestoreTask and
 * SyncScheduler, which clear or read the same directory.
 */
package app.backup.module;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.cysanix.clink.api.ClinkAPIConst;
import com.cysanix.clink.api.info.RestoreAppInfo;
import com.cysanix.clink.api.tstoreapi.AppInfoForTstoreDownload;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.service.PhoneDataAutoUploadService;

import app.cloud.dao.PhoneDataDAO;
import app.cloud.phone.PhoneApi;
import app.contact.model.ContactIndex;
import app.content.model.AppInfo;
import app.content.model.UploadQueueItem;
import app.base.AppContext;
import app.di.activities.AppComponent;
import app.events.UpdateNotifier;
import app.permission2.PermissionManager;
import app.util.Utilities;
import e.a.a.a.c.bitmap.BitmapUtils;
import app.util2.FileUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import app.di.activities.MarketBannerSource;
import app.common.CollectionUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * 단말 백업/복원 매니저
 */
public final class PhoneDataManager implements ModuleEvents {
    /**
     * Backup API used for counts and permission checks; RestoreThread casts it to ClinkBackupApi,
     * so any other implementation fails there with ClassCastException.
     */
    public ModuleObserver clinkApi;
    public PhoneDataDAO dataSource;
    /**
     * Built in the constructor from the same API, data source, restore API and settings; onUpdate
     * and the syncing checks read its current module.
     */
    public SyncScheduler syncScheduler;

    public ContactIndex listener;
    /**
     * Icon cache keyed by app name. The map holds its keys weakly and its values through
     * WeakReference, so cached bitmaps can be collected, and an entry that is present may still
     * yield no bitmap.
     */
    public WeakHashMap<String, WeakReference<Bitmap>> iconCache =
            new WeakHashMap<String, WeakReference<Bitmap>>();

    public RestoreThread restoreThread;
    /**
     * Receives the T store and plain package items that RestoreThread queues for reinstall.
     */
    public AppCacheManager taskQueue;

    /**
     * 업로드 서비스
     */
    public PhoneDataAutoUploadService uploadService = null;

    /**
     * 업로드 대기 목록에 없는 캐시 파일을 삭제함.
     */
    public final void deleteUnusedCacheFiles(PhoneDataDAO dao) {
        // Collects the hashes of items still waiting for upload; a cache file survives only if its
        // name equals one of them.
        Set<String> fileNames = new HashSet<String>();
        for (UploadQueueItem item : dao.getPhoneDataByUploadState()) {
            fileNames.add(item.hash);
        }

        // 파일명의 패턴은 32자의 '16진수 문자열'임
        final Pattern pattern = Pattern.compile("[0-9a-fA-F]{32}");
        // Only names of exactly 32 hex digits are considered, and any other cache file is left
        // alone; matches() needs the whole name to fit, so a 32-digit name with an extension is
        // skipped too.
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return pattern.matcher(filename).matches();
            }
        };

        // listFiles returns null when the cache directory cannot be listed, hence the null check.
        // Example: a 32-hex file whose hash is no longer in the upload queue is deleted, while one
        // still queued is kept.
        File[] files = CloudApplication.getInstance().getCacheDir().listFiles(filter);
        if (files != null && files.length > 0) {
            for (File image : files) {
                String imageName = image.getName();
                if (!fileNames.contains(imageName)) {
                    FileUtils.deleteFile(image.getAbsolutePath());
                }
            }
        }
    }

    /**
     * java.util.Observable only delivers notifications after setChanged, so the override sets the
     * flag first; each notifyObservers() call then reaches every registered observer.
     */
    public Observable observable = new Observable() {

        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }
    };

    @Override
    public void onUpdate() {
        // Posted to the application handler, so the work runs later on that handler's thread and
        // not on the caller's.
        CloudApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // With no current module, execute is skipped, but the icon cache is cleared in
                // either case.
                BaseModule currentModule = syncScheduler.currentModule;
                if (currentModule != null) {
                    currentModule.execute();
                }
                iconCache.clear();
            }
        });
    }

    /**
     * 백업 디렉토리명.
     */
    public static final String backupDir = AppContext.context.getFilesDir() + "/clink_backup";

    /**
     * These paths all sit inside backupDir, which is computed at class initialization from
     * AppContext.context; that field must be set before this class is first used, or
     * initialization fails.
     */
    public static final String clinkTempFile = backupDir + File.separator + "clink.tmp";
    /**
     * Download target for RestoreTask; because it sits in backupDir, clearing that directory also
     * removes it.
     */
    public static final String restoreTempFile = backupDir + File.separator + "clink_restore.tmp";
    public static final String mmsDir = backupDir + File.separator + "mms";

    /**
     * Files that RestoreTask hands to startRestore for an SMS item (type 1) after unzipping the
     * download into backupDir.
     */
    public static final String smsBackupFile = backupDir + File.separator + "sms.clk";
    public static final String mmsBackupFile = backupDir + File.separator + "mms.clk";

    /**
     * Does nothing when no upload service has been attached.
     */
    public final void stopUploadService() {
        if (uploadService != null) {
            uploadService.cancelUpload();
        }
    }

    /**
     * Returns the manager held by the application component instead of building one; the
     * preferences object must be an AppComponent or the cast throws.
     */
    @Deprecated
    public static ModuleEvents getInstance() {
        AppComponent component = (AppComponent) CloudApplication.getInstance().getPreferences();
        return component.getAnalytics();
    }

    /**
     * Calls FileUtils.ensureDirectory on backupDir before it wires the scheduler and the task
     * queue; the scheduler gets the same API and data source as this manager.
     */
    public PhoneDataManager(ModuleObserver clinkApi, PhoneDataDAO dataSource, PhoneApi restoreApi, MarketBannerSource settings) {
        FileUtils.ensureDirectory(backupDir);
        this.clinkApi = clinkApi;
        this.dataSource = dataSource;
        this.syncScheduler = new SyncScheduler(this.clinkApi, dataSource, restoreApi, settings);
        taskQueue = new AppCacheManager();
        // Each UpdateNotifier notification starts a new thread to purge stale cache files, which
        // keeps the directory scan and the deletes off the notifying thread; overlapping
        // notifications can run purges at the same time.
        UpdateNotifier.instance.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deleteUnusedCacheFiles(PhoneDataManager.this.dataSource);
                    }
                }).start();
            }
        });
    }

    public void setListener(ContactIndex listener) {
        this.listener = listener;
    }


    /**
     * False when no upload service is attached.
     */
    public boolean isUploadRunning() {
        return uploadService != null && uploadService.isBackupRunning();
    }

    /**
     * Asks the scheduler whether a module of type 2 is current and running; isSmsSyncing does the
     * same with type 1.
     */
    public boolean isMmsSyncing() {
        return syncScheduler.isModuleRunning(2);
    }

    public boolean isSmsSyncing() {
        return syncScheduler.isModuleRunning(1);
    }

    /**
     * Builds a map from category key to item count with one backup API query per data kind. Key 1
     * holds the SMS count plus the MMS count, so 5 SMS and 3 MMS give 8. The interrupt flag is
     * checked after each query and null is returned on interruption, so callers must treat null as
     * cancelled; isInterrupted leaves the flag set.
     */
    public SparseIntArray getSyncCounts() throws InterruptedException {
        SparseIntArray syncCounts = new SparseIntArray();
        syncCounts.put(0,
                CollectionUtil.getItemCount(clinkApi, ClinkAPIConst.API_ID.CONTACTS));

        if (Thread.currentThread().isInterrupted()) return null;

        int smsCount = CollectionUtil.getItemCount(clinkApi, ClinkAPIConst.API_ID.SMS);
        syncCounts.put(1,
                CollectionUtil.getItemCount(clinkApi, ClinkAPIConst.API_ID.MMS) + smsCount);

        if (Thread.currentThread().isInterrupted()) return null;

        syncCounts.put(2,
                CollectionUtil.getItemCount(clinkApi, ClinkAPIConst.API_ID.CALLLOG));

        if (Thread.currentThread().isInterrupted()) return null;

        syncCounts.put(10,
                CollectionUtil.getItemCount(clinkApi, ClinkAPIConst.API_ID.CALENDAR));

        if (Thread.currentThread().isInterrupted()) return null;

        syncCounts.put(13,
                CollectionUtil.getItemCount(clinkApi, ClinkAPIConst.API_ID.APPLICATION));

        if (Thread.currentThread().isInterrupted()) return null;

        syncCounts.put(20,
                CollectionUtil.getItemCount(clinkApi, ClinkAPIConst.API_ID.ALARM));

        if (Thread.currentThread().isInterrupted()) return null;

        syncCounts.put(21,
                CollectionUtil.getItemCount(clinkApi, ClinkAPIConst.API_ID.RINGTONE));

        if (Thread.currentThread().isInterrupted()) return null;

        syncCounts.put(22,
                CollectionUtil.getItemCount(clinkApi, ClinkAPIConst.API_ID.WALLPAPER));

        if (Thread.currentThread().isInterrupted()) return null;

        syncCounts.put(23,
                CollectionUtil.getItemCount(clinkApi, ClinkAPIConst.API_ID.SYSTEM_SETTING));

        if (Thread.currentThread().isInterrupted()) return null;

        return syncCounts;
    }

    /**
     * Checks runtime permission groups directly instead of through the backup API. Only keys 10,
     * 0, 2, 1 and 21 are set, and SparseBooleanArray.get returns false for any other key by
     * default.
     */
    public SparseBooleanArray getCategoryPermissions() {
        SparseBooleanArray permissions = new SparseBooleanArray();
        permissions.put(10, PermissionManager.isGranted(new PermissionManager.Permission[]{PermissionManager.Permission.CALENDAR}));
        permissions.put(0, PermissionManager.isGranted(new PermissionManager.Permission[]{PermissionManager.Permission.CONTACTS}));
        permissions.put(2, PermissionManager.isGranted(new PermissionManager.Permission[]{PermissionManager.Permission.PHONE}));
        permissions.put(1, PermissionManager.isGranted(new PermissionManager.Permission[]{PermissionManager.Permission.SMS}));
        permissions.put(21, PermissionManager.isGranted(new PermissionManager.Permission[]{PermissionManager.Permission.STORAGE}));
        return permissions;
    }

    /**
     * Uses the same category keys as getSyncCounts, asks the backup API for each kind, and returns
     * null as soon as the thread is interrupted.
     */
    public SparseBooleanArray getPermissionStates() {
        SparseBooleanArray permissions = new SparseBooleanArray();
        permissions.put(
                0,
                CollectionUtil.hasPermission(clinkApi, ClinkAPIConst.API_ID.CONTACTS));

        if (Thread.currentThread().isInterrupted()) return null;

        // SMS 항목은 SMS와 MMS 권한이 모두 있어야 함
        permissions.put(
                1,
                CollectionUtil.hasPermission(clinkApi, ClinkAPIConst.API_ID.SMS)
                        && CollectionUtil.hasPermission(clinkApi, ClinkAPIConst.API_ID.MMS));

        if (Thread.currentThread().isInterrupted()) return null;

        permissions.put(
                2,
                CollectionUtil.hasPermission(clinkApi, ClinkAPIConst.API_ID.CALLLOG));

        if (Thread.currentThread().isInterrupted()) return null;

        permissions.put(
                10,
                CollectionUtil.hasPermission(clinkApi, ClinkAPIConst.API_ID.CALENDAR));

        if (Thread.currentThread().isInterrupted()) return null;

        permissions.put(
                13,
                CollectionUtil.hasPermission(clinkApi, ClinkAPIConst.API_ID.APPLICATION));

        if (Thread.currentThread().isInterrupted()) return null;

        permissions.put(
                20,
                CollectionUtil.hasPermission(clinkApi, ClinkAPIConst.API_ID.ALARM));

        if (Thread.currentThread().isInterrupted()) return null;

        permissions.put(
                21,
                CollectionUtil.hasPermission(clinkApi, ClinkAPIConst.API_ID.RINGTONE));

        if (Thread.currentThread().isInterrupted()) return null;

        permissions.put(
                22,
                CollectionUtil.hasPermission(clinkApi, ClinkAPIConst.API_ID.WALLPAPER));

        if (Thread.currentThread().isInterrupted()) return null;

        permissions.put(
                23,
                CollectionUtil.hasPermission(clinkApi, ClinkAPIConst.API_ID.SYSTEM_SETTING));

        if (Thread.currentThread().isInterrupted()) return null;

        return permissions;
    }

    /**
     * 요청받은 앱들을 T store 앱과 그 외 앱으로 나누어 작업 큐에 등록함
     */
    public final class RestoreThread extends Thread {
        public ArrayList<String> packageNames;
        public final HashMap<String, RestoreAppInfo> restoreInfoMap;

        public RestoreThread(ArrayList<String> packages, HashMap<String, RestoreAppInfo> restoreInfoMap) {
            this.packageNames = packages;
            this.restoreInfoMap = restoreInfoMap;
        }

        @Override
        public void run() {
            // Thread.run only runs a Runnable given to a Thread constructor; none is given here,
            // so this call does nothing.
            super.run();
            ArrayList<AppInfoForTstoreDownload> tstores = new ArrayList<AppInfoForTstoreDownload>();
            ArrayList<String> etcs = new ArrayList<String>();
            for (final String packageName : packageNames) {
                // Each package needs a T store lookup with the device model and OS release; a null
                // answer drops the package from both lists, so it is never queued.
                AppInfoForTstoreDownload tstore = ((ClinkBackupApi) clinkApi).getTstoreAppInfo(packageName, Build.MODEL, Build.VERSION.RELEASE);
                if (tstore == null) continue;

                // A non-empty product id marks a T store app; otherwise the package goes to the
                // plain list. Example: packages A (prodId present), B (empty prodId) and C (lookup
                // null) give tstores=[A] and etcs=[B].
                if (!ValidatorUtil.isEmpty(tstore.getProdId())) {
                    tstores.add(tstore);
                }
                else {
                    etcs.add(packageName);
                }
            }

            // All T store items are queued before any plain package item. A package is queued only
            // if the caller's restoreInfoMap has an entry for it; for T store items that entry is
            // otherwise unused.
            if (!CollectionUtil.isEmpty(tstores)) {
                for (AppInfoForTstoreDownload info : tstores) {
                    RestoreAppInfo restoreInfo = restoreInfoMap.get(info.getPkgName());
                    if (restoreInfo == null) continue;

                    taskQueue.putItem(new AppCacheManager.TStoreItem(info.getPkgName(), info.getProdId()));
                }
            }

            if (!CollectionUtil.isEmpty(etcs)) {
                for (final String packageName : etcs) {
                    RestoreAppInfo info = restoreInfoMap.get(packageName);
                    if (info == null) continue;

                    // Plain items are queued under the package name taken from the RestoreAppInfo,
                    // not the loop's string.
                    taskQueue.putItem(new AppCacheManager.PackageItem(info.getPackageName()));
                }
            }
        }
    }

    /**
     * Single-kind form of getPermissionStates; apiId is a ClinkAPIConst.API_ID value, not a
     * category key.
     */
    public boolean isPermissionGranted(
            final int apiId) {
        return CollectionUtil.hasPermission(clinkApi, apiId);
    }


    /**
     * Returns the cached bitmap for info.appName while it is still reachable; otherwise it decodes
     * info.iconBytes and caches the result. Apps with the same name share one cache entry. Null or
     * empty bytes and any decode failure give null and cache nothing, so the next call tries
     * again.
     */
    public Bitmap getAppIcon(AppInfo info) {
        Bitmap icon = Utilities.getReferent(iconCache.get(info.appName));
        if (icon == null) {
            byte[] iconBytes = info.iconBytes;
            if (iconBytes != null && iconBytes.length != 0) {
                try {
                    // Catching Throwable also covers OutOfMemoryError from large images, which
                    // becomes a logged null result.
                    icon = BitmapUtils.decodeByteArray(iconBytes, 0,
                            iconBytes.length, null);
                } catch (Throwable e) {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.warn(
                                "PhoneDataManager",
                                "[getAppIconBitmap] decodeByteArray failed! (appName: "
                                        + info.appName + ", size: "
                                        + info.iconBytes.length + ")", e);
                    }
                }
                if (icon != null) {
                    iconCache.put(info.appName, new WeakReference<Bitmap>(icon));
                }
            }
        }

        return icon;
    }

}
