/*
 * Extends the inherited streaming URL request, which is constructed with the club API URL and the
 * offset range. It adds the club, content and optional password to the body that the base class
 * builds.
 */
package app.club.api;

import android.util.Log;

import e.a.a.a.config.AppConfig;

import app.cloud.api.request.BaseGetStreamingUrlApi;
import app.util2.Logger;
import app.util2.ValidatorUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamingUrlApi extends BaseGetStreamingUrlApi {
    public final long clubId;
    public final long contentId;
    public final String password;

    public StreamingUrlApi(long clubId, long contentId, String password, long offsetStart, long offsetEnd) {
        super(AppConfig.getClubApiUrl(), "club", "GetStreamingUrl", offsetStart, offsetEnd);
        this.clubId = clubId;
        this.contentId = contentId;
        this.password = password;
    }

    @Override
    public JSONObject buildParams() {
        // Starting from the base body keeps the fields the base class sets, alongside the ones
        // added here.
        JSONObject body = super.buildParams();
        try {

            body.put("CLUB_ID", clubId);
            body.put("CLUB_CONTENT_ID", contentId);
            // PASSWORD is sent only when ValidatorUtil reports it non-empty; otherwise the key is
            // omitted entirely.
            if (!ValidatorUtil.isEmpty(password)) {
                body.put("PASSWORD", password);
            }

        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("ClubGetStreamingApi", "failed to make body", e);
            }
            // On a JSONException, the whole body, including the base fields, is discarded and null
            // is returned.
            return null;
        }
        return body;
    }

}
