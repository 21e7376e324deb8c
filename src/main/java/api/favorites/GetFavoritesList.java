/*
 * Fetches one page of favorite folders and files from the folder service in a chosen sort order.
 * buildParams sends the optional paging window plus the sort and order codes. finish parses the
 * FOLDER_LIST and FILE_LIST arrays separately and then merges them into items. The server's
 * PRIORITY value decides which group goes first in that merge.
 */
package api.favorites;

import android.util.Log;

import com.skt.prod.cloud.model.FileData;

import app.content.model.SortField;
import app.content.model.SortOrder;
import app.api.request.ContentResponseTask;
import app.net.task.ApiResult;
import app.util2.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.CollectionUtil;

import e.a.a.a.config.AppConfig;

public class GetFavoritesList extends ContentResponseTask {
    /**
     * This is the paging start. Any value below 0 turns paging off in buildParams.
     */
    public final int markerStart;
    public final int markerCount;
    public final SortField sort;
    public final SortOrder order;

    public ArrayList<FileData> items;
    public boolean hasMore;

    public GetFavoritesList(int starter, int count, SortField sort, SortOrder order) {
        super(AppConfig.getFolderApiUrl(), "Fennedex", "service", "GetFavoritesList");

        this.markerStart = starter;
        this.markerCount = count;
        this.sort = sort;
        this.order = order;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();

        try {
            // Paging keys are sent only as a pair. Start 0 with count 50 sends both keys, while
            // start -1 or count 0 sends neither, leaving only SORT and ORDER in the request.
            if(markerStart > -1 && markerCount > 0) {
                body.put("MARKER_START", markerStart);
                body.put("MARKER_COUNT", markerCount);
            }
            // sort and order must be non-null. A null here throws NullPointerException, which the
            // JSONException handler does not catch.
            body.put("SORT", sort.code);
            body.put("ORDER", order.code);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("GetFavoriteFolderListApi", "failed to make body", e);
            }
            return null;
        }

        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        result = super.finish(result, json);

        if (result.code == 0) {
            // items holds only the current page and is replaced on each successful reply.
            this.items = new ArrayList<>();
            ArrayList<FileData> folders = new ArrayList<>();
            ArrayList<FileData> f = new ArrayList<>();
            try {
                if(json.getLong("MARKER_START") == 0) {
                    this.hasMore = true;
                }

                JSONArray arr = json.getJSONArray("FOLDER_LIST");
                int total = arr.length();
                JSONObject jsObj;
                for (int i = 0; i < total; ++i) {
                    jsObj = arr.getJSONObject(i);
                    folders.add(CollectionUtil.fromJson(jsObj));
                }

                arr = json.getJSONArray("FILE_LIST");

                total = arr.length();

                FileData data;
                for (int i = 0; i < total; ++i) {
                    data = CollectionUtil.fromJson(5, arr.getJSONObject(i), 0);
                    // Only file entries get favoriteYn forced to true. Folders are kept exactly as
                    // CollectionUtil.fromJson returned them.
                    data.favoriteYn = true;
                    f.add(data);
                }
                // PRIORITY 0 lists folders before files
                if (json.getInt("PRIORITY") == 0) {
                    this.items.addAll(folders);
                    this.items.addAll(f);
                } else {
                    this.items.addAll(f);
                    this.items.addAll(folders);
                }
                if(this.items.size() < markerCount) {
                    this.hasMore = true;
                }

            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("GetFavoriteFolderListApi", "failed to parse.", e);
                }
                // On a parse error items stays empty, because the merge runs only after both
                // arrays and PRIORITY have been read.
                result.code = 101;
            }
        }

        return result;
    }

}
