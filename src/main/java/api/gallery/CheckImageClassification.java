/*
 * Sends a search keyword and a list of file ids to the gallery service's
 * ExcludeImageClassification operation. It records which ids came back with RET_CODE 0.
 * buildParams wraps each id in its own FILE_ID object. finish collects the accepted ids into
 * classifiedIds in response order and leaves out every entry with a non-zero code.
 */
package api.gallery;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import app.net.task.ApiResult;
import app.util2.Logger;

import e.a.a.a.config.AppConfig;

public class CheckImageClassification extends ContentResponseTask {
    public final String keyword;

    public final List<Long> fileIds;
    /**
     * Null until a reply with code 0 has a readable FILE_LIST. The ids appear in the order the
     * server returned them, not the request order.
     */
    public List<Long> classifiedIds;

    public CheckImageClassification(String keyword, List<Long> fileIds) {
        super(AppConfig.getGalleryApiUrl(), "Fennedex", "gallery", "ExcludeImageClassification");

        this.keyword = keyword;
        this.fileIds = fileIds;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();

        try {
            JSONArray f = new JSONArray();
            body.put("SEARCH_KEYWORD", this.keyword);
            for(Long fileId : fileIds) {
                final JSONObject ff = new JSONObject();
                ff.put("FILE_ID", fileId);
                f.put(ff);
            }
            body.put("FILE_LIST", f);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("GalleryCheckImageClassificationApi", "failed to make body", e);
            }
            return null;
        }

        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        result = super.finish(result, json);

        if (result.code == 0) {
            try {
                JSONArray arr = json.getJSONArray("FILE_LIST");
                // Created only after FILE_LIST is found, so a reply without that array leaves
                // classifiedIds at its old value while the code becomes 101.
                classifiedIds = new ArrayList<>();

                int total = arr.length();
                JSONObject item;
                Long fileId;
                for (int idx=0; idx < total; ++idx) {
                    item = arr.getJSONObject(idx);
                    // Entries with a non-zero RET_CODE are dropped without record. An accepted
                    // entry with no FILE_ID throws and ends parsing, keeping the ids already
                    // added.
                    if(item.getInt("RET_CODE") == 0) {
                        fileId = item.getLong("FILE_ID");
                        classifiedIds.add(fileId);
                    }
                }
            }  catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("GalleryCheckImageClassificationApi", "failed to parse.", e);
                }
                result.code = 101;
            }
        }
        return result;
    }
}
