/*
 * Logs a known user in with an auth key and token, then reads the reply according to the result
 * code. On code 0, finish copies the returned user, device, disk and root folder ids and the
 * access token with its expiry. On 51716 it builds a BlockPeriod from the BLOCK_INFO start and end
 * times, and on 51723 it records whether DORM_RLSE_YN is "Y". Parse failures in the first two
 * branches replace the code with 101.
 */
package membership.api;

import android.util.Log;

import app.api.request.ContentResponseTask;
import e.a.a.a.config.AppConfig;
import app.net.task.ApiResult;
import app.network.api.BlockPeriod;
import app.util2.DateTimeUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi extends ContentResponseTask {

    public final long userId;
    public final String authKey;
    public final String authToken;
    /**
     * Stays null except after a 51716 reply whose BLOCK_INFO is complete.
     */
    public BlockPeriod blockPeriod;
    public boolean dormRelease;

    public LoginApi(long userId, String authKey, String authToken) {

        super(AppConfig.getUserApiUrl(), "Fennedex", "membership", "Login");
        this.retryOnFail = false;
        this.singleFlight = true;

        this.userId = userId;
        this.authKey = authKey;
        this.authToken = authToken;
    }

    /**
     * Holds the id the server returns, kept apart from the userId that was sent.
     */
    public long resultUserId;
    public long deviceId;
    public long diskId;
    public long rootFolderId;
    public String accessToken;
    public String accessTokenExpireYmdt;

    @Override
    public JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("USER_ID", userId);
            params.put("DEVICE_TYPE", 1);
            params.put("AUTH_KEY", authKey);
            params.put("AUTH_TOKEN", authToken);
        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR))
                Logger.error("LoginApi", "[makeBody]", e);
            return null; }
        return params;
    }

    @Override
    public ApiResult finish(ApiResult result, JSONObject response) {
        result = super.finish(result, response);
        if (result.code == 0) {
            try {
                this.resultUserId = response.getLong("USER_ID");
                this.deviceId = response.getLong("DEVICE_ID");
                this.diskId = response.getLong("DISK_ID");
                this.rootFolderId = response.getLong("ROOT_FOLDER_ID");
                this.accessToken = response.getString("ACCESS_TOKEN");
                this.accessTokenExpireYmdt = response.getString("ACCESS_TOKEN_EXPIRE_YMDT");
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR))
                    Logger.error("LoginApi","failed to parse.", e);
                result.code = 101;
            }
        }
        else if (result.code == 51716) {
            try {
                JSONObject blockInfo = response.getJSONObject("BLOCK_INFO");
                // Both times are parsed as ISO 8601 strings and stored as the getTime value of the
                // result, matching BlockPeriod's UTC fields.
                long startTime = DateTimeUtils.parseIso8601(blockInfo.getString("BLOCK_START_YMDT")).getTime();
                long endTime = DateTimeUtils.parseIso8601(blockInfo.getString("BLOCK_END_YMDT")).getTime();
                int blockType = blockInfo.getInt("BLOCK_TYPE");
                blockPeriod = new BlockPeriod(startTime, endTime,blockType);
            } catch (JSONException e) {
                if (Logger.isLoggable(Log.ERROR))
                    Logger.error("LoginApi","failed to parse.", e);
                result.code = 101;
            }
        }
        else if (result.code == 51723) {
            // optString gives an empty string for a missing key, so dormRelease stays false unless
            // the flag is present and "Y"; this branch never changes the code.
            dormRelease = ValidatorUtil.equalsNullSafe(response.optString("DORM_RLSE_YN"), "Y");
        }

        return result;
    }
}
