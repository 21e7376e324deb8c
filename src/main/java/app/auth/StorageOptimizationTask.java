/*
 * Deletes stale temporary files on a background thread. schedule runs it at most once a day and
 * stores the start time as the completion time before the thread starts. It passes a cutoff of
 * seven days before now. run then walks three directories, the two download temp directories only
 * when external storage is mounted. It removes files last modified before the cutoff and any
 * subdirectories left empty.
 */
package app.auth;

import android.os.SystemClock;
import android.util.Log;

import app.cloud.dao.MediaDao;
import e.a.a.a.config.StoragePaths;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import com.skt.prod.cloud.business.CloudPreferenceManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class StorageOptimizationTask extends Thread {
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
    public static final long SEVEN_DAYS_MILLIS = TimeUnit.DAYS.toMillis(7);

    public long cutoffTime;
    public int deleteCount = 0;

    public StorageOptimizationTask(MediaDao mediaDao, long cutoffTime) {
        this.cutoffTime = cutoffTime;
    }

    public static void schedule(MediaDao mediaDao) {
        long lastCompleteTime = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getStorageOptimizationCompleteTime();
        long currentTime = System.currentTimeMillis();

        // Example: a stored time of 10:00 and a current time of 09:00 the next day give 23 hours,
        // under ONE_DAY_MILLIS, so nothing runs. At 10:00 or later it proceeds.
        if (currentTime - lastCompleteTime < ONE_DAY_MILLIS) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("StorageOptimizationTask", "Optimization postponed. lastCompleteTime: " + lastCompleteTime);
            }
            return;
        } else {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("StorageOptimizationTask", "Optimization starts.");
            }
        }

        ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setStorageOptimizationCompleteTime(currentTime);
        // With currentTime T, files whose lastModified is earlier than T minus seven days are
        // deleted, and newer files stay.
        new StorageOptimizationTask(mediaDao, currentTime - SEVEN_DAYS_MILLIS).start();
    }

    @Override
    public void run() {
        String targetPath = StoragePaths.tempDownloadDir;

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("StorageOptimizationTask", "Start to optimize temp download files.");
        }

        if (ValidatorUtil.isExternalStorageMounted()) {
            File targetDir = new File(targetPath);

            if (targetDir.exists() && targetDir.isDirectory()) {
                deleteOldFiles(targetDir, true);

                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("StorageOptimizationTask", "Finished optimizing temp download files.");
                }
            }
        }

        targetPath = StoragePaths.tempTransferDownloadDir;

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("StorageOptimizationTask", "Start to optimize transfer temp download files.");
        }

        if (ValidatorUtil.isExternalStorageMounted()) {
            File targetDir = new File(targetPath);

            if (targetDir.exists() && targetDir.isDirectory()) {
                deleteOldFiles(targetDir, true);

                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("StorageOptimizationTask", "Finished optimizing transfer temp download files.");
                }
            }
        }

        targetPath = StoragePaths.cacheTempDir;

        if (Logger.isLoggable(Log.INFO)) {
            Logger.info("StorageOptimizationTask", "Start to optimize internal cache files.");
        }

        // The internal cache directory is cleaned without the external-storage check the other two
        // get.
        File targetDir = new File(targetPath);

        if (targetDir.exists() && targetDir.isDirectory()) {
            deleteOldFiles(targetDir, true);

            if (Logger.isLoggable(Log.INFO)) {
                Logger.info("StorageOptimizationTask", "Finished optimizing internal cache files.");
            }
        }
    }

    /**
     * Recursive walk. isRoot is true only for the three top directories, so those are kept even
     * when empty, while nested directories are deleted once empty.
     */
    public final void deleteOldFiles(File targetDir, boolean isRoot) {
        File[] files = targetDir.listFiles();

        // listFiles returns null for a non-directory or on an I/O error. In that case, or when the
        // directory is empty, a nested directory is removed and the walk returns.
        if (null == files || files.length <= 0) {
            if (!isRoot) {
                targetDir.delete();
            }

            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                deleteOldFiles(file, false);
            } else {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("StorageOptimizationTask", "Checking " + file.getName());
                }

                if (file.lastModified() < cutoffTime) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.info("StorageOptimizationTask", "Attempt to delete file - " + file.getName());
                    }

                    file.delete();

                    // deleteCount is a field, so it keeps counting across directories and
                    // recursion. The eleventh deletion since the last reset sleeps 50 ms and
                    // resets it.
                    deleteCount++;

                    // Pause briefly after every batch of deletions
                    if (deleteCount > 10) {
                        deleteCount = 0;
                        SystemClock.sleep(50);
                    }
                }
            }
        }

        if (!isRoot) {
            // The directory is listed again because the loop above may have emptied it.
            File[] subFiles = targetDir.listFiles();

            if (null == subFiles || subFiles.length <= 0) {
                targetDir.delete();
            }
        }
    }

}
