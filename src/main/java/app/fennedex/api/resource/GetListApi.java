/*
 * Requests one page of a folder's children and parses the reply into a single list of FileData.
 * The constructor fixes every request input. buildParams turns those inputs into the request body.
 * Once the base class reports code 0, finish fills files, folderName and reachedEnd from the
 * response. Folders and files arrive in separate arrays and are merged into files in an order the
 * server picks. Any parse failure sets the result code to 101 and can leave the output fields
 * partly filled.
 */
package app.fennedex.api.resource;

import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import app.api.request.ContentResponseTask;
import app.content.model.SortField;
import app.content.model.SortOrder;
import app.net.task.ApiResult;
import app.util2.Logger;
import e.a.a.a.config.AppConfig;
import app.common.CollectionUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetListApi extends ContentResponseTask {
    // input
    public final String secretToken;
    public final long diskId;
    public final long folderId;
    public final int markerStart;
    public final int markerCount;
    public final SortField sortType;
    public final SortOrder orderType;
    // output
    public ArrayList<FileData> files;
    /**
     * finish sets this to true when the server returns MARKER_START 0 or when fewer items came
     * back than markerCount; finish never sets it back to false.
     */
    public boolean reachedEnd;
    public String folderName;

    /**
     * 목록 조회
     *
     * @param diskId      조회하려는 디스크의 아이디
     * @param folderId    부모 폴더 아이디
     * @param markerStart 리스트 시작 marker
     * @param markerCount 조회할 수
     * @param sortType    SortField
     * @param orderType   SortOrder
     */
    public GetListApi(final String secretToken, final long diskId, final long folderId,
                      final int markerStart, final int markerCount,
                      final SortField sortType, final SortOrder orderType) {
        super(AppConfig.getSecretApiUrl(),
                "Fennedex", "resource", "GetList");
        this.secretToken = secretToken;
        this.diskId = diskId;
        this.folderId = folderId;
        this.markerStart = markerStart;
        this.markerCount = markerCount;
        this.sortType = sortType;
        this.orderType = orderType;
    }

    @Override
    public JSONObject buildParams() {
        final JSONObject body = new JSONObject();
        try {
            body.put("SECRET_TOKEN", secretToken);
            body.put("DISK_ID", diskId);
            body.put("FOLDER_ID", folderId);

            // The paging fields are sent only as a pair: (0, 50) sends both, while (-1, 50) or (0,
            // 0) sends neither.
            if (markerStart > -1 && markerCount > 0) {
                body.put("MARKER_START", markerStart);
                body.put("MARKER_COUNT", markerCount);
            }

            // sortType and orderType must be non-null, because their code values are dereferenced
            // here.
            body.put("SORT", sortType.code);
            body.put("ORDER", orderType.code);
            return body;
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("HiddenGetListApi", "failed to make body", e);
            }
        }
        return null;
    }

    /**
     * This appends to files rather than replacing it, so files must already exist; finish creates
     * it before calling here. Each entry is parsed with the constant 2 and this request's
     * folderId.
     */
    public final void addFolders(final JSONObject respBody) throws JSONException {
        final JSONArray folderList = respBody.getJSONArray("FOLDER_LIST");
        final int len = folderList.length();
        for (int i = 0; i < len; ++i) {
            files.add(CollectionUtil.parseFolderData(
                    2, folderList.getJSONObject(i), folderId));
        }
    }

    public final void addFiles(final JSONObject respBody) throws JSONException {
        final JSONArray fileList = respBody.getJSONArray("FILE_LIST");
        final int len = fileList.length();
        for (int i = 0; i < len; ++i) {
            files.add(CollectionUtil.parseFileData(
                    2, fileList.getJSONObject(i), folderId));
        }
    }

    @Override
    public ApiResult finish(final ApiResult apiResult, final JSONObject respBody) {
        ApiResult ret = super.finish(apiResult, respBody);
        if (ret.code == 0) {
            // A fresh list is made on each successful finish; files stays null when the base
            // result code is non-zero.
            files = new ArrayList<FileData>();
            try {
                long marker = respBody.getLong("MARKER_START");
                if (marker == 0L) {
                    reachedEnd = true;
                }
                // 우선 할당값이 '0'인 것을 기준으로 폴더 리스트를 먼저 파싱하고 파일 리스트를 파싱한다.
                if (respBody.getInt("PRIORITY") == 0) {
                    addFolders(respBody);
                    addFiles(respBody);
                } else {
                    addFiles(respBody);
                    addFolders(respBody);
                }
                // FOLDER_NAME is read after both lists, so a missing name still fails the whole
                // parse with code 101 even though files is already filled.
                folderName = respBody.getString("FOLDER_NAME");
                // Folders and files are counted together. Example: markerCount 50 with 20 folders
                // plus 10 files gives 30 < 50, so this is the last page. With markerCount 0 this
                // test is never true, and only MARKER_START decides.
                if (files.size() < markerCount) {
                    reachedEnd = true;
                }
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("HiddenGetListApi", "failed to parse.", e);
                }
                ret.code = 101;
            }
        }
        return ret;
    }
}
