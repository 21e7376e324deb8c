/*
 * Requests one page of a club's media contents and turns the reply into ClubMediaData objects. The
 * constructor fixes the club, a server TYPE code derived from the scope, and the paging window.
 * buildParams sends these as the request body. Once the inherited finish leaves code 0, finish
 * reads the next page marker and every content entry. Callers read nextMarker and contentList
 * after finish; contentList stays null if the reply was never parsed.
 */
package app.club.api;

import android.util.Log;

import app.content.model.MediaCategory;
import app.content.model.MediaScope;
import app.net.task.ApiResult;
import app.util2.DateTimeUtils;
import app.util2.Logger;
import com.skt.prod.cloud.model.ClubMediaData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubContentListApi extends ClubApiRequest {
    public final long clubId;
    public final long contentType;
    public final long markerStart;
    public final long markerCount;

    /**
     * Stays -1 until a reply that reaches the parsing step supplies MARKER_START.
     */
    public long nextMarker = -1L;
    public ArrayList<ClubMediaData> contentList;

    public ClubContentListApi(long clubId, MediaScope scope, long markerStart, long markerCount) {
        super("GetClubContentList");

        this.clubId = clubId;

        // 서버의 TYPE 값은 scope 순서와 다르게 매핑됨
        switch (scope.ordinal()) {
        // The switch keys on the ordinal, so ordinal 0 sends TYPE 0, ordinal 1 sends 2 and ordinal
        // 2 sends 1; reordering the MediaScope constants silently changes the TYPE requested.
        case 0:
            this.contentType = 0;
            break;
        case 1:
            this.contentType = 2;
            break;
        case 2:
            this.contentType = 1;
            break;
        // A scope with ordinal 3 or higher cannot be used to construct this request.
        default:
            throw new IllegalArgumentException();
        }

        this.markerStart = markerStart;
        this.markerCount = markerCount;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {
            // CLUB_ID is left out when clubId is zero or negative, while TYPE, the marker window
            // and the fixed ORDER of 1 are always sent.
            if (clubId > 0) {
                body.put("CLUB_ID", clubId);
            }
            body.put("TYPE", contentType);
            body.put("MARKER_START", markerStart);
            body.put("MARKER_COUNT", markerCount);
            body.put("ORDER", 1);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ClubGetClubContentListApi", "failed to make body", e);
            }
            // A null body is returned instead of a partial one, so callers of buildParams must
            // handle null.
            return null;
        }
        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        result = super.finish(result, response);

        // Parsing happens only when the inherited finish left code 0; otherwise nextMarker and
        // contentList keep their previous values.
        if (result.code != 0) {
            return result;
        }
        try {

            // 마커 정보 수신

            nextMarker = response.getLong("MARKER_START");
            JSONArray contentArray = response.getJSONArray("CLUB_CONTENT_LIST");
            contentList = new ArrayList<ClubMediaData>(contentArray.length());

            for (int i = 0; i < contentArray.length(); ++i) {

                JSONObject contentObj = contentArray.getJSONObject(i);
                ClubMediaData m = new ClubMediaData();

                long clubContentId = contentObj.getLong("CLUB_CONTENT_ID");
                long userId = contentObj.getLong("CLUB_USER_ID");

                // FILE_ID is optional and becomes 0 when absent; DURATION becomes -1 when absent.
                long fileId = contentObj.optLong("FILE_ID");
                String fileName = contentObj.getString("FILE_NAME");
                int fileType = contentObj.getInt("FILE_TYPE");
                long fileSize = contentObj.getLong("FILE_SIZE");
                String objectUri = contentObj.getString("OBJECT_URI");
                String thumbnailUri = contentObj.getString("THUMBNAIL_URI");
                long playtime = contentObj.optLong("DURATION", -1);
                String createdTime = contentObj.getString("REG_YMDT");
                long createdTimeInLong = DateTimeUtils.parseIso8601(createdTime).getTime();
                long shootingTimeInLong;
                // An absent or empty SORT_YMDT falls back to the registration time, so
                // shootingTime is never left unset.
                if (!contentObj.optString("SORT_YMDT").isEmpty()) {
                    shootingTimeInLong = DateTimeUtils.parseIso8601(contentObj.getString("SORT_YMDT")).getTime();
                } else {
                    shootingTimeInLong = createdTimeInLong;
                }
                String modifiedTime = contentObj.getString("EDIT_YMDT");
                long modifiedTimeInLong = DateTimeUtils.parseIso8601(modifiedTime).getTime();
                // Only the exact string "Y" marks an item as encrypted.
                boolean isEncrypted = contentObj.getString("ENCRYPT_YN").equals("Y");

                m.clubId = clubId;
                m.clubContentId = clubContentId;
                m.clubUserId = userId;
                m.fileName = fileName;
                m.fileId = fileId;
                m.fileSize = fileSize;
                m.fileType = MediaCategory.fromCode(fileType);
                m.objectUri = objectUri;
                m.thumbnailUri = thumbnailUri;
                // Integer division, for example 90500 becomes 90, and the missing-duration value
                // -1 becomes 0.
                m.playtime = playtime / 1000;
                m.createdTime = createdTimeInLong;
                m.shootingTime = shootingTimeInLong;
                m.modifiedTime = modifiedTimeInLong;
                m.encrypted = isEncrypted;

                // Motion Photo를 위한 필드(MOTION_PHOTO_START, MOTION_PHOTO_END)
                long motionPhotoStart = contentObj.optLong("MOTION_PHOTO_START");
                long motionPhotoEnd = contentObj.optLong("MOTION_PHOTO_END");
                m.motionPhotoStart = motionPhotoStart;
                // Both fields default to 0, so a photo without them gets start 0 and length 0.
                m.motionPhotoLength = motionPhotoEnd - motionPhotoStart;

                contentList.add(m);
            }

        } catch (Exception e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ClubGetClubContentListApi", "failed to parse.", e);
            }
            // Any exception, including a bad date or a missing field, sets code 101; nextMarker
            // and any entries already added to contentList remain set.
            result.code = 101;
        }

        return result;
    }
}
