/*
 * Loads one page of the gallery list and converts each entry into a SyncRecord. buildParams sends
 * the offset and page size. finish reads the server's LAST_CHANGE_LOG_ID and MARKER_START along
 * with GALLERY_LIST, and parses every entry with parseItem forced to the ADDED action. The
 * change-log request also uses parseItem, passing a null action so each entry's ACTION code
 * applies. parseItem stores response keys in SyncRecord fields whose names differ from the keys.
 */
package api.gallery;

import android.util.Log;

import app.content.model.ChangeAction;
import app.content.model.MediaCategory;
import app.content.model.SyncRecord;
import app.api.request.ContentResponseTask;
import app.net.task.ApiResult;
import app.util2.DateTimeUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import e.a.a.a.config.AppConfig;

public class GetList extends ContentResponseTask {
    public final long markerStart;
    public final int markerCount;


    public ArrayList<SyncRecord> items;
    public long lastChangeLogId;
    /**
     * Holds the MARKER_START the server echoed back. It is read as an int even though the request
     * marker is a long.
     */
    public int responseMarker;

    public GetList(long offset, int limit) {
        super(AppConfig.getGalleryApiUrl(), "Fennedex", "gallery", "GetList");

        this.markerStart = offset;
        this.markerCount = limit;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();

        try {
            body.put("MARKER_START", this.markerStart);
            body.put("MARKER_COUNT", this.markerCount);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("GalleryGetListApi", "failed to make body", e);
            }
            return null;
        }

        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject json) {
        result = super.finish(result, json);

        if (result.code == 0) {
            // items is replaced before parsing, so a parse error leaves it holding only the
            // entries read so far.
            items = new ArrayList<>();
            try {
                lastChangeLogId = json.getLong("LAST_CHANGE_LOG_ID");
                responseMarker = json.getInt("MARKER_START");

                JSONArray arr = json.getJSONArray("GALLERY_LIST");

                JSONObject object;
                SyncRecord index;
                for (int i=0, total = arr.length(); i < total; ++i) {
                    object = arr.getJSONObject(i);

                    index = parseItem(object, ChangeAction.ADDED);

                    items.add(index);
                }

            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("GalleryGetListApi", "failed to parse.", e);
                }
                result.code = 101;
            }
        }

        return result;
    }

    /**
     * FILE_ID, FILE_NAME and FILE_TYPE are required for every action and throw if missing.
     * FILE_SIZE is required unless the action is DELETED. Every other key is optional and falls
     * back to 0, an empty string or null.
     */
    public static SyncRecord parseItem(JSONObject object, ChangeAction defaultAction) throws JSONException {
        final ChangeAction action;

        if (defaultAction == null) {
            action = ChangeAction.fromCode(object.getInt("ACTION"));
        } else {
            action = defaultAction;
        }

        long id = object.getLong("FILE_ID");

        String name = object.getString("FILE_NAME");
        long type = object.getLong("FILE_TYPE");
        // size is 0 on delete
        long size = action == ChangeAction.DELETED ? 0 : object.getLong("FILE_SIZE");


        // skip on delete
        final Boolean favorited, clubShared;

        if(action == ChangeAction.DELETED) {
            favorited = null;
            clubShared = null;
        } else {
            final String str_1 = object.optString("FAVORITE_YN", null);
            // The flag has three states. "Y" gives true, any other non-empty text gives false, and
            // a missing or empty value gives null.
            favorited = !ValidatorUtil.isEmpty(str_1) ? ValidatorUtil.equalsNullSafe(str_1, "Y") : null;

            final String str_2 = object.optString("CLUB_SHARE_YN", null);
            clubShared = !ValidatorUtil.isEmpty(str_2) ? ValidatorUtil.equalsNullSafe(str_2, "Y") : null;
        }

        // skip on delete
        String serverId = action == ChangeAction.DELETED ? null : object.optString("THUMBNAIL_URI");
        final String checksum = action == ChangeAction.DELETED ? null : object.optString("DOWNLOAD_URI");


        final String model = object.optString("MODEL");

        final String sort = object.optString("SORT_YMDT");
        final java.util.Date sortYmdt = (sort != null) ? DateTimeUtils.parseIso8601(sort) : null;

        // 1000 ms to 1 sec
        final Long parentId;

        if (object.has("DURATION")) {
            // Example: DURATION 65999 becomes parentId 65 below, because the long division drops
            // the remainder. A missing key keeps null.
            parentId = object.optLong("DURATION");
        } else {
            parentId = null;
        }

        // MD5_HASH is kept as null when absent. The optString fields instead yield an empty string
        // when their key is missing.
        final String shareYn = object.has("MD5_HASH") ? object.getString("MD5_HASH") : null;

        final int width = object.optInt("WIDTH");
        final int height = object.optInt("HEIGHT");

        long start = object.optLong("MOTION_PHOTO_START");
        long end = object.optLong("MOTION_PHOTO_END");


        // Key-to-field mapping: FILE_ID goes into retryTime, FILE_SIZE into modifiedTime,
        // FAVORITE_YN into shared and CLUB_SHARE_YN into deleted. The sort date goes into
        // sentBytes, MODEL into mimeType and MD5_HASH into name. WIDTH goes into status and HEIGHT
        // into retryCount.
        SyncRecord data = new SyncRecord();
        data.folder = action;
        data.retryTime = id;
        data.remotePath = ValidatorUtil.isEmpty(name) ? null : name;
        // FILE_TYPE is read as a long and narrowed to int before the category lookup.
        data.category = MediaCategory.fromCode((int)type);

        data.modifiedTime = size;

        data.shared = favorited;
        data.deleted = clubShared;

        // The sort date is stored as epoch milliseconds, or as 0 when parsing gave no date.
        data.sentBytes = (sortYmdt != null) ? sortYmdt.getTime() : 0;
        // if thumb empty
        data.serverId = ValidatorUtil.isEmpty(serverId) ? null : serverId;
        // if down empty
        data.checksum = ValidatorUtil.isEmpty(checksum) ? null : checksum;
        data.mimeType = ValidatorUtil.isBlank(model) ? null : model;
        data.parentId = parentId != null ? (long)parentId / 1000 : null;
        data.name = shareYn;
        data.status = width;
        data.retryCount = height;

        // motion photo start and length
        data.startTime = start;
        // Example: start 1500 and end 4000 give startTime 1500 and endTime 2500. With neither key
        // present, both are 0.
        data.endTime = end - start;

        return data;
    }
}
