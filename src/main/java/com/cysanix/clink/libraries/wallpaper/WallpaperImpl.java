/*
 * Backs up and restores one device wallpaper, the home screen or the lock screen depending on the
 * constructor flag. Backup turns the current wallpaper into a bitmap, writes it as a PNG to a
 * timestamped temp file in app storage, and reports progress through a ProgressNotifier.
 * writeStreamItems then copies that temp file to its destination and deletes it. Restore takes a
 * file path and strips a HeaderIO header if one is found by copying the remaining bytes into
 * Wallpaper.png, then decodes the image scaled to the screen and hands it to WallpaperManager. On
 * the failure paths of backup and restore, an error code is reported and the notifier then
 * completes with null.
 */
package com.cysanix.clink.libraries.wallpaper;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.Display;
import android.view.WindowManager;

import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.HeaderIO;
import com.cysanix.clink.libraries.HeaderInfo;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.ImageUtil;
import com.cysanix.clink.libraries.utils.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WallpaperImpl extends BaseImpl implements IWallpaper {

    /**
     * Also selects the LOCKSCREEN or WALLPAPER component ID for progress reports, and lock-screen
     * work requires API level N or later.
     */
    public boolean lockScreen; // if true, lock screen wallpaper, otherwise home screen wallpaper

    public WallpaperImpl(Context context, ComponentOptions options, boolean isLockScreen) {
        super(context, options);
        lockScreen = isLockScreen;
    }

    @Override
    public void canceled() {
        // do nothing
    }

    /**
     * Returns 0 when backup can run. A lock-screen instance below API N gets 3000, and so does a
     * device where isSupportedDevice fails. Any nonzero manufacturer or device code takes
     * precedence over that check.
     */
    @Override
    public Integer getBackupSupportCode() {
        // Wallpaper cannot be backed up if wallpaper manager is not supported
        if (lockScreen && Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return 3000;

        int errCode = getSupportCodeForManufacturerAndDevice();
        if (errCode != 0) {
            return errCode;
        } else if (!isSupportedDevice()) {
            errCode = 3000;
        }

        return errCode ;
    }

    /**
     * Applies exactly the same checks as getBackupSupportCode, so backup and restore support
     * always agree.
     */
    @Override
    public Integer getRestoreSupportCode() {
        // Wallpaper cannot be restored if wallpaper manager is not supported
        if (lockScreen && Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return 3000;

        int errCode = getSupportCodeForManufacturerAndDevice();
        if (errCode != 0) {
            return errCode;
        } else if (!isSupportedDevice()) {
            errCode = 3000;
        }
        return errCode ;
    }

    /**
     * Supported means the home wallpaper drawable can be obtained, even for a lock-screen
     * instance. Any exception is logged and counts as unsupported.
     */
    @Override
    public boolean isSupportedDevice() {
        try {
            WallpaperManager manager = WallpaperManager.getInstance(context);
            Drawable wallpaperDrawable = manager.getDrawable();
            if (wallpaperDrawable != null) {
                return true;
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }

    @Override
    public int getBackupItemCount() {
        return 1;
    }

    @Override
    public long getBackupSize() {
        // Reports 0 rather than measuring the image, which is only produced during getBackupItems.
        return 0;
    }
    /**
     * Produces a single item, with progress marks at 10, 40, 70 and 100. The lock-screen branch
     * relies on getLockScreenWallpaper and its fallbacks, while the home branch converts the
     * manager's drawable.
     */
    @SuppressLint("WrongConstant")
    @Override
    public ComponentItems getBackupItems(IProgressListener listener) {
        Bitmap bitmap = null;
        ProgressNotifier notifier = null;
        WallpaperItems items = null;

        if(lockScreen){
            notifier = new ProgressNotifier(UDM.COMPONENT_ID.LOCKSCREEN, UDM.PROGRESS_TYPE.BACKUP, listener);
            bitmap = getLockScreenWallpaper();
            if(bitmap == null){
                MLog.e("WallPaper Not found WallpaperManager Drawable ");
                notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
                notifier.complete(null);
                return null;
            }
        }else {
            WallpaperManager manager = WallpaperManager.getInstance(context);
            notifier = new ProgressNotifier(UDM.COMPONENT_ID.WALLPAPER, UDM.PROGRESS_TYPE.BACKUP, listener);
            Drawable wallpaperDrawable = manager.getDrawable();
            if(wallpaperDrawable == null){
                MLog.e("WallPaper Not found WallpaperManager Drawable ");
                notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
                notifier.complete(null);
                return null;
            }

            bitmap = ImageUtil.drawableToBitmap(wallpaperDrawable);
        }
        notifier.progress(1,1, 10);
        // A null or recycled bitmap cannot be compressed, so it is reported as a system error
        // before any file is created.
        if (bitmap == null || bitmap.isRecycled()) {
            notifier.error(UDM.RESULT_CODE.ERROR_SYSTEM);
            notifier.complete(null);
            return null;
        }
        notifier.progress(1,1, 40);
        String cachedFile = createTempFilePath();
        // Clears anything already at the generated path so the PNG is written into a fresh file.
        FileUtil.removeFile(cachedFile);
        FileOutputStream fos = null;
        boolean compressed = false;
        try {
            fos = new FileOutputStream(cachedFile);
            // PNG is lossless, so the quality value of 100 is ignored and the full image is kept.
            compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            MLog.e(e);
        } finally {
            FileUtil.closeQuietly(fos);
        }
        notifier.progress(1,1, 70);
        File backup = new File(cachedFile);
        // Writing can fail without throwing, so success is judged by the compress result and whether the file exists.
        if (compressed && backup.exists() && backup.isFile()) {
            items = new WallpaperItems();
            items.filePath = cachedFile;
        } else {
            MLog.e("WallPaper Not found wallpaper cache file:" + cachedFile);
        }

        if (items == null) {
            notifier.error(UDM.RESULT_CODE.ERROR_SYSTEM);
            notifier.complete(null);
            return null;
        } else {
            notifier.progress(1, 1,100);
            notifier.complete(items);
        }
        return items;
    }

    /**
     * Used as the decode target on restore, so the restored bitmap is not decoded larger than the
     * default display.
     */
    public final Point getScreenSize() {
        Point size = new Point();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getSize(size);

        return size;
    }

    /**
     * Nothing is read here. It only wraps the path, and setRestoreItems checks that the file
     * exists.
     */
    @Override
    public ComponentItems readStreamItems(String backupPath) {
        WallpaperItems items = new WallpaperItems();
        items.filePath = backupPath;
        return items;
    }

    public final String createTempFilePath() {
        // Yields a path like filesDir/ClinkWallpaper_<millis>.tmp. On restore this path is used as
        // a folder name rather than a file.
        return context.getFilesDir().getAbsolutePath() + File.separator + "ClinkWallpaper_" + System.currentTimeMillis() + ".tmp";
    }

    @SuppressLint("WrongConstant")
    @Override
    public void setRestoreItems(ComponentItems items, IProgressListener listener) {

        ProgressNotifier notifier = null;
        if(lockScreen) {
            notifier = new ProgressNotifier(UDM.COMPONENT_ID.LOCKSCREEN, UDM.PROGRESS_TYPE.RESTORE, listener);
        }else {
            notifier = new ProgressNotifier(UDM.COMPONENT_ID.WALLPAPER, UDM.PROGRESS_TYPE.RESTORE, listener);
        }
        // instanceof also rejects a null items argument, which takes this error path.
        if (!(items instanceof WallpaperItems)) {
            MLog.e("WallPaper Item class type casting error");
            notifier.error(UDM.RESULT_CODE.ERROR_SYSTEM);
            notifier.complete(null);
            return;
        }

        WallpaperItems wallpaperItems = (WallpaperItems)items;
        notifier.progress(1, 1,10);
        if (FileUtil.checkFile(wallpaperItems.filePath) ==  false) {
            MLog.e("WallPaper Not foud restore app file:" + wallpaperItems.filePath);
            notifier.error(UDM.RESULT_CODE.ERROR_NO_FILE);
            notifier.complete(null);
            return;
        }
        String backupItemPath = null;

        // The chosen path is treated as a directory that will hold Wallpaper.png. Without a custom
        // path, a temp ".tmp" path becomes that directory, for example
        // filesDir/ClinkWallpaper_<millis>.tmp/Wallpaper.png.
        if(options != null && options.getCustomBackupItemPath() != null){
            backupItemPath = options.getCustomBackupItemPath();
        }else{
            backupItemPath = createTempFilePath();
        }

        FileUtil.removeFile(backupItemPath);
        FileInputStream ins = null;
        FileOutputStream fos = null;
        byte[] buffer = new byte[8192];
        int read = 0;
        try {
            // A null header means the file is the plain image. Restore then decodes it in place
            // and copies nothing.
            HeaderInfo headerInfo = HeaderIO.readHeader(wallpaperItems.filePath);
            if (headerInfo == null) {
                backupItemPath = wallpaperItems.filePath;
            } else {
                long skipped = 0;
                ins = new FileInputStream(wallpaperItems.filePath);
                // Moves the stream past the header so that only the image bytes reach
                // Wallpaper.png.
                skipped = ins.skip(headerInfo.getHeaderSize());
                if (skipped < 0) {
                    MLog.e("Wallpaer reading header skip failed");
                }
                File backupFolder = new File(backupItemPath);
                backupFolder.mkdirs();
                // Adds a separator only if the path lacks a trailing one. Both "/a/dir" and
                // "/a/dir/" therefore become "/a/dir/Wallpaper.png".
                if (backupItemPath.lastIndexOf(File.separator) != backupItemPath.length() - 1) {
                    backupItemPath += File.separator;
                }
                backupItemPath += "Wallpaper.png";
                fos = new FileOutputStream(backupItemPath);

                // Copies in 8192-byte chunks until read returns -1 at end of stream.
                while (true) {
                    read = ins.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fos.write(buffer, 0, read);
                }
                fos.flush();
                // After flushing buffered bytes, sync asks the OS to commit the file to storage
                // before it is reopened for decoding.
                fos.getFD().sync();
            }
        } catch (Exception e) {
            // Copy failures are only logged here. Whether restore proceeds is decided by the
            // checkFile call below.
            MLog.e(e);
        }finally {
            FileUtil.closeQuietly(ins);
            FileUtil.closeQuietly(fos);
        }

        boolean isSetWallpaper = true;
        WallpaperManager manager = WallpaperManager.getInstance(context);
        // backupItemPath now names either the original file (no header) or the extracted
        // Wallpaper.png.
        if (FileUtil.checkFile(backupItemPath) == true) {
            try {
                notifier.progress(1, 1,40);
                Point screenSize = getScreenSize();
                // Decoding at screen dimensions limits memory use. An OutOfMemoryError is still
                // caught below and treated as a failed restore.
                Bitmap bitmap = ImageUtil.decodeScaledBitmapFromFile(backupItemPath,
                        screenSize.x, screenSize.y);
                notifier.progress(1, 1,80);
                if (bitmap != null && !bitmap.isRecycled()) {
                    if(lockScreen){
                        // The lock-screen flag needs API N, so this branch stops with
                        // ERROR_NOT_SUPPORTED even if the support check was skipped.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            notifier.error(UDM.RESULT_CODE.ERROR_NOT_SUPPORTED);
                            notifier.complete(null);
                            return;
                        } else {
                            // A null crop hint uses the whole bitmap, true allows the system to
                            // back up the wallpaper, and FLAG_LOCK targets only the lock screen.
                            manager.setBitmap(
                                    bitmap,
                                    null,
                                    true,
                                    WallpaperManager.FLAG_LOCK);
                        }
                    }else{
                        manager.setBitmap(bitmap);
                    }
                    // Frees the bitmap's pixel memory once the manager has been given the image.
                    bitmap.recycle();
                } else {
                    isSetWallpaper = false;
                }
            } catch (IOException e) {
                MLog.e(e);
                isSetWallpaper = false;
            } catch (OutOfMemoryError e) {
                MLog.e(e);
                isSetWallpaper = false;
            }
        } else {
            MLog.e("WallPaper Not found restore file:" + backupItemPath);
            isSetWallpaper = false;
        }

        if (isSetWallpaper) {
            notifier.progress(1,1, 100);
            notifier.complete(items);
        } else {
            // Every failure after the copy step is reported as ERROR_NO_FILE, including a bitmap
            // that could not be decoded.
            notifier.error(UDM.RESULT_CODE.ERROR_NO_FILE);
            notifier.complete(null);
        }
    }

    @Override
    public UDM.RESULT_CODE writeStreamItems(String destDir, ComponentItems items) {
        // Expects the WallpaperItems built by getBackupItems, and destDir is used as the target
        // file path. The temp file is deleted only after a successful copy, and success is judged
        // by whether destDir exists afterwards.
        WallpaperItems imageItems = (WallpaperItems)items;

        try {
            FileUtil.copyFileNio(imageItems.filePath, destDir);
            FileUtil.removeFile(imageItems.filePath);
        } catch (IOException e) {
            MLog.e(e);
            MLog.e("WallPaper Write failed. Path:" + destDir);
            return UDM.RESULT_CODE.ERROR_SYSTEM;
        }

        if (FileUtil.checkFile(destDir) == true) {
            return UDM.RESULT_CODE.SUCCESS;
        } else {
            return UDM.RESULT_CODE.ERROR_NO_FILE;
        }

    }

    /**
     * On API N and later, reads the lock wallpaper file, or the system wallpaper file when there
     * is no lock one, and decodes it at full size before closing the descriptor. A null decode
     * result is returned as is. Below N, or when neither file exists, it falls back to the home
     * wallpaper drawable.
     */
    @SuppressLint("WrongConstant")
    public Bitmap getLockScreenWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ParcelFileDescriptor wallpaperFile = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_LOCK);
            if (wallpaperFile == null) {
                MLog.e("WallpaperManager.FLAG_LOCK is NULL, try get WallpaperManager.FLAG_SYSTEM");
                wallpaperFile = wallpaperManager.getWallpaperFile(WallpaperManager.FLAG_SYSTEM);
            }
            if (wallpaperFile != null) {
                Bitmap wallpaper = BitmapFactory.decodeFileDescriptor(wallpaperFile.getFileDescriptor());
                try {
                    wallpaperFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return wallpaper;
            }
        }
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        if(wallpaperDrawable == null){
            MLog.e("WallPaper Not found WallpaperManager Drawable ");
            return null;
        }

        return ImageUtil.drawableToBitmap(wallpaperDrawable);
    }
}
