/*
 * Builds a photo backup list from the MediaStore external images table. It reads the "_data" file
 * path of each row, keeps files that exist and are not on an external SD card, and stores each
 * path relative to the external storage root along with the file size. getBackupItems wraps the
 * scan and turns a SecurityException into an error result. Restore resolves each stored relative
 * path under StorageUtil.getPublicDirectory() and keeps only paths that stay inside that folder.
 * The results go into the static restoreItems list, which getRestoreItems returns. canceled() sets
 * a flag that both cursor loops check.
 */
package com.cysanix.clink.libraries.photoall;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.reflect.TypeToken;
import com.cysanix.clink.libraries.BaseImpl;
import com.cysanix.clink.libraries.ComponentItems;
import com.cysanix.clink.libraries.ComponentOptions;
import com.cysanix.clink.libraries.IProgressListener;
import com.cysanix.clink.libraries.ProgressNotifier;
import com.cysanix.clink.libraries.UDM;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.MLog;
import com.cysanix.clink.libraries.utils.StorageUtil;
import com.cysanix.clink.libraries.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoAllImpl extends BaseImpl implements IPhotoAll {

    /**
     * The query asks only for this column, so the column loops below meet "_data" once per row.
     */
    public final String[] dataColumns = { "_data" };

    /**
     * Set by canceled() and checked on every cursor step in both scanning methods.
     */
    public boolean cancelled = false;
    /**
     * Static, so one list is shared by all instances. setRestoreItems clears and refills it, and
     * getRestoreItems returns the list object itself.
     */
    public static List<String> restoreItems = new ArrayList<String>();
    /**
     * Filled from the cursor by whichever scan ran last.
     */
    public String[] columnNames;

    public PhotoAllImpl(Context context, ComponentOptions options) {
        super(context, options);
        listType = new TypeToken<List<PhotoAllItem>>() {
        }.getType();
    }

    /**
     * 백업 Item Count 조회
     */
    @Override
    public int getBackupItemCount() {
        // Counts the paths that pass the same existence and SD card filters as queryBackupItems,
        // not the raw row count, so the two methods agree.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dataColumns, null, null, null);

		int totalCount = cursor.getCount();
		// 백업 Items가 없습니다.
		if (totalCount == 0) {
			cursor.close();
			return 0;
		}

        columnNames = cursor.getColumnNames();
        int columnNamesLength = columnNames.length;
        int[] columnIndexes = new int[columnNamesLength];

        for (int idx = 0; idx < columnNamesLength; idx++) {
            columnIndexes[idx] = cursor.getColumnIndex(columnNames[idx]);
        }

        List<String> pathList = new ArrayList<String>();
        // If cancelled, the count covers only the rows read so far.
        while (cancelled == false && cursor.moveToNext()) {
            for (int idx = 0; idx < columnNamesLength; idx++) {
                String columnName = columnNames[idx];
                String columnValue = StringUtil.replaceNull(cursor.getString(columnIndexes[idx]));

                if ("_data".equals(columnName)) {
                    String path = columnValue;

                    // A missing file is skipped without a log here, unlike in queryBackupItems.
                    if (!FileUtil.checkFile(path)) {
                        continue;
                    }

                    // Paths that isOnExternalSdCard reports are left out of both the count and the
                    // backup.
                    if (isOnExternalSdCard(path)) {
                        MLog.w("PhotoAll " + "Not supported path:" + path);
                        continue;
                    }

                    pathList.add(path);
                }
            }
        }
        cursor.close();

        return pathList.size();
    }

    /**
     * 백업 대상 파일 리스트 생성
     */
    public final ComponentItems queryBackupItems(ProgressNotifier notifier) {
        // 파일갯수 생성.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dataColumns, null, null, null);
        // Runs its own second query through getBackupItemCount, so the total is the filtered count
        // and progress reaches it when no file changes between the two scans.
        long totalCount = getBackupItemCount();
        long processedCount = 0;

        // 백업 Items가 없습니다.
        if (totalCount == 0) {
            cursor.close();
            MLog.e("PhotoAll - total count is 0");
            notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
            notifier.complete(null);
            return null;
        }

        columnNames = cursor.getColumnNames();
        int columnNamesLength = columnNames.length;
        int[] columnIndexes = new int[columnNamesLength];

        for (int idx = 0; idx < columnNamesLength; idx++) {
            columnIndexes[idx] = cursor.getColumnIndex(columnNames[idx]);
        }

        List<String> pathList = new ArrayList<String>();
        // A cancel stops the walk at once, and the check after the loop then turns it into an
        // ERROR_NO_DATA result.
        while (cancelled == false && cursor.moveToNext()) {
            for (int idx = 0; idx < columnNamesLength; idx++) {
                String columnName = columnNames[idx];
                String columnValue = StringUtil.replaceNull(cursor.getString(columnIndexes[idx]));

                if ("_data".equals(columnName)) {
                    String path = columnValue;

                    if (!FileUtil.checkFile(path)) {
                        MLog.e("PhotoAll " + "File is not exist path:" + path);
                        continue;
                    }

                    if (isOnExternalSdCard(path)) {
                        MLog.w("PhotoAll " + "Not supported path:" + path);
                        continue;
                    }

                    // Progress is reported per accepted path, for example 3 of 5 after the third
                    // file that passes the filters.
                    processedCount++;
                    notifier.progress(processedCount, totalCount);
                    pathList.add(path);
                }
            }
        }
        cursor.close();

        // cancel이 요청되거나 백업대상파일이 없는경우 return
        if (cancelled == true || pathList.size() <= 0) {
            notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
            notifier.complete(null);
            return null;
        }

        // 백업 파일목록 조회
        if (pathList.size() > 0) {

            List<PhotoAllItem> itemList = new ArrayList<PhotoAllItem>();

            for (String path : pathList) {
                PhotoAllItem pictureItem = new PhotoAllItem();

                // Checks again that the file exists, since it may be deleted between the cursor
                // walk and this step.
                if (!FileUtil.checkFile(path)) {
                    MLog.e("PhotoAll" + "File is not exist path:" + path);
                    continue;
                }

                String fullPath = path;
                // Strips the storage root, so with a root of /storage/emulated/0 the path
                // /storage/emulated/0/DCIM/a.jpg is stored as /DCIM/a.jpg.
                pictureItem.path = fullPath.replaceFirst(Environment.getExternalStorageDirectory().getAbsolutePath(), ""); // 중복 prefix 제거.
                pictureItem.size = FileUtil.getFileSize(fullPath);

                itemList.add(pictureItem);
            }

            if (itemList.size() > 0) {
                PhotoAllItems photoItems = new PhotoAllItems();
                photoItems.setPhotoItems(itemList);
                notifier.complete(photoItems);
                return photoItems;
            }
        } else {
            MLog.e("PhotoAll FileEncoder encoding failed");
        }

        notifier.error(UDM.RESULT_CODE.ERROR_NO_DATA);
        notifier.complete(null);
        return null;
    }

    /**
     * 백업동작중 cancel request시
     */
    @Override
    public void canceled() {
        cancelled = true;
    }

    /**
     * 원복 대상목록 리턴
     */
    @Override
    public List<String> getRestoreItems() {
        return restoreItems;
    }

    /**
     * 백업대상 Items
     */
    @Override
    public ComponentItems getBackupItems(IProgressListener listener) {

        // The notifier is made here so the catch block can report through the same listener.
        ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.PHOTOALL, UDM.PROGRESS_TYPE.BACKUP, listener);
        try {
            return queryBackupItems(notifier);
        } catch (SecurityException e) {
            notifier.error(UDM.RESULT_CODE.ERROR_SECURITY_EXCEPTION);
            notifier.complete(null);
            return null;
        }
    }

    @Override
    public ComponentItems readStreamItems(String path) {

        List<PhotoAllItem> list = (List<PhotoAllItem>) jsonReader("PhotoAll", listType, path);

        if (list == null || list.isEmpty())
            return null;
        PhotoAllItems photoItems = new PhotoAllItems();
        photoItems.setPhotoItems(list);

        return photoItems;
    }

    /**
     * 원복동작진행
     */
    @Override
    public void setRestoreItems(ComponentItems components, IProgressListener listener) {
        ProgressNotifier notifier = new ProgressNotifier(UDM.COMPONENT_ID.PHOTOALL, UDM.PROGRESS_TYPE.RESTORE, listener);

        // 디바이스 내부 경로 조합.
        PhotoAllItems photoItems = (PhotoAllItems) components;

        List<PhotoAllItem> list = photoItems.getPhotoItems();
        // Earlier restore paths are dropped before the new ones are added.
        restoreItems.clear();
        File sdCard = StorageUtil.getPublicDirectory();
        for (PhotoAllItem item : list) {
            // Removes a leading slash so new File(sdCard, path) resolves relative to sdCard:
            // /DCIM/a.jpg becomes DCIM/a.jpg and then sdCard/DCIM/a.jpg.
            String path = item.path.startsWith("/") ? item.path.substring(1) : item.path;
            File f = new File(sdCard, path);
            // Items whose path resolves outside sdCard, for example through "..", are skipped and
            // logged.
            if (!isUnderDirectory(sdCard, f)) {
                MLog.w("PhotoAll " + "Not supported path:" + item.path);
                continue;
            }
            String dirFilePath = f.getAbsolutePath();
            restoreItems.add(dirFilePath);
        }
        // Progress uses the full list size even when some items were skipped.
        notifier.progress(list.size(), list.size());
        notifier.complete(photoItems);

    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved before the prefix test, and a
     * null base means the current working directory.
     */
    private static boolean isUnderDirectory(File base, File target) {
        try {
            String basePath = (base == null ? new File("") : base).getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The trailing separator keeps a sibling folder such as /sdcard2 from matching a base
            // of /sdcard, and it also rejects the base folder itself.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be made canonical counts as outside, so its item is skipped.
            return false;
        }
    }

    /**
     * Stream 생성
     */
    @Override
    public UDM.RESULT_CODE writeStreamItems(String backupFile, ComponentItems items) {
        // 1. json생성.
        List<PhotoAllItem> itemList = (items == null ? null : ((PhotoAllItems) items).getPhotoItems());
         // Null items reach jsonWriter as a null list.
         UDM.RESULT_CODE ret = jsonWriter("PhotoAll", itemList, listType, backupFile);

        return ret;
    }

    /**
     * 영상백업 사용용량
     */
    @Override
    public long getBackupSize() {
        // Always reports zero, whatever is found on disk.
        return 0;
    }

    @Override
    public boolean isSupportedDevice() {
        return true;
    }

}
