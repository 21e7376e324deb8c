/*
 * Keeps the local file database in step with remote folder operations. Most public operations call
 * the TrashResults API, usually with the disk id from the preference manager. Only when the result
 * code is 0 do they rewrite the affected rows through FileDao, mostly inside a writable-database
 * transaction per batch. Exceptions inside those transactions are logged rather than rethrown, so
 * the API result is still returned when the batch was never marked successful. Changed folders get
 * children-changed flags that getFileInfo checks, page loads drop FileDataCache entries, and
 * several operations request a server scan.
 */
package app.cloud.folder.inject;

import com.skt.prod.cloud.business.CloudPreferenceManager;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import com.skt.prod.cloud.model.FileData;

import app.auth.AuthManager;
import app.cloud.db.AbsCloudBaseDatabaseHelper;
import app.cloud.dao.FileDao;
import app.cloud.file.cache.FileDataCache;
import app.cloud.files.api.TrashResults;
import app.cloud.files.api.TrashResults.FlagResult;
import app.cloud.files.api.TrashResults.FlaggedItems;
import app.cloud.files.api.TrashResults.ItemSplitFailure;
import app.cloud.files.api.TrashResults.ItemSplitPartial;
import app.cloud.files.api.TrashResults.ItemSplitResult;
import app.cloud.files.api.TrashResults.ItemsResult;
import app.cloud.files.api.TrashResults.ItemsSuccess;
import app.cloud.files.api.TrashResults.NamedFlaggedItems;
import app.cloud.files.api.TrashResults.SingleFileFailure;
import app.cloud.serverscan.ServerScanTrigger;
import app.content.model.FileWithCount;
import app.content.model.SortField;
import app.content.model.SortOrder;
import app.overquota.OverQuotaViewModel;
import app.util2.Logger;
import app.widget.FolderEvents;

import app.common.CollectionUtil;

import dagger.Lazy;

import java.util.ArrayList;
import java.util.List;

public class CloudFolderManagerImpl implements CloudFolderManager {
  public final TrashResults cloudApi;
  public final FileDao fileDao;
  /**
   * Declared as FolderEvents, but every use casts it to CloudPreferenceManager, so the injected
   * object must be that type.
   */
  public final FolderEvents preferenceManager;
  /**
   * Cast to ServerScanScheduler before each requestScan call, so the injected trigger must be that
   * type.
   */
  public final ServerScanTrigger serverScanTrigger;
  public final OverQuotaViewModel overQuotaViewModel;

  public CloudFolderManagerImpl(Lazy<AuthManager> cache, TrashResults cloudApi, FileDao fileDao,
      FolderEvents preferenceManager, ServerScanTrigger logger, OverQuotaViewModel notifier) {
    this.cloudApi = cloudApi;
    this.fileDao = fileDao;
    this.preferenceManager = preferenceManager;
    this.serverScanTrigger = logger;
    this.overQuotaViewModel = notifier;
  }

  /**
   * Reads a folder's children from the database only, without calling the API. When FileDataCache
   * holds an entry for this category and folder, the sort field and order stored in preferences
   * are applied; otherwise both sort arguments are null.
   */
  public ArrayList<FileData> listFiles(int category, long folderId) {
    ArrayList<FileData> files;
    if (FileDataCache.getInstance().contains(category, folderId)) {
      files = this.fileDao.getSortedChildren(category, folderId,
          ((CloudPreferenceManager) this.preferenceManager).getFolderSortType(), ((CloudPreferenceManager) this.preferenceManager).getFolderOrderType());
    } else {
      files = this.fileDao.getSortedChildren(category, folderId, null, null);
    }
    return files;
  }

  /**
   * Inserts a local row only, with category 1, subType 2 (the value splitByType treats as a
   * folder) and parent id 0. Nothing is sent to the server.
   */
  public void createFolder(long folderId) {
    FileData fileData = new FileData();
    fileData.category = 1;
    fileData.subType = 2;
    fileData.folderId = folderId;
    fileData.parentFolderId = 0L;
    this.fileDao.insertFile(fileData);
  }

  /**
   * Sends the files and the folders as separate lists to copyFilesAndFolders. On code 0 it applies
   * the server's returned entries locally, clearing favorite flags for files and for folders, then
   * requests a server scan.
   */
  public ItemsSuccess removeFavorite(List<FileData> files) {
    Pair<List<FileData>, List<FileData>> split = splitByType(files);
    ItemsSuccess result =
        this.cloudApi.copyFilesAndFolders(((CloudPreferenceManager) this.preferenceManager).getDiskId(), split.first,
            split.second);
    if (result.result.code == 0) {
      // When the call succeeds but returns no files, the first item's count is copied into
      // result.result.code, so the caller reads that count as the outcome. With no items either,
      // the code stays 0.
      if (CollectionUtil.isNullOrEmpty(result.files)) {
        List<FileWithCount> list = result.items;
        if (!CollectionUtil.isNullOrEmpty(list)) {
          result.result.code = list.get(0).count;
        }
      } else {
        // The server's returned list is split again, so the local update follows what came back
        // rather than what was sent.
        Pair<List<FileData>, List<FileData>> localSplit = splitByType(result.files);
        SQLiteDatabase db;
        if (!localSplit.first.isEmpty()) {
          // The first returned file's category picks the branch for the whole batch. For example,
          // if the first file is category 5, every file takes the category 5 path.
          int fileCategory = localSplit.first.get(0).category;
          // Category 5 path: each file's row for its own category is deleted, its favorite flag is
          // cleared in categories 1 and 7, and its folder is flagged as changed in both
          // categories.
          if (fileCategory == 5) {
            db = this.fileDao.getWritableDatabase2();
            try {
              db.beginTransaction();
              List<Long> idList = new ArrayList<>();
              for (FileData file : files) {
                this.fileDao.deleteByCategoryAndIdType(db, file.category, 1, file.fileId);

                // The one-element list is cleared and refilled on each pass, so
                // updateFavoriteFiles receives exactly one id per call.
                idList.clear();
                idList.add(file.fileId);
                this.fileDao.updateFavoriteFiles(db, 1, idList, false);
                this.fileDao.updateFavoriteFiles(db, 7, idList, false);

                this.fileDao.updateChildrenChanged(db, 1, file.folderId, true);
                this.fileDao.updateChildrenChanged(db, 7, file.folderId, true);
              }
              db.setTransactionSuccessful();
            } catch (Exception e) {
              if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("CloudFolderManager", "[removeFavoriteFile]", e);
              }
            } finally {
              AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
            }
          } else {
            // Other categories: the favorite flag is cleared for all returned ids in a single call
            // on that category, then each file's category 5 row is deleted.
            db = this.fileDao.getWritableDatabase2();
            try {
              db.beginTransaction();
              List<Long> idList = new ArrayList<>();
              for (FileData file : result.files) {
                idList.add(file.fileId);
              }
              this.fileDao.updateFavoriteFiles(fileCategory, idList, false);

              for (FileData file : result.files) {
                this.fileDao.deleteByCategoryAndIdType(db, 5, 1, file.fileId);
              }
              db.setTransactionSuccessful();
            } catch (Exception e) {
              if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("CloudFolderManager", "[removeFavoriteFile]", e);
              }
            } finally {
              AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
            }
          }
        }

        // Each folder runs in its own transaction, so an exception on one folder leaves the
        // others' changes in place. Favorites are cleared in categories 1 and 7, and deleteTrash
        // is called for the folder id.
        if (!localSplit.second.isEmpty()) {
          for (FileData file : localSplit.second) {
            db = this.fileDao.getWritableDatabase2();
            try {
              db.beginTransaction();
              this.fileDao.updateFavorite(db, 1, file.folderId, false);
              this.fileDao.updateFavorite(db, 7, file.folderId, false);
              this.fileDao.deleteTrash(db, file.folderId);
              db.setTransactionSuccessful();
            } catch (Exception e) {
              if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("CloudFolderManager", "[removeFavoriteFolder]", e);
              }
            } finally {
              AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
            }
          }
        }
      }
      ((app.cloud.serverscan.ServerScanScheduler) this.serverScanTrigger).requestScan("resource/RemoveFavoriteFile");
    }
    return result;
  }

  /**
   * Calls fetchFilesWithFolders with the force flag. On code 0 it removes every returned file
   * locally, along with some failures, then refreshes quota and requests a scan. For each removed
   * folder (subType 2), deleteTrash is called and its category 1 favorite flag is cleared.
   */
  public ItemSplitResult delete(List<FileData> files, boolean force) {
    ItemSplitResult result =
        this.cloudApi.fetchFilesWithFolders(((CloudPreferenceManager) this.preferenceManager).getDiskId(), files, force);
    if (result.result.code == 0) {
      ArrayList<FileData> deleteList = new ArrayList<>();
      deleteList.addAll(result.files);
      // 삭제 실패한 대상 리스트 가져오기
      for (FileWithCount file : result.failures) {
        int count = file.count;
        // Failures whose count is either of these two values are deleted locally like successes;
        // any other count leaves the row in place.
        if (count == 51305 || count == 51205) {
          deleteList.add(file.file);
        }
      }

      // 삭제 처리
      if (!CollectionUtil.isNullOrEmpty(deleteList)) {
        SQLiteDatabase db = this.fileDao.getWritableDatabase2();
        try {
          db.beginTransaction();

          for (FileData item : deleteList) {
            this.fileDao.deleteFile(db, item);
            // Flags the parent as changed, and getFileInfo checks that flag before trusting a
            // stored row.
            this.fileDao.updateChildrenChanged(1, item.parentFolderId, true);

            if (item.subType == 2) {
              this.fileDao.deleteTrash(db, item.folderId);
              this.fileDao.updateFavorite(db, 1, item.folderId, false);
            }
          }
          db.setTransactionSuccessful();
        } catch (Exception e) {
          if (Logger.isLoggable(Log.ERROR)) {
            Logger.error("CloudFolderManager", "[delete]", e);
          }
        } finally {
          AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
        }

        // Runs after the transaction has ended and only when deleteList was non-empty; the force
        // flag is passed straight through.
        this.overQuotaViewModel.updateQuota(force);
      }
      ((app.cloud.serverscan.ServerScanScheduler) this.serverScanTrigger).requestScan("resource/Delete");
    }
    return result;
  }

  /**
   * Splits the list into files (first) and folders (second).
   */
  public final Pair<List<FileData>, List<FileData>> splitByType(List<FileData> files) {
    // The lists keep input order, and entries whose subType is neither 1 nor 2 appear in neither
    // list.
    List<FileData> folderList = new ArrayList<>();
    List<FileData> fileList = new ArrayList<>();
    for (FileData file : files) {
      // For example, entries with subTypes [1, 2, 3] give ([first], [second]), and the third entry
      // is dropped.
      if (file.subType == 1) {
        fileList.add(file);
      } else if (file.subType == 2) {
        folderList.add(file);
      }
    }
    return new Pair<>(fileList, folderList);
  }

  /**
   * Loads one page of a folder's children. clearLocal wipes the stored children once the page
   * came back, and saveLocal stores the returned page.
   */
  public NamedFlaggedItems getList(long fid, int offset, int count, SortField sortField,
      SortOrder sortOrder, boolean clearLocal, boolean saveLocal) {
    NamedFlaggedItems items = this.cloudApi.searchFolders(((CloudPreferenceManager) this.preferenceManager).getDiskId(), fid,
        offset, count, sortField, sortOrder);
    // 데이터 새로 불러오기 시작: once the answer is there, its page replaces the stored children in
    // the wipe's transaction, so a reader never sees the folder empty while the call runs. A load
    // cancelled meanwhile (its list's newer load runs) leaves them to that load, so that an older
    // answer is not stored over a newer one.
    if (clearLocal && items.result.code == 0 && !Thread.currentThread().isInterrupted()) {
      SQLiteDatabase db = this.fileDao.getWritableDatabase2();
      db.beginTransaction();
      try {
        // The wipe, the reset of the folder's changed flag, the root stub and the page insert all
        // share one transaction, so readers see either the old children or the new page.
        this.fileDao.deleteByCategoryAndParent(db, 1, fid);
        this.fileDao.updateChildrenChanged(db, 1, fid, false);
        // For the root folder, a stub row marked unchanged is inserted again after its children
        // are wiped.
        if (fid == ((CloudPreferenceManager) this.preferenceManager).getRootFolderId()) {
          FileData stub = FileData.createFile(((CloudPreferenceManager) this.preferenceManager).getRootFolderId(), "");
          stub.childrenChanged = false;
          this.fileDao.insertFile(stub);
        }
        if (saveLocal) {
          this.fileDao.insertFileList(db, items.files);
        }
        db.setTransactionSuccessful();
      } catch (Exception e) {
        if (Logger.isLoggable(Log.WARN)) {
          Logger.warn("CloudFolderManager", "[getList]", e);
        }
      } finally {
        AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
      }
      // The whole cache entry is dropped after the transaction, so the next listFiles call for
      // this folder finds no entry and passes null sort arguments.
      FileDataCache.getInstance().remove(1, fid);
    }

    if (items.result.code == 0) {
      List<FileData> files = items.files;
      // Without clearLocal, the page is added on top of the existing children, with no transaction
      // and no delete.
      if (saveLocal && !clearLocal) {
        this.fileDao.insertFileList(files);
      }
      // When clearLocal is false, only the returned files are dropped from the cache. When it is
      // true, the whole folder entry was removed above with the stored page (or, for a cancelled
      // load, nothing was stored).
      if (!clearLocal) {
        FileDataCache.getInstance().removeFiles(1, fid, files);
      }
    }
    return items;
  }

  /**
   * Unlike getList, the category 3 rows are deleted before the remote call, so they are absent
   * while the call runs and stay absent if it fails.
   */
  public FlaggedItems fetchList(int pageIndex, int pageSize, boolean clearLocal,
      boolean saveLocal) {
    if (clearLocal) {
      this.fileDao.deleteByCategory(3);
    }
    FlaggedItems items = this.cloudApi.loadPageRange(pageIndex, pageSize);
    if (items.result.code == 0) {
      if (saveLocal) {
        this.fileDao.insertFileList(items.files);
      }
    }
    return items;
  }

  public SingleFileFailure renameFile(long fid, String name) {
    // Always uses overwrite false.
    return renameFileInternal(fid, name, false);
  }

  /**
   * Sends the name and overwrite flag to the API's createFolder for fid. Local rows change only on
   * code 0, and only the changed flag is touched.
   */
  public final SingleFileFailure renameFileInternal(long fid, String name, boolean overwrite) {
    SingleFileFailure result = this.cloudApi.createFolder(((CloudPreferenceManager) this.preferenceManager).getDiskId(), fid,
        name, overwrite);
    if (result.result.code == 0) {
      // The root folder is stored again as a changed stub; other folders are marked as changed.
      if (fid == ((CloudPreferenceManager) this.preferenceManager).getRootFolderId()) {
        FileData stub = FileData.createFile(((CloudPreferenceManager) this.preferenceManager).getRootFolderId(), "");
        stub.childrenChanged = true;
        this.fileDao.insertFile(stub);
      } else {
        this.fileDao.updateChildrenChanged(1, fid, true);
      }
    }
    return result;
  }

  public FlagResult fetchFolders(int offset, int count, SortField sortField, SortOrder sortOrder,
      boolean clearLocal, boolean saveLocal) {
    // Both category 5 and category 12 rows are deleted before the remote call, so a failed call
    // leaves both categories empty.
    if (clearLocal) {
      this.fileDao.deleteByCategory(5);
      this.fileDao.deleteByCategory(12);
    }

    FlagResult result = this.cloudApi.listFiles(offset, count, sortField, sortOrder);
    if (result.result.code == 0) {
      if (saveLocal) {
        this.fileDao.insertFileList(result.files);
      }
    }
    return result;
  }

  /**
   * Sends the split lists to moveFilesAndFolders, handling a success with no returned files the
   * same way removeFavorite does. Files get favorite rows under category 5. Each folder is flagged
   * as favorite in categories 1 and 7 and gets a category 12 copy.
   */
  public ItemsResult addFavorite(List<FileData> files) {
    Pair<List<FileData>, List<FileData>> split = splitByType(files);
    ItemsResult result =
        this.cloudApi.moveFilesAndFolders(((CloudPreferenceManager) this.preferenceManager).getDiskId(), split.first,
            split.second);

    if (result.result.code == 0) {
      if (CollectionUtil.isNullOrEmpty(result.files)) {
        List<FileWithCount> list = result.items;
        if (!CollectionUtil.isNullOrEmpty(list)) {
          result.result.code = list.get(0).count;
        }
      } else {
        Pair<List<FileData>, List<FileData>> localSplit = splitByType(result.files);
        SQLiteDatabase db;
        if (!localSplit.first.isEmpty()) {
          db = this.fileDao.getWritableDatabase2();
          try {
            db.beginTransaction();

            // As in removeFavorite, the first returned file's category decides the path. Category
            // 5 results are inserted as they are; others have their flag set in their own category
            // and are duplicated as category 5 rows.
            int fileCategory = localSplit.first.get(0).category;
            if (fileCategory == 5) {
              this.fileDao.insertFileList(db, localSplit.first);
            } else {
              ArrayList<Long> idList = new ArrayList<>();
              ArrayList<FileData> insertList = new ArrayList<>();
              for (FileData file : localSplit.first) {
                idList.add(file.fileId);
                // The category is changed on a new FileData built from file, not on file itself.
                FileData shareFile = new FileData(file);
                shareFile.category = 5;
                insertList.add(shareFile);
              }
              this.fileDao.updateFavoriteFiles(db, fileCategory, idList, true);
              this.fileDao.insertFileList(db, insertList);
            }

            db.setTransactionSuccessful();
          } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
              Logger.error("CloudFolderManager", "[addFavoriteFile]", e);
            }
          } finally {
            AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
          }
        }

        if (!localSplit.second.isEmpty()) {
          for (FileData file : localSplit.second) {
            // The flag is set on the returned entry itself, so the result handed back to the
            // caller shows it too. The category 12 copy is built after it is set.
            file.favoriteYn = true;
            db = this.fileDao.getWritableDatabase2();
            try {
              db.beginTransaction();

              this.fileDao.updateFavorite(db, 1, file.folderId, true);
              this.fileDao.updateFavorite(db, 7, file.folderId, true);

              FileData shareFolder = new FileData(file);
              shareFolder.category = 12;
              this.fileDao.insertFile(db, shareFolder);

              db.setTransactionSuccessful();
            } catch (Exception e) {
              if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("CloudFolderManager", "[addFavoriteFolder]", e);
              }
            } finally {
              AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
            }
          }
        }
      }
    }

    ((app.cloud.serverscan.ServerScanScheduler) this.serverScanTrigger).requestScan("resource/AddFavoriteFile");
    return result;
  }

  /**
   * Returns the stored category 1 row only when neither its parent nor fid itself is flagged as
   * changed. Otherwise, including when no row exists, it asks fetchFolder. For example, after
   * moveFiles flags the target fid, the next call for fid goes to the server.
   */
  public FileData getFileInfo(long fid) {
    FileData fileData = this.fileDao.getFileInFolder(fid, 1);
    boolean flag = false;
    if (fileData != null) {
      if (!this.fileDao.isChildrenChanged(1, fileData.parentFolderId)
          && !this.fileDao.isChildrenChanged(1, fid)) {
        flag = true;
      }
    }

    if (flag) {
      return fileData;
    }
    return this.cloudApi.fetchFolder(((CloudPreferenceManager) this.preferenceManager).getDiskId(), fid).file;
  }

  /**
   * Calls downloadFiles for folderId. On success it inserts no rows; it only flags each returned
   * file's parent and folderId as changed, so getFileInfo refetches them later.
   */
  public ItemSplitPartial copyFiles(long parentId, long folderId, List<FileData> files,
      boolean isUnionCall) {
    ItemSplitPartial result =
        this.cloudApi.downloadFiles(((CloudPreferenceManager) this.preferenceManager).getDiskId(), folderId, files,
            isUnionCall);
    if (result.result.code == 0) {
      SQLiteDatabase db = this.fileDao.getWritableDatabase2();
      try {
        db.beginTransaction();
        for (FileData file : result.files) {
          this.fileDao.updateChildrenChanged(db, 1, file.parentFolderId, true);
        }
        this.fileDao.updateChildrenChanged(db, 1, folderId, true);
        db.setTransactionSuccessful();
      } catch (Exception e) {
        if (Logger.isLoggable(Log.ERROR)) {
          Logger.error("CloudFolderManager", "[copy]", e);
        }
      } finally {
        AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
      }
    }
    return result;
  }

  /**
   * Calls moveFilesTo. On success it removes the moved rows, flags their old parents as changed,
   * and flags the target fid too.
   */
  public ItemSplitFailure moveFiles(List<FileData> files, long fid, boolean isUnionCall) {
    ItemSplitFailure result =
        this.cloudApi.moveFilesTo(((CloudPreferenceManager) this.preferenceManager).getDiskId(), files, fid, isUnionCall);
    if (result.result.code == 0) {
      SQLiteDatabase db = this.fileDao.getWritableDatabase2();
      try {
        db.beginTransaction();

        for (FileData file : result.files) {
          // Category 7 entries keep their row and their parent's flag, but a folder among them
          // still has deleteTrash called.
          if (file.category != 7) {
            this.fileDao.deleteFile(db, file);
            this.fileDao.updateChildrenChanged(db, 1, file.parentFolderId, true);
          }
          if (file.subType == 2) {
            this.fileDao.deleteTrash(db, file.folderId);
          }
        }
        this.fileDao.updateChildrenChanged(db, 1, fid, true);

        db.setTransactionSuccessful();
      } catch (Exception e) {
        if (Logger.isLoggable(Log.ERROR)) {
          Logger.error("CloudFolderManager", "[move]", e);
        }
      } finally {
        AbsCloudBaseDatabaseHelper.endTransactionSafely(db);
      }
    }
    return result;
  }
}
