/*
 * Sends a Request over HttpURLConnection and returns the open connection wrapped as a
 * ResponseCallback. execute opens and configures the connection, writes the body when there is
 * one, then connects and wraps the result. Failures become ApiException codes: "900" for setup
 * problems and Errors, "901" for network exceptions and "904" for running out of memory while
 * writing. HTTPS connections get a TLS socket factory whose ProdX509TrustManager is created once
 * and shared by all instances under a static lock. Timeouts and redirect handling come from
 * per-instance fields applied in configure.
 */
package app.net.http;

import app.http.request.Request;
import app.http.request.RequestBody;
import app.http.request.ResponseCallback;
import app.http.request.Part;
import app.net.error.ApiException;
import app.net.http.body.JsonRequestBody;
import app.net.http.gc.GcHelper;
import app.util2.StringBuilders;
import app.util2.TagLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.JSONObject;

public class UrlConnectionTransport implements Part {
    public static final String TAG = "e.a.a.d.c.b.a";
    public static TagLogger LOG = TagLogger.get(TAG);
    /**
     * Filled lazily by createSslSocketFactory and kept for the life of the process; lock guards
     * the first creation.
     */
    public static TrustManager[] trustManagers = null;
    public static final Object lock = new Object();
    /**
     * Defaults are 10 s to connect and 30 s to read; configure skips any value of zero or less and
     * leaves the connection's own default in place.
     */
    public int connectTimeoutMs = 10000;
    /**
     * With redirects off, 3xx responses reach the caller as they are, and fetchResponse logs them
     * as errors because they are 300 or more.
     */
    public boolean followRedirects = false;
    public int readTimeoutMs = 30000;

    public ResponseCallback execute(Request request) throws ApiException {
        HttpURLConnection httpURLConnection = null;
        try {
            try {
                // Opening and configuring share this try, so a malformed URL, an unsupported
                // method or a rejected header all surface as "900".
                httpURLConnection = openConnection(request.url, request.tag);
                configure(httpURLConnection, request);
            } catch (Exception e) {
                throw new ApiException("900", "Client error", e);
            }
            RequestBody requestBody = request.body;
            if (requestBody != null) {
                writeBody(requestBody, httpURLConnection);
            }
            // On success the connection stays open so the response body can still be read
            return fetchResponse(httpURLConnection);
        } catch (Throwable th) {
            // Every failure, including ApiExceptions from writeBody and fetchResponse, disconnects
            // the connection before it is rethrown.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            throw th;
        }
    }

    public final void configure(HttpURLConnection httpURLConnection, Request request) throws ProtocolException {
        httpURLConnection.setRequestMethod(request.method);
        if (httpURLConnection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) httpURLConnection;
            if (LOG.isDebugEnabled()) {
                LOG.debug("initSslContext");
            }
            // A null factory, returned when TLS setup fails, leaves the connection with its
            // default socket factory.
            SSLSocketFactory createSslSocketFactory = createSslSocketFactory();
            HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            // The process-wide default verifier is copied onto the connection only when one is
            // set.
            if (defaultHostnameVerifier != null) {
                httpsURLConnection.setHostnameVerifier(defaultHostnameVerifier);
            }
            if (createSslSocketFactory != null) {
                httpsURLConnection.setSSLSocketFactory(createSslSocketFactory);
            }
        }
        httpURLConnection.setInstanceFollowRedirects(this.followRedirects);
        int readTimeout = this.readTimeoutMs;
        if (readTimeout > 0) {
            httpURLConnection.setReadTimeout(readTimeout);
        }
        int connectTimeout = this.connectTimeoutMs;
        if (connectTimeout > 0) {
            httpURLConnection.setConnectTimeout(connectTimeout);
        }
        Map<String, String> map = request.headers;
        // Each header goes through setRequestProperty, which replaces any earlier value under the
        // same name; names and values are logged at debug level.
        for (String headerName : map.keySet()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(StringBuilders.builder("header: ", headerName, "/value: ").append(map.get(headerName)).toString());
            }
            httpURLConnection.setRequestProperty(headerName, map.get(headerName));
        }
        // gzip is requested only when the caller gave no Accept-Encoding header; the check matches
        // this exact key spelling.
        if (!map.containsKey("Accept-Encoding")) {
            httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        }
    }

    public SSLSocketFactory createSslSocketFactory() {
        try {
            synchronized (lock) {
                // The lock makes concurrent first calls create a single shared
                // ProdX509TrustManager.
                if (trustManagers == null) {
                    trustManagers = new TrustManager[]{new ProdX509TrustManager(null)};
                }
            }
            // A new SSLContext is built on each call; only the trust managers are shared. Null key
            // managers mean no client certificate, and a null SecureRandom selects the default
            // source.
            SSLContext instance = SSLContext.getInstance("TLS");
            instance.init(null, trustManagers, null);
            return instance.getSocketFactory();
        } catch (Exception e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("initSocketFactory error", e);
            }
            return null;
        }
    }

    /**
     * Wraps a JSONObject as a body whose UTF-8 bytes are fixed at creation.
     */
    public RequestBody createBody(JSONObject jSONObject) {
        return new JsonRequestBody(jSONObject);
    }

    public final void writeBody(RequestBody requestBody, HttpURLConnection httpURLConnection) throws ApiException {
        // A null connection silently skips writing. An IOException maps to "901"; an
        // OutOfMemoryError triggers a GC request and maps to "904".
        if (httpURLConnection != null) {
            try {
                writeBodyContent(httpURLConnection, requestBody);
            } catch (IOException e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error(StringBuilders.builder("setBodyContent() ").append(httpURLConnection.getURL()).append(" - [Fail: IOException]").toString(), e);
                }
                throw new ApiException("901", "Network error", e);
            } catch (OutOfMemoryError e2) {
                if (LOG.isErrorEnabled()) {
                    LOG.error(StringBuilders.builder("setBodyContent() ").append(httpURLConnection.getURL()).append(" - [Fail: OutOfMemoryError]").toString(), e2);
                }
                GcHelper.runGc();
                throw new ApiException("904", "Out of Memory error", e2);
            }
        }
    }

    public HttpURLConnection openConnection(String url, Object tag) throws IOException {
        // The cast fails with a ClassCastException for schemes that do not give an HTTP
        // connection, such as file:, and execute reports that as "900".
        return (HttpURLConnection) new URL(url).openConnection();
    }

    public final void writeBodyContent(HttpURLConnection httpURLConnection, RequestBody requestBody) throws IOException {
        if (requestBody != null) {
            String contentType = requestBody.contentType();
            if (contentType != null) {
                httpURLConnection.setRequestProperty("Content-Type", contentType);
            }
            long contentLength = requestBody.contentLength();
            // A negative length means the length is unknown, so no Content-Length header is sent.
            if (contentLength >= 0) {
                httpURLConnection.setRequestProperty("Content-Length", Long.toString(contentLength));
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug(StringBuilders.builder("getRequestProperties(): ").append(httpURLConnection.getRequestProperties()).toString());
            }
            String requestMethod = httpURLConnection.getRequestMethod();
            // Only POST and PUT stream a body. For example, a 120-byte JSON body uses fixed-length
            // mode 120, while a length of -1 or above Integer.MAX_VALUE uses chunked mode, where 0
            // selects the default chunk size.
            if ("POST".equals(requestMethod) || "PUT".equals(requestMethod)) {
                httpURLConnection.setDoOutput(true);
                if (contentLength < 0 || contentLength > Integer.MAX_VALUE) {
                    httpURLConnection.setChunkedStreamingMode(0);
                } else {
                    httpURLConnection.setFixedLengthStreamingMode((int) contentLength);
                }
                OutputStream outputStream = httpURLConnection.getOutputStream();
                // The stream is closed in finally even when writeTo throws, and the exception
                // still propagates to writeBody.
                try {
                    requestBody.writeTo(outputStream);
                } finally {
                    outputStream.close();
                }
            } else if (contentLength != 0) {
                throw new IllegalStateException(StringBuilders.format("%s with non-zero content length is not supported", requestMethod));
            }
        }
    }

    public final ResponseCallback fetchResponse(HttpURLConnection httpURLConnection) throws ApiException {
        try {
            // connect does nothing if writing the body already opened the connection. A status of
            // 300 or more is only logged, never thrown, so callers read it through getStatusCode.
            httpURLConnection.connect();
            if (httpURLConnection.getResponseCode() >= 300 && LOG.isErrorEnabled()) {
                LOG.error("request(): " + httpURLConnection.getURL().toString() + " - [Fail: Receive Error Response] " + httpURLConnection.getResponseCode() + " : " + httpURLConnection.getResponseMessage());
            }
            return new HttpResponse(httpURLConnection);
        } catch (Error e) {
            if (LOG.isErrorEnabled()) {
                LOG.error(StringBuilders.builder("request(): ").append(httpURLConnection.getURL().toString()).append(" - [Fail: Error - ").append(e.getMessage()).append("]").toString(), e);
            }
            throw new ApiException("900", "Client error", e);
        } catch (Exception e2) {
            if (LOG.isErrorEnabled()) {
                LOG.error(StringBuilders.builder("request(): ").append(httpURLConnection.getURL().toString()).append(" - [Fail: Exception - ").append(e2.getMessage()).append("]").toString(), e2);
            }
            throw new ApiException("901", "Network error", e2);
        }
    }
}
