/*
 * Adapts an open HttpURLConnection to ResponseCallback, reporting its status code and choosing the
 * normal or error stream from that status.
 */
package app.net.http;

import app.http.request.ResponseCallback;
import app.util2.TagLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpResponse implements ResponseCallback {
    public static final String TAG = "e.a.a.d.c.b.b";
    public static TagLogger LOG = TagLogger.get(TAG);
    public final HttpURLConnection connection;

    public HttpResponse(HttpURLConnection httpURLConnection) {
        this.connection = httpURLConnection;
    }

    @Override // app.http.request.ResponseCallback
    public int getStatusCode() {
        try {
            return this.connection.getResponseCode();
        } catch (IOException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("IOException", e);
            }
            // An IOException while reading the status is logged and reported as 501 instead of
            // being thrown, so callers always get a number.
            return 501;
        }
    }

    @Override // app.http.request.ResponseCallback
    public InputStream getInputStream() throws IOException {
        // Codes from 400 up, including the 501 fallback, return the error stream, which can be
        // null when the server sent no body.
        if (getStatusCode() < 400) {
            return this.connection.getInputStream();
        }
        return this.connection.getErrorStream();
    }
}
