/*
 * Model of one cloud file or folder as the UI lists it and the viewer loads it. Instances come
 * from the factory methods, from a database Cursor through a process-wide column-index cache, from
 * the copy constructor or from a Parcel, and they go back out as ContentValues or a Parcel. The
 * category field drives most behaviour: it picks which ID getFullPath joins into the unique key,
 * which remote API each fetch overload calls, and which MediaData subtype buildMediaData returns.
 * getFullPath also serves as the identity for equals and as the stored unique_id. writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package com.skt.prod.cloud.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;

import app.api.request.OperationResult;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.cloud.files.api.CloudFileApiClient;
import app.files.results.FileApiImpl;
import app.files.results.ApiResults;
import app.share.api.ShareFolderApi;
import app.share.api.ShareFolderApiImpl;
import app.util.Utilities;
import app.di.activities.AppComponent;
import app.di.activities.AppComponentImpl;
import app.content.model.MediaCategory;
import app.image.source.ThumbnailSource;
import app.evtano.ExecutableItem;
import app.imageviewer.ListType;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * UI에서 사용하기 위한 파일 모델.
 */
public class FileData extends BaseFileData implements ThumbnailSource, ExecutableItem {

    /**
     * Android's Parcelable machinery uses this to rebuild a FileData through the FileData(Parcel)
     * constructor, which reads values in exactly the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<FileData> CREATOR = new Parcelable.Creator() {
        public FileData createFromParcel(Parcel in) {
            return new FileData(in);
        }

        public FileData[] newArray(int size) {
            return new FileData[size];
        }
    };

    /**
     * Chooses the item's source and drives getFullPath, both fetch overloads and buildMediaData.
     * Values handled in this class are 1, 2, 3, 5, 7, 8, 9, 10 and 11; any other value takes the
     * default branch of each switch.
     */
    public int category;

    public int subType;       //1:File, 2:Folder.
    /**
     * Starts as ETC so that buildMediaData and writeToParcel, which read fileType.code, have a
     * value even for objects built by the factories.
     */
    public MediaCategory fileType = MediaCategory.ETC;     //파일 종류
    public int fileStatus;    //파일 상태.
    /**
     * Starts at 100 for every new object. The cursor, copy and Parcel paths overwrite it, but
     * createFolder leaves it at 100.
     */
    public int defaultType = 100;
    public int sharePermission; //Shared Folder permission.

    public long parentFolderId; //상위폴더 ID
    /**
     * Carried only through writeToParcel and the Parcel constructor. No cursor column,
     * ContentValues key or copy-constructor assignment touches it.
     */
    public long reservedLong;
    public long folderId;     //폴더 ID
    public long fileId;       //파일 ID
    public long trashId;      //휴지통 파일 trashId.
    public long shareFolderId; //Shared Folder ID.
    public long clubId;       //클럽 ID
    public long clubUserId;   //클럽 회원 ID
    public long clubContentId; //클럽 컨텐츠 ID.
    public long createdYmdt;  //생성날짜
    public long modifiedYmdt; //수정 날짜
    public long accessedYmdt; //접근날짜 ymd
    public long deletedYmdt;  //삭제날짜
    public long sortedYmdt; //정렬 기준 날짜ymd
    public long fileSize;     //파일크기
    public long childFileCount; //하위파일 개수.
    public long remainAutoDeletionDay; //남은 자동삭제 날짜.
    public boolean childFolderYn; //하위 폴더 존재여부.
    public boolean sharedYn; //공유폴더 여부.
    public boolean sharingYn; //공유중 여부.
    public boolean clubSharedYn; //클럽공유 여부.
    public boolean favoriteYn; //즐겨찾기 여부
    public boolean encryptedYn; //비밀폴더 여부
    public boolean blockedYn; //[Share Folder] 차단 여부
    public String shareFolderOwnerNickname; //[Share Folder] 공유받은 계정의 닉네임
    public String fileName;   //파일 명.
    public String downloadUri; //다운로드 경로.
    public String thumbnailUri;
    /**
     * Set by savePassword and passed to every remote fetch call, and to buildMediaData as
     * serverKey. It is parcelled and copied but never written to ContentValues or read from a
     * cursor, so a database round trip leaves it null.
     */
    public String password;
    /**
     * Only parcelled; the copy constructor, the cursor reader and both ContentValues builders skip
     * it.
     */
    public String extraText;

    /**
     * Written to the children_changed column by both ContentValues builders. It is not read back
     * by fromCursorWithCache, not parcelled and not copied.
     */
    public boolean childrenChanged;
    public boolean isLivePhoto;
    public long motionPhotoStartOffset;
    public long motionPhotoLength;
    public long duration;

    public long childFolderCount;

    /**
     * Handed to GalleryMediaData as extras by buildMediaData. The copy constructor shares the same
     * map reference instead of making a new map.
     */
    public HashMap<String, Object> extraData;

    /**
     * Create a file.
     * @param folderId folder ID
     * @param name name.
     * @return FileData.
     */
    public static FileData createFile(long folderId, String name) {
        // Delegates with category 1 through createWithType to createFolder. The result therefore
        // has category 1, subType 2 and no share folder ID; no factory here sets subType 1.
        return createWithType(1, folderId, name);
    }

    /**
     * Create a folder of category without share folder.
     * @param category category
     * @param folderId folder ID
     * @param name name.
     * @return FileData.
     */
    public static FileData createWithType(int category, long folderId, String name) {
        // Passing 0 as the share folder ID fails createFolder's positive check, so sharedYn stays
        // false and shareFolderId stays 0.
        return createFolder(category, 0L, folderId, name);
    }

    /**
     * Create a shared folder.
     * @param shareFolderId share folder ID
     * @param folderId folder ID
     * @param name name.
     * @return FileData.
     */
    public static FileData createShared(long shareFolderId, long folderId, String name) {
        // Category 8 is the value that both fetch overloads and buildMediaData treat as the
        // shared-folder case. A shareFolderId of 0 or less still yields category 8 but leaves
        // sharedYn false, which makes fetch(String) fall back to the general file API.
        return createFolder(8, shareFolderId, folderId, name);
    }

    /**
     * Create a folder of type.
     * @param category category
     * @param shareFolderId share folder ID
     * @param folderId folder ID
     * @param name name.
     * @return FileData.
     */
    public static FileData createFolder(int category, long shareFolderId, long folderId, String name) {
        // Fields other than the ones set below keep their declared defaults, for example fileType
        // ETC, defaultType 100 and every ID 0.
        FileData folder = new FileData(category);
        folder.subType = 2;
        folder.folderId = folderId;
        folder.fileName = name;
        // Only a positive ID marks the folder shared. 0 or a negative value leaves shareFolderId
        // at 0 and sharedYn false.
        if (shareFolderId > 0) {
            // shareFolderId 가 있으면 공유 폴더로 설정한다.
            folder.shareFolderId = shareFolderId;
            folder.sharedYn = true;
        }
        return folder;
    }

    /**
     * @param categoryId category
     */
    public FileData(int categoryId) {
        this.category = categoryId;
    }

    /**
     * Sums fileSize over the list. An empty list gives 0, a null list throws NullPointerException,
     * and a sum beyond Long.MAX_VALUE wraps to a negative value without error. Example: sizes 100,
     * 250 and 0 give 350.
     */
    public static long totalFileSize(List<FileData> fileDataList) {
        long total = 0;
        for (FileData item : fileDataList) {
            total += item.fileSize;
        }
        return total;
    }

    public static FileData fromCursor(Cursor c) {
        // Uses cache slot 1. The indexes taken from the first cursor read through slot 1 are
        // reused for every later call, so each cursor passed here must have that first cursor's
        // column layout.
        return fromCursorWithCache(c, 1);
    }


    /**
     * Cursor에서 정보를 가져올때 성능을 향상하는 목적으로
     * index 정보를 캐쉬하여 처리한다.
     * 1. 커서 타입별로 각각의 column index 를 저장한다.
     * 2. 캐쉬된 내용을 바탕으로 항목의 내용을 가져온다.
     *
     * @param c        Cursor
     * @param ordinal 각 Cursor 별로 구분해주는 값. 1 또는 2.
     * @return FileData
     */
    public static FileData fromCursorWithCache(Cursor c, int ordinal) {
        // The holder class is initialized on first access, so one ColumnIndexCache serves the
        // whole process and every caller of both ordinals.
        ColumnIndexCache cache = ColumnIndexCache.SharedCacheHolder.instance;
        // The SparseArray is created lazily on the first cursor read and is kept for the life of
        // the process.
        if (cache.columnIndexCache == null) {
            cache.columnIndexCache = new SparseArray<>();
        }
        ColumnIndexCache.ColumnIndexes cursorIdx = cache.columnIndexCache.get(ordinal);

        // Column indexes are looked up from the cursor only on the first call for each ordinal.
        // Later calls skip getColumnIndex entirely, which is the speed-up the method comment
        // describes.
        if (cursorIdx == null) {
            // The ordinal must be 1 or 2. For any other value nothing is cached, and cursorIdx is
            // still null when idx is used below.
            switch (ordinal) {
                case 1:
                    cursorIdx = new ColumnIndexCache.CursorColumnIndexes(c);
                    cache.columnIndexCache.append(1, cursorIdx);
                    break;

                case 2:
                    cursorIdx = new ColumnIndexCache.CursorColumnIndexes(c);
                    cache.columnIndexCache.append(2, cursorIdx);
                    break;
            }
        }

        // This cast holds because both switch branches store a CursorColumnIndexes.
        final ColumnIndexCache.CursorColumnIndexes idx = (ColumnIndexCache.CursorColumnIndexes)cursorIdx;

        // Built with the no-argument constructor, then filled from the row. password, extraText,
        // childrenChanged, reservedLong and extraData are not read, so they keep their defaults.
        final FileData file = new FileData();
        file.category = c.getInt(idx.categoryIdx);
        file.subType = c.getInt(idx.subTypeIdx);
        // The column holds the integer code that toContentValues writes from fileType.code;
        // MediaCategory.fromCode turns it back into the fileType value.
        file.fileType = MediaCategory.fromCode(c.getInt(idx.fileTypeIdx));
        file.fileStatus = c.getInt(idx.fileStatusIdx);
        file.defaultType = c.getInt(idx.defaultTypeIdx);
        file.sharePermission = c.getInt(idx.sharePermissionIdx);
        file.parentFolderId = c.getLong(idx.parentFolderIdIdx);
        file.folderId = c.getLong(idx.folderIdIdx);
        file.fileId = c.getLong(idx.fileIdIdx);
        file.trashId = c.getLong(idx.trashIdIdx);
        file.shareFolderId = c.getLong(idx.shareFolderIdIdx);
        file.clubId = c.getLong(idx.clubIdIdx);
        file.clubUserId = c.getLong(idx.clubUserIdIdx);
        file.clubContentId = c.getLong(idx.clubContentIdIdx);
        file.createdYmdt = c.getLong(idx.createdIdx);
        file.modifiedYmdt = c.getLong(idx.modifiedIdx);
        file.accessedYmdt = c.getLong(idx.accessedIdx);
        file.deletedYmdt = c.getLong(idx.deletedIdx);
        file.sortedYmdt = c.getLong(idx.sortedIdx);
        file.fileSize = c.getLong(idx.fileSizeIdx);
        file.childFileCount = c.getLong(idx.childFileCountIdx);
        file.remainAutoDeletionDay = c.getLong(idx.remainDeletionIdx);
        // Flags are stored as integers, and the ContentValues builders write them as 1 or 0. Any
        // nonzero value reads back as true.
        file.childFolderYn = c.getInt(idx.childFolderYnIdx) != 0;
        file.sharedYn = c.getInt(idx.sharedYnIdx) != 0;
        file.sharingYn = c.getInt(idx.sharingYnIdx) != 0;
        file.clubSharedYn = c.getInt(idx.clubSharedYnIdx) != 0;
        file.favoriteYn = c.getInt(idx.favoriteYnIdx) != 0;
        file.encryptedYn = c.getInt(idx.encryptedYnIdx) != 0;
        file.blockedYn = c.getInt(idx.blockedYnIdx) != 0;
        // For a SQLite cursor, a NULL column comes back as a null String, so the string fields
        // below may be null.
        file.shareFolderOwnerNickname = c.getString(idx.nicknameIdx);
        file.fileName = c.getString(idx.fileNameIdx);
        file.downloadUri = c.getString(idx.downloadUriIdx);
        file.thumbnailUri = c.getString(idx.thumbnailUriIdx);
        file.isLivePhoto = c.getInt(idx.livePhotoIdx) != 0;
        file.motionPhotoStartOffset = c.getLong(idx.motionOffsetIdx);
        file.motionPhotoLength = c.getLong(idx.motionLengthIdx);
        // child_folder_count and duration are read here even though toBasicContentValues does not
        // write them. Rows saved that way read back whatever those two columns already hold.
        file.childFolderCount = c.getLong(idx.childFolderCountIdx);
        file.duration = c.getLong(idx.durationIdx);
        return file;
    }

    /**
     * Leaves every field at its declared default, including category 0. fromCursorWithCache then
     * overwrites each field it reads.
     */
    public FileData() {

    }

    /**
     * Copies the data field by field. extraData is assigned by reference, so both objects then
     * share one map. reservedLong, extraText and childrenChanged are not assigned and stay at
     * their defaults in the copy.
     */
    public FileData(FileData data) {
        this.category = data.category;
        this.subType = data.subType;
        this.fileType = data.fileType;
        this.fileStatus = data.fileStatus;
        this.defaultType = data.defaultType;
        this.sharePermission = data.sharePermission;
        this.parentFolderId = data.parentFolderId;
        this.folderId = data.folderId;
        this.fileId = data.fileId;
        this.trashId = data.trashId;
        this.shareFolderId = data.shareFolderId;
        this.clubId = data.clubId;
        this.clubUserId = data.clubUserId;
        this.clubContentId = data.clubContentId;
        this.createdYmdt = data.createdYmdt;
        this.modifiedYmdt = data.modifiedYmdt;
        this.accessedYmdt = data.accessedYmdt;
        this.deletedYmdt = data.deletedYmdt;
        this.sortedYmdt = data.sortedYmdt;
        this.fileSize = data.fileSize;
        this.childFileCount = data.childFileCount;
        this.remainAutoDeletionDay = data.remainAutoDeletionDay;
        this.childFolderYn = data.childFolderYn;
        this.sharedYn = data.sharedYn;
        this.sharingYn = data.sharingYn;
        this.clubSharedYn = data.clubSharedYn;
        this.favoriteYn = data.favoriteYn;
        this.encryptedYn = data.encryptedYn;
        this.blockedYn = data.blockedYn;
        this.shareFolderOwnerNickname = data.shareFolderOwnerNickname;
        this.fileName = data.fileName;
        this.downloadUri = data.downloadUri;
        this.thumbnailUri = data.thumbnailUri;
        this.password = data.password;
        this.isLivePhoto = data.isLivePhoto;
        this.motionPhotoStartOffset = data.motionPhotoStartOffset;
        this.motionPhotoLength = data.motionPhotoLength;
        this.childFolderCount = data.childFolderCount;
        this.duration = data.duration;
        this.extraData = data.extraData;
    }

    @Override
    public String getLocalPath() {
        // The local path given to the thumbnail side is downloadUri itself, with no conversion.
        return downloadUri;
    }

    @Override
    public String getRemotePath() {
        // No remote path is offered, so getThumbnailPath and getLocalPath are the only path
        // sources this object gives.
        return null;
    }

    @Override
    public String getThumbnailPath() {
        return this.thumbnailUri;
    }

    @Override
    public ThumbnailPolicy getPolicy() {
        // Every FileData reports the DEFAULT policy, whatever its category or type.
        return ThumbnailPolicy.DEFAULT;
    }

    @Override
    public MediaCategory getMediaCategory() {
        return fileType;
    }

    // gif 파일 여부
    @Override
    public boolean isDefaultEnabled() {
        // Counts as a GIF when the name, after Utilities.stripCbeExtension and lowercasing, ends
        // with ".gif", so an upper-case ".GIF" suffix also matches. A null fileName returns false
        // without calling the helper.
        return (fileName != null && Utilities.stripCbeExtension(fileName).toLowerCase().endsWith(".gif"));
    }

    @Override
    public boolean isCacheable() {
        // Always allows caching, for every category including hidden and encrypted items.
        return true;
    }

    @Override
    public long getTotalSize() {
        // Always reports -1, whatever fileSize holds.
        return -1;
    }

    public boolean isLocalOnly() {
        return false;
    }

    @Override
    public MediaCategory getType() {

        // Same value as getMediaCategory; both expose fileType.
        return this.fileType;

    }

    /**
     * Chooses the remote call by category. Cases that return directly skip the general call at the
     * end. A category 8 or 11 item with sharedYn false breaks out of the switch and reaches that
     * general call.
     */
    public OperationResult fetch(String target) {
        switch (category) {
            case 2: {
                // Category 2 reads the repository, token and member ID from the
                // CloudHiddenFolderManager singleton, so that manager must already hold them when
                // this runs.
                ApiResults hiddenFolderApi = ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).remoteRepository;
                String accessToken = ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).token;
                long hiddenFolderId = ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).memberId;
                return ((FileApiImpl) hiddenFolderApi).uploadLocalFile(accessToken, hiddenFolderId, target, fileId, fileSize, downloadUri, password, 0L, 0L, null);
            }

            case 3: {
                // Category 3 returns null from this overload, so callers must handle a null
                // result. The two-argument overload handles category 3 through trashId.
                return null;
            }

            case 8:
            case 11: {
                // 공유 폴더가 아니면 일반 파일 API 를 사용한다.
                if (sharedYn) {
                    // Reached only when sharedYn is true; the share folder API receives
                    // shareFolderId, fileId and the target path.
                    ShareFolderApi shareFolderApi = ((AppComponentImpl) CloudApplication.getInstance().getAppComponent()).getShareFolderApi();
                    return ((ShareFolderApiImpl) shareFolderApi).fetch(shareFolderId, fileId, target);
                }
                break;
            }

            case 9: {
                ClubService clubApi = ((AppComponentImpl) CloudApplication.getInstance().getAppComponent()).getClubService();
                // Club downloads pass downloadUri, the fixed value 2L, clubId and clubContentId.
                // fileId is not used for this category.
                return ((ClubServiceImpl) clubApi).downloadFile(target, downloadUri, 2L, clubId, 0L, clubContentId, password, null);
            }
        }

        // Reached by every category not returned above, including 8 and 11 without sharedYn. The
        // user ID comes from CloudPreferenceManager, and downloadUri sits in the argument slot
        // where the two-argument overload passes eTag.
        CloudFileApiClient fileApi = ((AppComponentImpl) CloudApplication.getInstance().getAppComponent()).getAppConfig();
        long userId = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getUserId();
        return fileApi.uploadLocalFile(userId, target, fileId, downloadUri, fileSize, password, 0L, 0L, null);
    }

    @Override
    public OperationResult fetch(String outFile, String eTag) {
        // Resolved once here; each branch that needs a service casts it to AppComponentImpl.
        AppComponent appComponent = CloudApplication.getInstance().getAppComponent();

        switch (category) {
            case 2: {
                ApiResults hiddenFolderApi = ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).remoteRepository;
                String accessToken = ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).token;
                long hiddenFolderId = ((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).memberId;
                return ((FileApiImpl) hiddenFolderApi).uploadLocalFile(accessToken, hiddenFolderId, outFile, fileId, fileSize, eTag, password, 0L, 0L, null);
            }

            case 3: {
                AppComponentImpl component = (AppComponentImpl) appComponent;
                CloudFileApiClient fileApi = component.getAppConfig();
                long userId = ((CloudPreferenceManager) component.getPreferenceManager()).getUserId();
                // Trash items are addressed by trashId, the same ID getFullPath uses for category
                // 3.
                return fileApi.downloadLocalFile(userId, outFile, trashId, eTag);
            }

            case 8:
            case 11: {
                ShareFolderApi shareFolderApi = ((AppComponentImpl) appComponent).getShareFolderApi();
                // There is no sharedYn check here, so a category 8 or 11 item with shareFolderId 0
                // still goes to this API with that 0.
                return ((ShareFolderApiImpl) shareFolderApi).fetch(outFile, fileId, fileSize, eTag, shareFolderId, password, 0L, 0L, null);
            }

            case 9: {
                ClubService clubApi = ((AppComponentImpl) appComponent).getClubService();
                return ((ClubServiceImpl) clubApi).downloadFile(outFile, eTag, 2L, clubId, 0L, clubContentId, password, null);
            }

            default: {
                // Every remaining category, including 1, 5, 7 and 10, uses the general file API
                // with fileId. This is the same fallback fetch(String) uses.
                AppComponentImpl component = (AppComponentImpl) appComponent;
                CloudFileApiClient fileApi = component.getAppConfig();
                long userId = ((CloudPreferenceManager) component.getPreferenceManager()).getUserId();
                return fileApi.uploadLocalFile(userId, outFile, fileId, eTag, fileSize, password, 0L, 0L, null);
            }
        }
    }

    @Override
    public File getFile() {
        // Always null, so callers needing content must use getLocalPath or one of the fetch
        // overloads.
        return null;
    }

    @Override
    public FileData getFileData() {
        // Returns this same object, not a copy, so changes made through the result affect this
        // item.
        return this;
    }

    @Override
    public void savePassword(String password) {
        // Only stores the value. The next fetch call passes it on and writeToParcel carries it,
        // but the ContentValues builders do not.
        this.password = password;
    }

    @Override
    public boolean isEncrypted() {
        return this.encryptedYn;
    }

    public long getClubContentId() {
        return clubContentId;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof FileData) {
            // Two FileData objects are equal when their getFullPath strings match. A copy with a
            // different name, size or flags still equals the original. For a non-FileData argument
            // the superclass decides.
            return this.getFullPath().equals(((FileData) o).getFullPath());
        }

        return super.equals(o);

    }


    @Override
    public String getTitle() {
        // 루트 폴더는 기본 폴더 이름으로 표시한다.
        if (subType == 2 && "/".equals(fileName)) {
            // The title comes from the common_folder string resource at call time, so it follows
            // the app's current locale rather than the stored name.
            return CloudApplication.getInstance().getString(com.skt.prod.cloud.R.string.common_folder);
        }
        return fileName;
    }



    /**
     * category_subType_id_parentFolderId 형식의 고유 ID 를 반환한다.
     *
     * @return the unique id.
     */
    @Override
    public final String getFullPath() {
        // Category 3 uses trashId and category 9 uses clubContentId before the file/folder split
        // is checked, so for those two categories subType does not change which ID is chosen.
        long id = 0;
        if (category == 3) {
            id = this.trashId;
        }
        else if (category == 9) {
            id = this.clubContentId;
        }
        else if (this.subType == 1) {
            id = this.fileId;
        }
        else {
            id = this.folderId;
        }

        // Example: category 3, subType 1, trashId 77 and parentFolderId 5 give "3_1_77_5"; a
        // category 1 folder with folderId 12 under parent 4 gives "1_2_12_4". Only these four
        // values are joined, so items sharing all four get the same key.
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(this.category)).append("_")
                .append(String.valueOf(this.subType)).append("_")
                .append(String.valueOf(id)).append("_")
                .append(String.valueOf(this.parentFolderId));

        return sb.toString();
    }


    /**
     * Save to ContentValues
     *
     * @return ContentValues
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        // unique_id comes from getFullPath, so changing category, subType, the chosen ID or
        // parentFolderId changes the row's identity key.
        values.put("unique_id", getFullPath());
        values.put("category", category);
        values.put("sub_type", subType);
        // Stored as the numeric code that fromCursorWithCache passes back to
        // MediaCategory.fromCode.
        values.put("file_type", fileType.code);
        values.put("file_status", fileStatus);
        values.put("default_type", defaultType);
        values.put("share_folder_permission", sharePermission);
        values.put("parent_folder_id", parentFolderId);
        values.put("folder_id", folderId);
        values.put("file_id", fileId);
        values.put("trash_id", trashId);
        values.put("share_folder_id", shareFolderId);
        values.put("club_id", clubId);
        values.put("club_user_id", clubUserId);
        values.put("club_content_id", clubContentId);
        values.put("created_ymdt", createdYmdt);
        values.put("modified_ymdt", modifiedYmdt);
        values.put("accessed_ymdt", accessedYmdt);
        values.put("deleted_ymdt", deletedYmdt);
        values.put("sorted_ymdt", sortedYmdt);
        values.put("file_size", fileSize);
        values.put("child_file_count", childFileCount);
        values.put("remain_auto_deletion_day", remainAutoDeletionDay);
        // Flags are written as 1 or 0, which fromCursorWithCache reads back as nonzero for true.
        values.put("child_folder_yn", childFolderYn ? 1 : 0);
        values.put("shared_yn", sharedYn ? 1 : 0);
        values.put("sharing_yn", sharingYn ? 1 : 0);
        values.put("club_shared_yn", clubSharedYn ? 1 : 0);
        values.put("favorite_yn", favoriteYn ? 1 : 0);
        values.put("encrypted_yn", encryptedYn ? 1 : 0);
        values.put("blocked_yn", blockedYn ? 1 : 0);
        values.put("share_folder_owner_nickname", shareFolderOwnerNickname);
        values.put("file_name", fileName);
        values.put("download_uri", downloadUri);
        values.put("thumbnail_uri", thumbnailUri);
        // Written here but not read back by fromCursorWithCache, so this flag only flows into the
        // database.
        values.put("children_changed", childrenChanged ? 1 : 0);
        values.put("is_live_photo", isLivePhoto? 1 : 0);
        values.put("motion_photo_start_offset", motionPhotoStartOffset);
        values.put("motion_photo_length", motionPhotoLength);
        values.put("child_folder_count", childFolderCount);
        values.put("duration", duration);
        return values;
    }

    /**
     * Save to ContentValues (child_folder_count, duration 제외)
     *
     * @return ContentValues
     */
    public ContentValues toBasicContentValues() {
        // Uses the same keys as toContentValues except child_folder_count and duration. A SQLite
        // update built from these values leaves those two stored columns untouched.
        final ContentValues values = new ContentValues();
        values.put("unique_id", getFullPath());
        values.put("category", category);
        values.put("sub_type", subType);
        values.put("file_type", fileType.code);
        values.put("file_status", fileStatus);
        values.put("default_type", defaultType);
        values.put("share_folder_permission", sharePermission);
        values.put("parent_folder_id", parentFolderId);
        values.put("folder_id", folderId);
        values.put("file_id", fileId);
        values.put("trash_id", trashId);
        values.put("share_folder_id", shareFolderId);
        values.put("club_id", clubId);
        values.put("club_user_id", clubUserId);
        values.put("club_content_id", clubContentId);
        values.put("created_ymdt", createdYmdt);
        values.put("modified_ymdt", modifiedYmdt);
        values.put("accessed_ymdt", accessedYmdt);
        values.put("deleted_ymdt", deletedYmdt);
        values.put("sorted_ymdt", sortedYmdt);
        values.put("file_size", fileSize);
        values.put("child_file_count", childFileCount);
        values.put("remain_auto_deletion_day", remainAutoDeletionDay);
        values.put("child_folder_yn", childFolderYn ? 1 : 0);
        values.put("shared_yn", sharedYn ? 1 : 0);
        values.put("sharing_yn", sharingYn ? 1 : 0);
        values.put("club_shared_yn", clubSharedYn ? 1 : 0);
        values.put("favorite_yn", favoriteYn ? 1 : 0);
        values.put("encrypted_yn", encryptedYn ? 1 : 0);
        values.put("blocked_yn", blockedYn ? 1 : 0);
        values.put("share_folder_owner_nickname", shareFolderOwnerNickname);
        values.put("file_name", fileName);
        values.put("download_uri", downloadUri);
        values.put("thumbnail_uri", thumbnailUri);
        values.put("children_changed", childrenChanged ? 1 : 0);
        values.put("is_live_photo", isLivePhoto? 1 : 0);
        values.put("motion_photo_start_offset", motionPhotoStartOffset);
        values.put("motion_photo_length", motionPhotoLength);
        return values;
    }

    public boolean isFolder() {
        // subType 2 marks a folder. Every factory in this class goes through createFolder and so
        // sets it.
        return  (this.subType == 2);
    }

    @Override
    public long getItemId() {
        // The item ID is fileId for every category, including trash and club items, whose
        // getFullPath uses a different ID.
        return fileId;
    }

    @Override
    public long getClubId() {
        // Returns clubId as it is; it is set only from a cursor, a copy or a Parcel, so
        // factory-built objects report 0.
        return clubId;
    }

    /**
     * Asks the server to check the (hashed) password of this file (CheckPassword), on the calling
     * thread; the file stays protected, and savePassword keeps the password for the download.
     */
    @Override
    public OperationResult requestDecrypt(String encryptKey) {
        // Resolves the folder repository through the application's preferences object cast to
        // AppComponent. The disk ID is then read from that repository's preference manager.
        app.cloud.folder.inject.CloudFolderManagerImpl repository = (app.cloud.folder.inject.CloudFolderManagerImpl)
                ((AppComponent) CloudApplication.getInstance().getPreferences()).getRepository();
        long diskId = ((CloudPreferenceManager) repository.preferenceManager).getDiskId();
        // Sends the disk ID, fileId, downloadUri and the given key through changePassword and
        // returns that result unchanged. It neither calls savePassword nor changes encryptedYn
        // itself.
        return repository.cloudApi.changePassword(diskId, fileId, downloadUri, encryptKey);
    }

    @Override
    public MediaData getMediaData() {
        return buildMediaData();
    }

    /**
     * Club items (category 9) become a ClubMediaData. Every other category becomes a
     * GalleryMediaData whose mediaType depends on category; unlisted values such as 1 or 3 are
     * shown as FOLDER.
     */
    public MediaData buildMediaData() {

        // A ClubMediaData is filled and returned from this branch.
        if (category == 9) {                            // Club
            ClubMediaData clubMediaData = new ClubMediaData();
            clubMediaData.fileSize = this.fileSize;
            clubMediaData.fileId = this.fileId;
            clubMediaData.fileName = this.fileName;
            clubMediaData.modifiedTime = this.modifiedYmdt;
            clubMediaData.createdTime = this.createdYmdt;
            clubMediaData.thumbnailUri = this.thumbnailUri;
            clubMediaData.objectUri = this.downloadUri;
            // The boolean is boxed before being passed to setFavorite; the other club fields are
            // copied directly from this object.
            clubMediaData.setFavorite(Boolean.valueOf(this.favoriteYn));
            // 클럽 미디어를 반환한다.
            return clubMediaData;
        }

        GalleryMediaData galleryMediaData = new GalleryMediaData();
        switch (category) {
            case 2:                                     // Hidden
                galleryMediaData.mediaType = ListType.HIDDEN_FOLDER;
                break;
            case 5:                                     // Favorite
                galleryMediaData.mediaType = ListType.FAVORITE;
                break;
            case 7:                                     // Search
                galleryMediaData.mediaType = ListType.SEARCH;
                break;
            case 8:
                galleryMediaData.mediaType = ListType.SHARED_FOLDER;
                break;
            case 10:
                galleryMediaData.mediaType = ListType.TRANSFER_RESULT_FOLDER;
                break;
            case 11:
                galleryMediaData.mediaType = ListType.TRANSFER_RESULT_SHARED;
                break;
            default:
                galleryMediaData.mediaType = ListType.FOLDER;
                break;
        }

        // uniqueId here is the numeric fileId, not the getFullPath string that equals and
        // unique_id use.
        galleryMediaData.commonData.uniqueId = this.fileId;
        GalleryMediaData.ServerData serverData = galleryMediaData.serverData;
        // Several server fields take values from sources with different names: version from
        // fileStatus, revision from category, serverCreatedTime from shareFolderId, rotation from
        // sharePermission and starred from sharedYn. Readers of GalleryMediaData receive these
        // values under those names.
        serverData.version = this.fileStatus;
        serverData.revision = this.category;
        // Every gallery item built here gets the fixed value 1 for mediaFlags.
        galleryMediaData.mediaFlags = 1;
        serverData.serverFileSize = this.fileSize;
        serverData.serverFileId = this.fileId;
        serverData.serverFileName = this.fileName;
        serverData.serverParentId = this.parentFolderId;
        serverData.serverModifiedTime = this.modifiedYmdt;
        serverData.serverUpdatedTime = this.createdYmdt;
        serverData.thumbnailUri = this.thumbnailUri;
        serverData.downloadUri = this.downloadUri;
        serverData.serverCreatedTime = this.shareFolderId;
        serverData.rotation = this.sharePermission;
        serverData.starred = this.sharedYn;
        serverData.favorite = this.favoriteYn;
        serverData.serverKey = this.password;
        serverData.clubShared = this.clubSharedYn;
        serverData.hidden = this.encryptedYn;

        // commonData.fileType is set only for encrypted items. IMAGE, VIDEO and MUSIC carry over,
        // and any other type becomes ETC. For unencrypted items it keeps whatever GalleryMediaData
        // starts with.
        if (serverData.hidden) {
            if (this.fileType == MediaCategory.IMAGE) {
                galleryMediaData.commonData.fileType = MediaCategory.IMAGE;
            } else if (this.fileType == MediaCategory.VIDEO) {
                galleryMediaData.commonData.fileType = MediaCategory.VIDEO;
            } else if (this.fileType == MediaCategory.MUSIC) {
                galleryMediaData.commonData.fileType = MediaCategory.MUSIC;
            } else {
                galleryMediaData.commonData.fileType = MediaCategory.ETC;
            }
        }

        serverData.isLivePhoto = this.isLivePhoto;
        // Integer division by 1000 drops the remainder; a duration of 125900 gives 125.
        serverData.serverPlaytime = this.duration / 1000L;
        serverData.serverMotionPhotoStart = this.motionPhotoStartOffset;
        serverData.serverMotionPhotoLength = this.motionPhotoLength;
        // The same map object is handed over, so later changes through either side are visible to
        // both.
        serverData.extras = this.extraData;
        return galleryMediaData;
    }

    @Override
    public int describeContents() {
        // Returns 0 because writeToParcel writes only numbers, bytes and strings, no file
        // descriptors.
        return 0;
    }

    /**
     * 이 객체의 내용 값을 {@link Parcel} 객체에 직렬화하여 기록한다.<br/>
     * <b>!!WARNING!! : FileData(Parcel) 의 Reading 순서와 일치해야 함!!</b><br/>
     *
     * @param dest  {@link Parcel} 객체.
     * @param flags 추가적인 작업을 처리하기 위한 flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is six ints, seventeen longs, seven flag bytes, six strings, one byte and
        // four longs. A new field must be written and read at the same position in both methods.
        dest.writeInt(this.category);
        dest.writeInt(this.subType);
        // fileType is written as its code, so it must not be null when this runs.
        dest.writeInt(this.fileType.code);
        dest.writeInt(this.fileStatus);

        dest.writeInt(this.defaultType);
        dest.writeInt(this.sharePermission);

        dest.writeLong(this.parentFolderId);
        dest.writeLong(this.reservedLong);
        dest.writeLong(this.folderId);
        dest.writeLong(this.fileId);
        dest.writeLong(this.trashId);
        dest.writeLong(this.shareFolderId);
        dest.writeLong(this.clubId);
        dest.writeLong(this.clubUserId);
        dest.writeLong(this.clubContentId);
        dest.writeLong(this.createdYmdt);
        dest.writeLong(this.modifiedYmdt);
        dest.writeLong(this.accessedYmdt);
        dest.writeLong(this.deletedYmdt);
        dest.writeLong(this.sortedYmdt);
        dest.writeLong(this.fileSize);
        dest.writeLong(this.childFileCount);
        dest.writeLong(this.remainAutoDeletionDay);

        dest.writeByte((byte)(this.childFolderYn ? 1 : 0));
        dest.writeByte((byte)(this.sharedYn ? 1 : 0));
        dest.writeByte((byte)(this.sharingYn ? 1 : 0));
        dest.writeByte((byte)(this.clubSharedYn ? 1 : 0));
        dest.writeByte((byte)(this.favoriteYn ? 1 : 0));
        dest.writeByte((byte)(this.encryptedYn ? 1 : 0));
        dest.writeByte((byte)(this.blockedYn ? 1 : 0));

        dest.writeString(this.shareFolderOwnerNickname);
        dest.writeString(this.fileName);
        dest.writeString(this.downloadUri);
        dest.writeString(this.thumbnailUri);
        dest.writeString(this.password);
        dest.writeString(this.extraText);
        dest.writeByte((byte)(this.isLivePhoto ? 1 : 0));
        dest.writeLong(this.motionPhotoStartOffset);
        dest.writeLong(this.motionPhotoLength);
        dest.writeLong(this.childFolderCount);
        // childrenChanged and extraData are not written, so an object rebuilt from a Parcel has
        // childrenChanged false and extraData null.
        dest.writeLong(this.duration);

    }

    /**
     * 지정한 {@link Parcel}에서 FileData 객체를 역직렬화한다.
     *
     * @param in  {@link Parcel} 객체.
     */
    public FileData(Parcel in) {
        // Parcel values carry no names. Reading one field out of order shifts every later field,
        // so this sequence must mirror writeToParcel exactly.
        this.category = in.readInt();
        this.subType = in.readInt();
        // The int code is turned back into the fileType value by MediaCategory.fromCode, mirroring
        // writeToParcel's fileType.code.
        this.fileType = MediaCategory.fromCode(in.readInt());
        this.fileStatus = in.readInt();
        this.defaultType = in.readInt();
        this.sharePermission = in.readInt();

        this.parentFolderId = in.readLong();
        // Read between parentFolderId and folderId because writeToParcel writes it there, even
        // though nothing else in this class uses it.
        this.reservedLong = in.readLong();

        this.folderId = in.readLong();
        this.fileId = in.readLong();
        this.trashId = in.readLong();
        this.shareFolderId = in.readLong();
        this.clubId = in.readLong();
        this.clubUserId = in.readLong();
        this.clubContentId = in.readLong();
        this.createdYmdt = in.readLong();
        this.modifiedYmdt = in.readLong();
        this.accessedYmdt = in.readLong();
        this.deletedYmdt = in.readLong();
        this.sortedYmdt = in.readLong();
        this.fileSize = in.readLong();
        this.childFileCount = in.readLong();
        this.remainAutoDeletionDay = in.readLong();

        this.childFolderYn = (in.readByte() != 0);
        this.sharedYn = (in.readByte() != 0);
        this.sharingYn = (in.readByte() != 0);
        this.clubSharedYn = (in.readByte() != 0);
        this.favoriteYn = (in.readByte() != 0);
        this.encryptedYn = (in.readByte() != 0);
        this.blockedYn = (in.readByte() != 0);

        this.shareFolderOwnerNickname = in.readString();
        this.fileName = in.readString();
        this.downloadUri = in.readString();
        this.thumbnailUri = in.readString();
        this.password = in.readString();
        this.extraText=in.readString();
        this.isLivePhoto = (in.readByte() != 0 );
        this.motionPhotoStartOffset = in.readLong();
        this.motionPhotoLength = in.readLong();
        this.childFolderCount = in.readLong();
        this.duration = in.readLong();
    }





    /**
     * Keeps one column-index set per ordinal, so fromCursorWithCache calls getColumnIndex once per
     * cursor layout instead of once per row.
     */
    public static class ColumnIndexCache {

        /**
         * Keyed by the ordinal given to fromCursorWithCache; it stays null until the first cursor
         * read creates it.
         */
        public SparseArray<ColumnIndexes> columnIndexCache;

        /**
         * Base type of the cached entries. Its constructor reads nothing from the cursor, and
         * fromCursorWithCache casts each entry to CursorColumnIndexes.
         */
        public abstract static class ColumnIndexes {

            public ColumnIndexes(Cursor c) {
            }
        }

        public static class CursorColumnIndexes extends ColumnIndexes {

            public int categoryIdx;
            public int subTypeIdx;
            public int fileTypeIdx;
            public int fileStatusIdx;
            public int defaultTypeIdx;
            public int sharePermissionIdx;
            public int parentFolderIdIdx;
            public int folderIdIdx;
            public int fileIdIdx;
            public int trashIdIdx;
            public int shareFolderIdIdx;
            public int clubIdIdx;
            public int clubUserIdIdx;
            public int clubContentIdIdx;
            public int createdIdx;
            public int modifiedIdx;
            public int accessedIdx;
            public int deletedIdx;
            public int sortedIdx;
            public int fileSizeIdx;
            public int childFileCountIdx;
            public int remainDeletionIdx;
            public int childFolderYnIdx;
            public int sharedYnIdx;
            public int sharingYnIdx;
            public int clubSharedYnIdx;
            public int favoriteYnIdx;
            public int encryptedYnIdx;
            public int blockedYnIdx;
            public int nicknameIdx;
            public int fileNameIdx;
            public int downloadUriIdx;
            public int thumbnailUriIdx;
            public int livePhotoIdx;
            public int motionOffsetIdx;
            public int motionLengthIdx;
            public int childFolderCountIdx;
            public int durationIdx;

            /**
             * Resolves every column name once. getColumnIndex returns -1 for a name the cursor
             * lacks, and that -1 is cached for every later read of the same ordinal.
             */
            public CursorColumnIndexes(Cursor c) {
                super(c);

                categoryIdx = c.getColumnIndex("category");
                subTypeIdx = c.getColumnIndex("sub_type");
                fileTypeIdx = c.getColumnIndex("file_type");
                fileStatusIdx = c.getColumnIndex("file_status");
                defaultTypeIdx = c.getColumnIndex("default_type");
                sharePermissionIdx = c.getColumnIndex("share_folder_permission");
                parentFolderIdIdx = c.getColumnIndex("parent_folder_id");
                folderIdIdx = c.getColumnIndex("folder_id");
                fileIdIdx = c.getColumnIndex("file_id");
                trashIdIdx = c.getColumnIndex("trash_id");
                shareFolderIdIdx = c.getColumnIndex("share_folder_id");
                clubIdIdx = c.getColumnIndex("club_id");
                clubUserIdIdx = c.getColumnIndex("club_user_id");
                clubContentIdIdx = c.getColumnIndex("club_content_id");
                createdIdx = c.getColumnIndex("created_ymdt");
                modifiedIdx = c.getColumnIndex("modified_ymdt");
                accessedIdx = c.getColumnIndex("accessed_ymdt");
                deletedIdx = c.getColumnIndex("deleted_ymdt");
                sortedIdx = c.getColumnIndex("sorted_ymdt");
                fileSizeIdx = c.getColumnIndex("file_size");
                childFileCountIdx = c.getColumnIndex("child_file_count");
                remainDeletionIdx = c.getColumnIndex("remain_auto_deletion_day");
                childFolderYnIdx = c.getColumnIndex("child_folder_yn");
                sharedYnIdx = c.getColumnIndex("shared_yn");
                sharingYnIdx = c.getColumnIndex("sharing_yn");
                clubSharedYnIdx = c.getColumnIndex("club_shared_yn");
                favoriteYnIdx = c.getColumnIndex("favorite_yn");
                encryptedYnIdx = c.getColumnIndex("encrypted_yn");
                blockedYnIdx = c.getColumnIndex("blocked_yn");
                nicknameIdx = c.getColumnIndex("share_folder_owner_nickname");
                fileNameIdx = c.getColumnIndex("file_name");
                downloadUriIdx = c.getColumnIndex("download_uri");
                thumbnailUriIdx = c.getColumnIndex("thumbnail_uri");
                livePhotoIdx = c.getColumnIndex("is_live_photo");
                motionOffsetIdx = c.getColumnIndex("motion_photo_start_offset");
                motionLengthIdx = c.getColumnIndex("motion_photo_length");
                childFolderCountIdx = c.getColumnIndex("child_folder_count");
                durationIdx = c.getColumnIndex("duration");
            }
        }

        /**
         * A nested static holder: the JVM creates instance when this class is first used, giving
         * one shared cache without extra checks.
         */
        public static class SharedCacheHolder {
            public static final ColumnIndexCache instance = new ColumnIndexCache();
        }
    }
}
