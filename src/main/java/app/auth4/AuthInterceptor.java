package app.auth4;

import android.util.Pair;

import app.util.CloudUtils;
import app.util2.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.RealInterceptorChain;

import java.io.IOException;
import java.util.Map;

/**
 * 인증 토큰이 만료될 시 갱신 API를 호출하여 토큰을 재발행하는 커넥션 클래스.
 *
 */
public abstract class AuthInterceptor implements Interceptor {

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * @return 토큰 재발행 후 요청에 추가할 인증 헤더값.
     */
    public abstract Map<String, String> getAuthHeaders();

    /**
     * @return 요청에 추가할 헤더값.
     */
    public abstract Map<String, String> getHeaders();

    /**
     * @return 토큰 재발행 성공 시 Pair의 first는 0, 실패 시 0이 아닌 숫자 리턴.
     */
    public abstract Pair<Integer, JsonObject> refreshToken();

    /**
     * @param errorObj 인증 오류 시 api 통신 결과 Object
     * @return 토큰 만료 에러 코드.
     */
    public abstract int getErrorCode(JsonObject errorObj);

    /**
     * 백엔드에게서 받은 오류 코드에 따른 조치.
     *
     * @param originRequest       꾸며질 요청
     * @param errorCodeForDecorat 오류 코드
     */
    public abstract void handleAuthError(Request originRequest, int errorCodeForDecorat);

    /**
     * @param request api 요청 개체
     * @return 실제 통신 결과.
     */
    public abstract Response proceed(Request request);

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        // The subclass's proceed result is checked first, and any non-2xx response is returned
        // untouched. Only a 2xx result leads to a second send through the chain with the extra
        // headers.
        Response originResponse = proceed(chain.request());

        if (!originResponse.isSuccessful()) { // 200~299 코드가 아니면 그대로 반환
            return originResponse;
        }

        // The cast requires OkHttp's own chain implementation; any other Chain throws
        // ClassCastException.
        RealInterceptorChain c = (RealInterceptorChain) chain;
        Request.Builder builder = c.request().newBuilder();
        Map<String, String> headers = getHeaders();
        if (CloudUtils.isDebugEnabled()) {
            Logger.info("AuthIntercepter", "request header = " + headers);
        }

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String key = entry.getKey();
            String v = entry.getValue();
            // addHeader appends, so a header already on the request ends up with two values.
            builder.addHeader(key, v);
        }
        Request newRequest = builder.build();

        // first error check.
        Response response = c.proceed(newRequest);

        if (response.code() != 401) {
            return response;
        }

        // error code check
        ResponseBody errorBody = response.body();

        if (errorBody == null) {
            throw new IOException();
        }

        // string() consumes and closes the body. The text is kept in bodyString so the rebuilt
        // responses can carry it.
        String bodyString = errorBody.string();
        JsonParser parser = new JsonParser();
        // A 401 body that is not a JSON object has no error code (getErrorCode reads null as
        // none), so it is returned as a 401 with the same body.
        JsonObject errorObj;
        try {
            errorObj = parser.parse(bodyString).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            errorObj = null;
        }

        int errorCode = getErrorCode(errorObj);

        // Only 16002 and 16003 lead to a token refresh. Codes 16000 and 16001 go to
        // handleAuthError, then return a 401 with the same body. Any other code returns that 401
        // without further action.
        if (errorCode == 16003 || errorCode == 16002) {
            // 액세스 토큰 만료인 경우.
            if (CloudUtils.isDebugEnabled()) {
                Logger.info("AuthIntercepter", "Access Token has been expired. : " + errorCode);
            }
        } else if (errorCode == 16000 || errorCode == 16001) {
            handleAuthError(newRequest, errorCode);

            return new Response.Builder()
                    .message(response.message())
                    .code(401)
                    .protocol(response.protocol())
                    .request(newRequest)
                    .body(ResponseBody.create(MEDIA_TYPE_JSON, bodyString))
                    .build();
        } else {
            return new Response.Builder()
                    .message(response.message())
                    .code(401)
                    .protocol(response.protocol())
                    .request(newRequest)
                    .body(ResponseBody.create(MEDIA_TYPE_JSON, bodyString))
                    .build();
        }

        // 토큰 재발행 시도, 실패하면 401 응답에 재발행 결과를 담아 반환
        Pair<Integer, JsonObject> refreshResult = refreshToken();

        // A non-zero first value means failure, and second is serialized into the 401 body.
        if (refreshResult.first != 0) {
            if (CloudUtils.isDebugEnabled()) {
                Logger.info("AuthIntercepter", "Access Token update failed.");
            }

            return new Response.Builder()
                    .message(response.message())
                    .code(401)
                    .protocol(response.protocol())
                    .request(newRequest)
                    .body(ResponseBody.create(MEDIA_TYPE_JSON, new Gson().toJson(refreshResult.second)))
                    .build();
        }

        // 재발행 성공 시, 이전 응답 버린 다음, 재발행 받아온 토큰을 헤더에 담고 새로운 요청 시작.
        Request.Builder reBuilder = newRequest.newBuilder();

        Map<String, String> authHeaders = getAuthHeaders();

        if (CloudUtils.isDebugEnabled()) {
            // Logs header names only, not their values.
            Logger.info("AuthIntercepter", "auth header after refreshToken = " + authHeaders.keySet());
        }

        for (Map.Entry<String, String> entry : authHeaders.entrySet()) {
            // header replaces any existing value, so the refreshed auth values overwrite the old
            // ones instead of being added beside them.
            reBuilder.header(entry.getKey(), entry.getValue());
        }
        Request request1 = reBuilder.build();

        // The retry is sent once, and its response is returned as is, even a 401.
        return c.proceed(request1);
    }
}
