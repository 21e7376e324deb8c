/*
 * Renames one share file or folder and reports the outcome for that item. buildParams sends a
 * single row in FOLDER_LIST or FILE_LIST and leaves the other array empty. After a code-0 base
 * result, finish reads the first row of the reply and either builds renamedItem from item with the
 * server's name or replaces the result code with the row's RET_CODE.
 */
package app.share.api;

import android.util.Log;

import app.net.task.ApiResult;
import app.util2.Logger;

import com.skt.prod.cloud.model.FileData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenameShareItemApi extends ShareApiRequest {
    public final FileData item;
    public final String newName;
    /**
     * Null unless the RET_CODE read from the reply is 0.
     */
    public FileData renamedItem;

    public RenameShareItemApi(FileData item, String newName) {
        super("Rename");
        this.item = item;
        this.newName = newName;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            JSONArray folder = new JSONArray();
            JSONArray file = new JSONArray();
            JSONObject itemData = new JSONObject();
            itemData.put("SHARE_FOLDER_ID", item.shareFolderId);
            // sub type 2 marks a folder
            if (item.subType == 2) {
                itemData.put("FOLDER_ID", item.folderId);
                itemData.put("FOLDER_NAME", newName);
                folder.put(itemData);
            } else {
                itemData.put("FILE_ID", item.fileId);
                itemData.put("FILE_NAME", newName);
                file.put(itemData);
            }
            params.put("FOLDER_LIST", folder);
            params.put("FILE_LIST", file);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ShareFolderRenameApi", "failed to make body", e);
            }
            return null;
        }
        return params;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject jsonResponse) {
        result = super.finish(result, jsonResponse);
        if (result.code == 0) {
            // code starts at 101, so a reply with neither list, with only empty lists, or whose
            // parsing throws before any RET_CODE is read ends up as result code 101.
            String newName = null;
            int code = 101;
            try {
                if (jsonResponse.has("FOLDER_LIST")) {
                    JSONArray folders = jsonResponse.getJSONArray("FOLDER_LIST");
                    if (folders.length() > 0) {
                        JSONObject folder = folders.getJSONObject(0);
                        newName = folder.getString("FOLDER_NAME");
                        code = folder.getInt("RET_CODE");
                    }
                }
                // FILE_LIST is read after FOLDER_LIST, so if both hold rows, the file row's name
                // and RET_CODE win.
                if (jsonResponse.has("FILE_LIST")) {
                    JSONArray folders = jsonResponse.getJSONArray("FILE_LIST");
                    if (folders.length() > 0) {
                        JSONObject folder = folders.getJSONObject(0);
                        newName = folder.getString("FILE_NAME");
                        code = folder.getInt("RET_CODE");
                    }
                }
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("ShareFolderRenameApi", "failed to parse.", e);
                }
            }
            if (code == 0) {
                // The copy gets the new name in fileName whether the item is a file or a folder.
                renamedItem = new FileData(item);
                renamedItem.fileName = newName;
            } else {
                result.code = code;
            }
        }
        return result;
    }
}
