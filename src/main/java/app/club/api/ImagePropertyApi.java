/*
 * Requests the photo metadata of one club content item, identified by club id and content id. When
 * the inherited finish leaves code 0, it stores the metadata in imageProperty, built from the
 * entire response by PhotoMetadata.fromJson.
 */
package app.club.api;

import android.util.Log;

import app.content.model.PhotoMetadata;
import app.net.task.ApiResult;
import app.util2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePropertyApi extends ClubApiRequest {
    public final long clubId;
    public final long contentId;

    public PhotoMetadata imageProperty;

    public ImagePropertyApi(long clubId, long contentId) {
        super("GetImageProperty");
        this.clubId = clubId;
        this.contentId = contentId;
    }

    @Override
    public JSONObject buildParams() {
        JSONObject body = new JSONObject();
        try {

            // Both ids are always sent, with no check for zero or negative values.
            body.put("CLUB_ID", clubId);
            body.put("CLUB_CONTENT_ID", contentId);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ClubGetImagePropertyApi", "failed to make body", e);
            }
            // Returns null rather than a body missing an id.
            return null;
        }
        return body;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        result = super.finish(result, response);

        // A non-zero code skips parsing, so imageProperty stays null.
        if (result.code != 0) {
            return result;
        }

        try {

            imageProperty = PhotoMetadata.fromJson(response);

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ClubGetImagePropertyApi", "failed to parse.", e);
            }
            // On a JSONException from fromJson, imageProperty is not assigned and the code becomes
            // 101.
            result.code = 101;
        }

        return result;
    }
}
