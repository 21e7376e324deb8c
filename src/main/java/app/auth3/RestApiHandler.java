/*
 * Supplies the authentication pieces an AuthInterceptor needs for this app's REST calls: header
 * maps built from the session held by the AuthManager, plus token refresh, auth-error handling and
 * request replay, all delegated to RestfulAuthHelper.Companion with the same AuthManager. The
 * session is read on every call, so headers reflect whatever the manager holds at that moment. A
 * user number of -1 marks no session, and then the auth headers are sent empty rather than left
 * out.
 */
package app.auth3;

import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.auth4.AuthInterceptor;
import app.databinding.Defaults;
import app.telephony.CarrierInfo;
import app.util.TimeUtils;
import app.util.Utilities;
import app.util2.TelephonyUtil;
import e.a.a.b.a.device.DeviceProfile;

import okhttp3.Request;
import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

public final class RestApiHandler extends AuthInterceptor
{
    /**
     * Must be a CloudAuthManager at runtime, because every header method casts it and any other
     * AuthManager throws ClassCastException.
     */
    public final AuthManager authInfo;

    public RestApiHandler(AuthManager authInfo)
    {
        this.authInfo = authInfo;
    }

    @Override
    public Map<String, String> getAuthHeaders()
    {
        Map<String, String> headers = new HashMap<>();
        // When logged out, both keys stay present with empty values, so the map always has exactly
        // these two entries.
        if (((CloudAuthManager) authInfo).getUserNo() != -1L) {
            headers.put("X-AUTH_KEY", ((CloudAuthManager) authInfo).getSsoId());
            headers.put("X-ACCESS_TOKEN", ((CloudAuthManager) authInfo).getAccessToken());
        } else {
            headers.put("X-AUTH_KEY", "");
            headers.put("X-ACCESS_TOKEN", "");
        }
        return headers;
    }

    @Override
    public Map<String, String> getHeaders()
    {
        Map<String, String> headers = new HashMap<>();
        if (((CloudAuthManager) authInfo).getUserNo() != -1L) {
            headers.put("X-AUTH_KEY", ((CloudAuthManager) authInfo).getSsoId());
            headers.put("X-ACCESS_TOKEN", ((CloudAuthManager) authInfo).getAccessToken());
            headers.put("X-DEVICE_ID", String.valueOf(((CloudAuthManager) authInfo).getLastUpdateTime()));
        } else {
            headers.put("X-AUTH_KEY", "");
            headers.put("X-ACCESS_TOKEN", "");
            // This is -1 as text, matching the logged-out user number that X-USER_ID also sends as
            // -1.
            headers.put("X-DEVICE_ID", String.valueOf(-1L));
        }
        headers.put("X-APP_ID", "fennedex_android");          //앱의 ID
        headers.put("X-APP_VER", "3.5.0");                      //앱 버전
        headers.put("X-DEVICE_MODEL", DeviceProfile.model);        //디바이스 모델명
        headers.put("X-DEVICE_TYPE", String.valueOf(1));        //단말 타입
        headers.put("X-OS", DeviceProfile.getInstance().sdkLabel);     //단말 OS
        headers.put("X-TELCO_NAME", CarrierInfo.getTelcoName()); //엑세스 통신사
        // Set to 1 when TelephonyUtil.isKoreanSim() is true, otherwise 0.
        headers.put("X-TELCO_TYPE", String.valueOf(TelephonyUtil.isKoreanSim() ? 1 : 0));    //엑세스 통신사 타입
        headers.put("X-VD_ID", Utilities.getDeviceUuid());
        headers.put("X-USER_ID", String.valueOf(((CloudAuthManager) authInfo).getUserNo()));
        headers.put("X-CLIENT_TIMESTAMP", TimeUtils.formatDateLocalized(System.currentTimeMillis()));
        headers.put("X-CLIENT_SERVICE_CD", "fennedex");
        headers.put("X-ENV", Defaults.defaultUserType.label);

        return headers;
    }


    @Override
    public Pair<Integer, JsonObject> refreshToken() {
        return RestfulAuthHelper.Companion.refreshToken(authInfo);
    }

    @Override
    public void handleAuthError(Request a0Request, int errorCode) {
        RestfulAuthHelper.Companion.clearIfUserMismatch(authInfo, a0Request, errorCode);
    }

    @Override
    public Response proceed(Request a0Request) {
        return RestfulAuthHelper.Companion.buildAuthResponse(authInfo, a0Request);
    }

    @Override
    public int getErrorCode(JsonObject bodyObject) {
        // Returns 1 both when ERR_CODE is absent and when its value cannot be read as an int,
        // since any getAsInt exception is swallowed; for example {"ERR_CODE":"x"} gives 1, while
        // {"ERR_CODE":401} gives 401.
        try {
            JsonElement result = bodyObject.get("ERR_CODE");
            if (result != null) {
                return result.getAsInt();
            }
        } catch (Exception ignore) {
        }
        return 1;
    }

}
