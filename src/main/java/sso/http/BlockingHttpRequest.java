/*
 * Sends one HTTP POST with a JSON body and blocks the calling thread until the reply arrives, then
 * returns it as an HttpSyncResponse. sendBlocking starts an inner AsyncTask on the main thread and
 * waits on a shared lock. The task fills the shared response field, sets requestDone and wakes the
 * caller. It then clears the connection, the parameters and the URL. The caller sets the URL and
 * the parameters first, then calls sendBlocking, and must set them again before each later
 * request.
 */
package sso.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.sso.auth.JsonUtil;
import app.sso.auth.PinnedTrustManager;
import app.sso.auth.SsoConfig;
import app.sso.auth.SsoLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import tid.sktelecom.ssolib.model.HttpSyncResponse;

/**
 * Http POST request를 처리하고 응답을 받을 때까지 대기한 후 결과를 반환한다.
 *
 */
public class BlockingHttpRequest {

    /** android Context instance */
    public Context context = null;
    /** http connection instance */
    public URLConnection connection = null;
    /** HTTP 요청시 사용되는 parameter */
    public HashMap<String, Object> paramsMap = null;

    /**
     * Absolute or host-relative endpoint set by setUrl. The task's disconnect sets it back to null
     * after every request.
     */
    public String url;
    /**
     * Created anew by each sendBlocking call and written by the background task. The caller reads
     * it only after the wait ends.
     */
    public HttpSyncResponse response;
    /**
     * Monitor for the requestDone handshake between the waiting caller and the task's finally
     * block.
     */
    public Object lock = new Object();
    private boolean requestDone;

    /**
     * BlockingHttpRequest 생성자
     *
     * @param context
     */
    public BlockingHttpRequest(Context context) {
        this.context = context;
    }

    /**
     * 요청을 전송하고 응답을 받을 때까지 대기한 후 결과를 반환한다.
     */
    public HttpSyncResponse sendBlocking() {
        // Starts as FAIL, so a missing URL or an interrupted wait still returns a defined result
        // code.
        response = new HttpSyncResponse();
        response.setResultCode("FAIL");

        if (url == null) {
            return response;
        }

        // Reset before the task starts, so the wait below blocks until this request's task sets it
        // again.
        requestDone = false;

        Looper looper = Looper.myLooper();
        // AsyncTask.execute is meant to be called on the UI thread. On the main thread it is
        // called directly; from any other thread it is posted to the main looper.
        if (looper == Looper.getMainLooper()) {
            new AsyncRequestTask().execute(new String[]{url, JsonUtil.toJson(paramsMap)});
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The URL and parameters are read when this Runnable runs on the main thread,
                    // not when it is posted.
                    new AsyncRequestTask().execute(new String[]{url, JsonUtil.toJson(paramsMap)});
                }
            });
        }
        
        try {
            synchronized (lock) {
                // The loop re-checks the flag after each wake-up, so a spurious wake-up cannot end
                // the wait early. An interrupt ends the wait and returns whatever response holds
                // at that moment.
                while (!requestDone) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            SsoLog.logWarn(e.toString());
        }

        return response;
    }

    /**
     * JSON String을 파라미터 형태로 변환하여 파라미터로 설정한다.
     *
     * @param json
     */
    public void addParamsFromJson(String json) {
        // Merges into paramsMap, creating it on first use; a key that is already present is
        // overwritten by the JSON value.
        Map<String, String> params = JsonUtil.fromJson(json, Map.class);
        Set<String> keys = params.keySet();
        if (paramsMap == null) {
            paramsMap = new HashMap<String, Object>();
        }
        for (String key : keys) {
            paramsMap.put(key, params.get(key));
        }
    }

    /**
     * user agent 문자열을 반환한다.
     *
     * @return string user-agent
     */
    public final String userAgent() {
        String strUserAgent;
        // The User-Agent header is always sent as an empty string.
        strUserAgent = "";
        SsoLog.logDebug("user-agent=" + strUserAgent);
        return strUserAgent;
    }


    public void setUrl(String strUrl) {

        // Any URL not starting with "http" is treated as a path on the configured host; for
        // example "/login" becomes the host URL followed by "/login".
        if (!strUrl.startsWith("http")) {
            strUrl = SsoConfig.getHostUrl() + strUrl;
        }
        url = strUrl;
    }

    public class AsyncRequestTask extends AsyncTask<Object, Void, String> {
        public String doRequest(String... args) {
            // Expects exactly the URL and the JSON body, in that order, as sendBlocking passes
            // them.
            if (args.length != 2) {
                return null;
            }

            String url = args[0];
            String json = args[1];
            String result = "";

            try {
                URL u = new URL(url);
                // connection timeout 설정
                URLConnection conn = u.openConnection();
                conn.setConnectTimeout(SsoConfig.timeoutMillis);
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                // user-agent
                conn.setRequestProperty("User-Agent", userAgent());
                conn.setUseCaches(false);

                // ssl 처리
                if (url.startsWith("https://")) {
                    // For https, the TLS context trusts only what PinnedTrustManager accepts, in
                    // place of the platform's default trust.
                    TrustManager[] TrustManagerArray = {new PinnedTrustManager()};

                    SSLContext sslcontext = SSLContext.getInstance("TLS");
                    sslcontext.init(null, TrustManagerArray, null);

                    HttpsURLConnection con = (HttpsURLConnection) conn;
                    con.setSSLSocketFactory(sslcontext.getSocketFactory());

                    con.setRequestMethod("POST");
                    connection = con;
                } else {
                    HttpURLConnection con = (HttpURLConnection) conn;
                    con.setRequestMethod("POST");
                    connection = con;
                }

                if (connection != null) {
                    connection.setRequestProperty("Connection", "Close");
                    // connection timeout
                    connection.setConnectTimeout(SsoConfig.timeoutMillis);

                    if (json != null) {
                        SsoLog.logDebug(json);
                        connection.setRequestProperty("Content-Length", String.valueOf(json.getBytes().length));

                        connection.setDoOutput(true);

                        BufferedOutputStream osw = new BufferedOutputStream(connection.getOutputStream());
                        osw.write(json.getBytes("UTF-8"));
                        osw.close();
                    } else {
                        SsoLog.logDebug("read prepare...setDoInput");
                        connection.setDoInput(true);
                    }

                    // readLine drops line breaks, so a multi-line reply is joined into one line
                    // with no separators.
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                    String strTemp = "";
                    while ((strTemp = br.readLine()) != null) {
                        result += strTemp;
                    }
                    br.close();

                    String strResult = "requestChatMessage strUrl=" + url + ", serverResponse=" + result;
                    SsoLog.logInfo(strResult);

                    // API 로그
                    result = result.trim();
                    SsoLog.logDebug("API Result = " + result);

                    // json 유효성 검증
                    if (result.startsWith("{") && result.endsWith("}")) {
                        response.setResultCode("OK");
                        response.setResult(result);
                    } else {
                        response.setResultCode("FAIL");
                    }
                } else {
                    response.setResultCode("FAIL");
                }

            } catch (Exception e) {
                SsoLog.logWarn(e.toString());

                // ssl 인증 실패
                if (e.getCause() != null && e.getCause().getClass().equals(CertificateException.class)) {
                    SsoLog.logError("server ssl check fail");
                    response.setResultCode("SSL_VERIFY_FAIL");
                } else {
                    response.setResultCode("FAIL");
                }
            } finally {
                // The notify comes before disconnect, so the waiting caller resumes as soon as
                // response is set.
                synchronized(lock) {
                    requestDone = true;
                    lock.notifyAll();
                }
                disconnect();
            }

            return result;
        }


        /**
         * HTTP connection을 종료한다.
         */
        public final synchronized void disconnect() {
            // Synchronized on the task. It releases the connection and drops paramsMap and url, so
            // the outer object keeps no state from this request.
            try {
                if (connection != null) {
                    if (connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) connection).disconnect();
                    } else {
                        ((HttpURLConnection) connection).disconnect();
                    }

                    connection = null;
                }

                if (paramsMap != null) {
                    paramsMap.clear();
                    paramsMap = null;
                }
                if (url != null) {
                    url = null;
                }
            } catch (Exception e) {
                SsoLog.logDebug("disconnect exception=" + e.toString());
            }
        }

        @Override
        public String doInBackground(Object[] params) {
            // sendBlocking always passes a String array to execute, so this cast holds for calls
            // made through it.
            return doRequest((String[])params);
        }
    }

}
