/*
 * Holds one process-wide list of component singletons that implement CacheListener. When
 * clearCache is called, it tells each of them to drop its cached state by calling onUpdate in the
 * order they were registered. The list is built once in the private constructor. That constructor
 * runs on first access to InstanceHolder.INSTANCE and so also obtains every listed singleton at
 * that moment.
 */
package app.auth;

import android.util.Log;

import app.autodelete.PhoneAutoDeleteManager;
import app.backup.module.PhoneDataManager;
import app.cache.di.CloudNotificationManager;
import app.cache.listener.CacheListener;
import app.club.ClubMediaManager;
import e.a.a.a.b.l.disk.DiskCacheManager;
import app.image.loader.cache.ImageCacheManager;
import app.label.cache.CloudLabelImageManager;
import app.page.PageStore;
import app.scan.manager.DocumentMediaScanManager;
import app.scan.manager.MediaScanManager;
import app.scan.manager.ServerMediaScanManager;
import app.story.download.CloudTransferManager;
import app.story.download.FileDownloader;
import app.story.download.RangeCache;
import app.story.download.StoryDownloader;
import app.upload.AutoUploadManager;
import app.util.MediaTransferUtil;
import app.util2.Logger;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.PlaylistManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;

import java.util.ArrayList;

public class ClearCacheManager {

    /**
     * Order here is the order of onUpdate calls. The list is public and mutable, so entries added
     * later are also cleared.
     */
    public ArrayList<CacheListener> cacheClearables = new ArrayList<CacheListener>();

    private ClearCacheManager() {
        cacheClearables.add(DiskCacheManager.InstanceHolder.INSTANCE);
        cacheClearables.add(CloudNotificationManager.getInstance());
        cacheClearables.add(PhoneDataManager.getInstance());
        cacheClearables.add(FileDownloader.getInstance());
        cacheClearables.add(StoryDownloader.getInstance());
        cacheClearables.add(CloudHiddenFolderManager.getInstance());
        cacheClearables.add(PlaylistManager.InstanceHolder.instance);
        cacheClearables.add(AutoUploadManager.AutoUploadHolder.instance);
        cacheClearables.add(ClubMediaManager.INSTANCE);
        cacheClearables.add(MediaScanManager.SharedInstanceHolder.instance);
        cacheClearables.add(ServerMediaScanManager.SharedInstanceHolder.instance);
        cacheClearables.add(CloudTransferManager.getInstance());
        cacheClearables.add(ImageCacheManager.getInstance());
        cacheClearables.add(DocumentMediaScanManager.SharedInstanceHolder.instance);
        cacheClearables.add(RangeCache.SingletonHolder.INSTANCE);
        cacheClearables.add(PhoneAutoDeleteManager.getInstance());
        cacheClearables.add(PageStore.getInstance());
        cacheClearables.add(MediaTransferUtil.getInstance());
        cacheClearables.add(CloudLabelImageManager.getInstance());
    }

    /**
     * inner class for safe singleton initialization
     */
    public static class InstanceHolder {
        /**
         * The JVM initializes this nested class only on first use and at most once, even across
         * threads, so the constructor runs once without locking.
         */
        public static final ClearCacheManager INSTANCE = new ClearCacheManager();
    }

    /**
     * Clears the cache of every registered component.
     */
    public void clearCache() {
        // With nothing registered there is nothing to clear, so even the start log line is
        // skipped.
        if (cacheClearables == null || cacheClearables.size() <= 0) {
            return;
        }

        if (Logger.isLoggable(Log.INFO)) Logger.info("CloudClearCacheManager", "[clearCache]");
        // Null entries are skipped. There is no try/catch, so an exception from one onUpdate stops
        // the loop and later listeners are not cleared.
        for (CacheListener cacheClearable : cacheClearables) {
            if (null != cacheClearable) {
                if (Logger.isLoggable(Log.INFO)) Logger.info("CloudClearCacheManager", "[clearCache] clearCache++ " + cacheClearable);
                cacheClearable.onUpdate();
                if (Logger.isLoggable(Log.INFO)) Logger.info("CloudClearCacheManager", "[clearCache] clearCache-- ");
            }
        }
    }

}
