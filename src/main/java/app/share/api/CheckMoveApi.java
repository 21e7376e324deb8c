/*
 * Asks the "CheckMove" share API whether selected folders and files can be moved into a target
 * folder, and parses the reply into CloudEntry items. buildParams sorts the final FileData list
 * into FOLDER_LIST or FILE_LIST by subType. finish builds an index from that same list, so
 * returned entries are matched against the original selection through CollectionUtil.parseItem.
 * items is null until a successful finish.
 */
package app.share.api;

import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import app.cloud.files.CloudEntry;
import app.net.task.ApiResult;
import app.util2.Logger;
import support.collection.ItemIndex;
import app.common.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공유폴더 간 이동할 수 있는지 정보를 조회한다.
 */
public class CheckMoveApi extends ShareApiRequest {

    /**
     * Always sent as TYPE.
     */
    public final long type;

    /**
     * Sent only when greater than 0; otherwise TARGET_SHARE_FOLDER_ID is left out.
     */
    public final long targetShareFolderId;

    /**
     * Sent only when greater than 0; otherwise TARGET_DISK_ID is left out.
     */
    public final long targetDiskId;

    /**
     * Always sent, even when 0.
     */
    public final long targetParentFolderId;

    /**
     * When positive, it goes into each entry of both lists as SOURCE_DISK_ID.
     */
    public final long sourceDiskId;

    /**
     * Final here, so the selection used for the request is the one indexed in finish.
     */
    public final List<FileData> files;

    public ArrayList<CloudEntry> items;

    /**
     * Class constructor.
     *
     * @param type 대상폴더 구분
     * @param targetShareFolderId 대상 폴더 식별아이디
     * @param targetDiskId        대상 디스크 식별아이디
     * @param targetParentFolderId 대상 부모 폴더 식별아이디.
     * @param sourceDiskId 디스크폴더 식별아이디.
     * @param files 선택 폴더 및 파일 아이템 [{SOURCE_SHARE_FOLDER_ID, [FOLDER_ID|FILE_ID]}]
     */
    public CheckMoveApi(long type, long targetShareFolderId, long targetDiskId, long targetParentFolderId, long sourceDiskId, List<FileData> files) {
        super("CheckMove");

        this.type = type;
        this.targetShareFolderId = targetShareFolderId;
        this.targetDiskId = targetDiskId;
        this.targetParentFolderId = targetParentFolderId;
        this.sourceDiskId = sourceDiskId;
        this.files = files;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            body.put("TYPE", type);

            if (targetShareFolderId > 0) {
                body.put("TARGET_SHARE_FOLDER_ID", targetShareFolderId);
            }

            if (targetDiskId > 0) {
                body.put("TARGET_DISK_ID", targetDiskId);
            }
            body.put("TARGET_PARENT_FOLDER_ID", targetParentFolderId);

            JSONArray folderArray = new JSONArray();
            JSONArray fileArray = new JSONArray();

            // With no selection, FOLDER_LIST and FILE_LIST are still sent as empty arrays.
            if (!CollectionUtil.isEmptyCollection(files)) {
                for (FileData file : files) {
                    JSONObject fileObj = new JSONObject();
                    if (file.shareFolderId > 0) {
                        fileObj.put("SOURCE_SHARE_FOLDER_ID", file.shareFolderId);
                    }
                    if (sourceDiskId > 0) {
                        fileObj.put("SOURCE_DISK_ID", sourceDiskId);
                    }
                    // An entry with subType 2 is sent as a folder with FOLDER_ID, and any other
                    // subType as a file with FILE_ID. For example, subType 1 with fileId 55 and
                    // shareFolderId 0 becomes {"FILE_ID":55} in FILE_LIST, with no source share
                    // folder id.
                    if (file.subType == 2) {
                        fileObj.put("FOLDER_ID", file.folderId);
                        folderArray.put(fileObj);
                    } else {
                        fileObj.put("FILE_ID", file.fileId);
                        fileArray.put(fileObj);
                    }
                }
            }

            body.put("FOLDER_LIST", folderArray);
            body.put("FILE_LIST", fileArray);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderCheckMoveApi", "failed to make body", e);
            }
            return null;
        }
        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject resParams) {
        result = super.finish(result, resParams);
        if (result.code != 0) {
            return result;
        }

        // A new list on each successful finish. Entries that parseItem cannot match or parse come
        // back as null and are skipped.
        items = new ArrayList<CloudEntry>();
        // Uses the field; inside the FILE_LIST block a local files array hides it.
        final ItemIndex<FileData> itemIndex = CollectionUtil.buildIndex(files);
        try {
            // Each response list is optional, and a missing one is skipped without error.
            if (resParams.has("FOLDER_LIST")) {
                final JSONArray folders = resParams.getJSONArray("FOLDER_LIST");
                final int folderCount = folders.length();
                for (int index = 0; index < folderCount; index++) {
                    final JSONObject folder = folders.getJSONObject(index);
                    final CloudEntry item = CollectionUtil.parseItem(folder, itemIndex);
                    if (item != null) items.add(item);
                }
            }
            if (resParams.has("FILE_LIST")) {
                final JSONArray files = resParams.getJSONArray("FILE_LIST");
                final int fileCount = files.length();
                for (int index = 0; index < fileCount; index++) {
                    final JSONObject file = files.getJSONObject(index);
                    final CloudEntry item = CollectionUtil.parseItem(file, itemIndex);
                    if (item != null) items.add(item);
                }
            }
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderCheckMoveApi", "failed to parse.", e);
            }
            // Entries parsed before the bad one stay in items, and the code is set to 101.
            result.code = 101;
        }

        return result;
    }
}
