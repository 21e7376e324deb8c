/*
 * Wraps share-folder server calls made through ShareFolderApiImpl and keeps the local file
 * database, FileDataCache and an in-memory shared-folder-to-folder map in step with the results.
 * Mutating operations call the server first and touch local storage only when the result code is
 * 0, grouping writes in a transaction that always ends through endTransactionSafely. Exceptions
 * inside those transactions are logged and swallowed, so the server result is returned even when
 * the local update failed. refreshList fills the parent map on the application handler, and
 * getParentId reads it.
 */
package app.sharefolder;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.LongSparseArray;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;

import app.util2.Logger;
import app.util2.ValidatorUtil;
import app.cloud.files.api.TrashResults.ItemSplitFailure;
import app.cloud.files.api.TrashResults.ItemSplitResult;
import app.cloud.files.api.TrashResults.SingleFileFailure;
import app.share.api.ShareFolderApi;
import app.share.api.ShareResults.FileFlagResult;
import app.share.api.ShareResults.ShareOptionsResult;
import app.share.api.ShareFolderApiImpl;
import app.cloud.dao.FileDao;
import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.cloud.file.cache.FileDataCache;
import app.cloud.serverscan.ServerScanScheduler;
import app.cloud.serverscan.ServerScanTrigger;
import app.content.model.FileWithCount;
import app.content.model.SortField;
import app.content.model.SortOrder;
import app.common.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareFolderManager implements ShareFolder {

    /**
     * Maps shareFolderId to folderId; written only inside runnables posted by refreshList, read by
     * getParentId.
     */
    public final LongSparseArray<Long> fileParents = new LongSparseArray<>();
	public final ShareFolderApi shareFolderApi;
	public final FileDao fileDatabase;
    public final ServerScanTrigger statsTracker;

	public ShareFolderManager(ShareFolderApi shareFolderApi, FileDao fileDatabase, ServerScanTrigger statsTracker) {
		this.shareFolderApi = shareFolderApi;
        this.fileDatabase = fileDatabase;
        this.statsTracker = statsTracker;
	}

	/**
	 * Files the server moved, plus failures with count 51305 or 51205, have their shared entries
	 * removed from the local database; all other failures are left untouched.
	 */
	public ItemSplitResult moveFiles(List<FileData> files, boolean match) {
        ItemSplitResult result = ((ShareFolderApiImpl) shareFolderApi).moveFiles(files, match);
		if (result.result.code != 0) {
			return result;
		}
        ArrayList<FileData> fileDeleteList = new ArrayList<>();
        fileDeleteList.addAll(result.files);
        for (FileWithCount failure : result.failures) {
            if (failure.count == 51305
                || failure.count == 51205) {
                fileDeleteList.add(failure.file);
            }
        }
		SQLiteDatabase database = fileDatabase.getWritableDatabase2();
		try {
			database.beginTransaction();
			for (FileData file : fileDeleteList) {
				// Entries with subType 2 are deleted by folderId with type 2, all others by fileId
				// with type 1.
				if (file.subType == 2) {
					fileDatabase.deleteSharedFolderChildren(database, file.shareFolderId, 2, file.folderId);
				} else {
					fileDatabase.deleteSharedFolderChildren(database, file.shareFolderId, 1, file.fileId);
				}
				// Marks the former parent folder as changed under category 8 so it gets reloaded.
				fileDatabase.updateChildrenChanged(8, file.parentFolderId, true);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
            if (Logger.isLoggable(android.util.Log.ERROR)) Logger.error("CloudShareFolderManger", "[move]", e);
		} finally {
			AbsCloudBaseDatabaseHelper.endTransactionSafely(database);
		}
		return result;
	}

	/**
	 * With matchParent the folder's local rows and cache entry are wiped before fetching;
	 * filterExtension decides whether the fetched list is written to the database; without
	 * matchParent only the fetched files are dropped from the cache.
	 */
	public ShareOptionsResult getFileList(long userNo, long folderId, int pageType, int fileType, SortField sortField, SortOrder sortOrder, boolean matchParent, boolean filterExtension) {
		if (matchParent) {
			SQLiteDatabase database = fileDatabase.getWritableDatabase2();
			database.beginTransaction();
			try {
				fileDatabase.deleteByCategoryAndParent(database, 8, folderId);
				fileDatabase.updateChildrenChanged(database, 8, folderId, false);
				database.setTransactionSuccessful();
			} catch (Exception e) {
                if (Logger.isLoggable(Log.WARN)) Logger.warn("CloudShareFolderManger", "[getList]", e);
			} finally {
				AbsCloudBaseDatabaseHelper.endTransactionSafely(database);
			}
			// Runs after the transaction ends, even if it failed, so the cache is cleared either
			// way.
			FileDataCache.getInstance().remove(8, folderId);
		}
		ShareOptionsResult result = ((ShareFolderApiImpl) shareFolderApi).getFileList(userNo, folderId, pageType, fileType, sortField, sortOrder);
		if (result.result.code == 0) {
			List<FileData> files = result.files;
			if (filterExtension) {
				fileDatabase.insertFileList(files);
			}
			if (!matchParent) {
				FileDataCache.getInstance().removeFiles(8, folderId, files);
			}
		}
		return result;
	}

	/**
	 * With matchParent all shared folders are deleted locally before the server call, so they stay
	 * deleted even if the call fails.
	 */
	public FileFlagResult refreshList(long userNo, long folderId, boolean matchParent, boolean filterExtension) {
		if (matchParent) {
			fileDatabase.deleteAllSharedFolders();
		}
		FileFlagResult result = ((ShareFolderApiImpl) shareFolderApi).refreshList(userNo, folderId);
		if (result.result.code == 0 && filterExtension) {
			fileDatabase.insertFileList(result.getFiles());
		}
        // The map is built on the calling thread and only the handler runnable touches
        // fileParents.
        final LongSparseArray<Long> files = new LongSparseArray<>();
		// The file list is read whatever the result code, so a failed call adds no entries but
		// still clears the map when matchParent is set.
		List<FileData> dataList = result.getFiles();
		if (!ValidatorUtil.isEmptyList(dataList)) {
            for (FileData file : dataList) {
                files.put(file.shareFolderId, file.folderId);
            }
		}
		// The parent map is only touched on the main thread
		CloudApplication.getInstance().getHandler().post(() -> {
			if (matchParent) {
				fileParents.clear();
			}
			for (int i = 0; i < files.size(); i++) {
				// LongSparseArray.append overwrites an existing key, so a repeated shareFolderId
				// keeps the folderId of its last occurrence.
				fileParents.append(files.keyAt(i), files.valueAt(i));
			}
        });
        return result;
	}

	public SingleFileFailure createFolder(long userNo, long folderId, String name) {
		// Always passes filterExtension as false.
		return createFolderInternal(userNo, folderId, name, false);
	}

	public final SingleFileFailure createFolderInternal(long userNo, long folderId, String name, boolean filterExtension) {
		SingleFileFailure result = ((ShareFolderApiImpl) shareFolderApi).createFolderInternal(userNo, folderId, name, filterExtension);
		switch (result.result.code) {
		case 0:
			// Only a successful create flags the parent folder as changed under category 8.
			fileDatabase.updateChildrenChanged(8, folderId, true);
			break;
		}
		return result;
	}

	/**
	 * On success, each file in skip is reported as a failure with count 63126, moved files are
	 * removed from the local database, and both source and destination folders are flagged
	 * changed.
	 */
	public ItemSplitFailure moveLocalFilesToShare(long userNo, long folderId, long ownerId, List<FileData> files, List<FileData> skip, boolean filterExtension) {
		ItemSplitFailure result = ((ShareFolderApiImpl) shareFolderApi).moveLocalFilesToShare(userNo, folderId, ownerId, files, filterExtension);
		switch (result.result.code) {
		case 0:
			if (!CollectionUtil.isEmpty(skip)) {
				for (FileData file : skip) {
					result.failures.add(new FileWithCount(file, 63126));
				}
			}
			// Per moved file the row is deleted, subType 2 entries also lose their trash record by
			// folderId, and the source parent is flagged under category 1; the destination is
			// flagged once under category 8. The server scan is requested after the finally block,
			// so it runs even if this transaction failed.
			SQLiteDatabase database = fileDatabase.getWritableDatabase2();
			try {
				database.beginTransaction();
				for (FileData file : result.files) {
					fileDatabase.deleteFile(database, file);
					if (file.subType == 2) {
						fileDatabase.deleteTrash(database, file.folderId);
					}
					fileDatabase.updateChildrenChanged(1, file.parentFolderId, true);
				}
				fileDatabase.updateChildrenChanged(8, folderId, true);
				database.setTransactionSuccessful();
			} catch (Exception e) {
                if (Logger.isLoggable(android.util.Log.ERROR)) Logger.error("CloudShareFolderManger", "[moveLocalFilesToShare]", e);
			} finally {
				AbsCloudBaseDatabaseHelper.endTransactionSafely(database);
			}
            ((ServerScanScheduler) statsTracker).requestScan("share/Move");
            break;
		}
		return result;
	}

	/**
	 * Returns -1 when the folder is unknown, including when a refreshList update is still waiting
	 * on the handler.
	 */
	public long getParentId(long folderId) {
        return fileParents.get(folderId, -1L);
	}

    /** The shared folders loaded so far, page after page; the first page starts it over. */
    public final ArrayList<FileData> cache = new ArrayList<>();

}
