/*
 * Asks the gallery service for change-log entries starting at a given id and turns each entry into
 * a SyncRecord. Entries are parsed by GetList.parseItem with no default action. Each entry's own
 * ACTION code therefore decides whether size, favorite flags and URIs are read. The record's id is
 * then set from CHANGE_LOG_ID, and lastChangeLogId ends as the highest such id seen.
 */
package api.gallery;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.request.ContentResponseTask;
import app.content.model.SyncRecord;
import app.net.task.ApiResult;
import app.util2.Logger;

import e.a.a.a.config.AppConfig;

public class GetChangeLog extends ContentResponseTask {
    public final long fromChangeLogId;
    public final long toChangeLogId;


    public ArrayList<SyncRecord> changes;
    public long lastChangeLogId;

    public GetChangeLog(long fromChangeLogId, long toChangeLogId) {
        super(AppConfig.getGalleryApiUrl(), "Fennedex", "gallery", "GetChangeLog");

        this.fromChangeLogId = fromChangeLogId;
        this.toChangeLogId  = toChangeLogId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();

        try {
            body.put("FROM_CHANGE_LOG_ID", fromChangeLogId);

            // Only a positive upper bound is sent. A value of 0 or less sends FROM_CHANGE_LOG_ID
            // alone.
            if(toChangeLogId > 0) {
                body.put("TO_CHANGE_LOG_ID", toChangeLogId);
            }

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("GalleryGetChangeLogApi", "failed to make body", e);
            }
            return null;
        }

        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        result = super.finish(result, json);

        if (result.code == 0) {
            // changes is replaced before parsing, so after a parse error it holds only the entries
            // read before the failure.
            changes = new ArrayList<>();

            try {
                JSONArray arr = json.getJSONArray("CHANGE_LOG_LIST");

                JSONObject object;
                SyncRecord index;
                for (int i=0, total = arr.length(); i < total; ++i) {
                    object = arr.getJSONObject(i);

                    // Passing null makes parseItem read ACTION from the entry itself. A missing
                    // ACTION therefore fails the whole call.
                    index = GetList.parseItem(object, null);
                    index.id = object.getLong("CHANGE_LOG_ID");

                    changes.add(index);

                    // lastChangeLogId is not reset before the loop, so it starts from its current
                    // value, which is 0 on a new task. For ids 7, 12 and 9 it ends at 12. An empty
                    // list leaves it unchanged.
                    lastChangeLogId = Math.max(index.id, lastChangeLogId);
                }

            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("GalleryGetChangeLogApi", "failed to parse.", e);
                }
                result.code = 101;
            }
        }

        return result;
    }
}
