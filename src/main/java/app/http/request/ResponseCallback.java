package app.http.request;

import java.io.IOException;
import java.io.InputStream;

/**
 * The response of one HTTP exchange, as the transports hand it back.
 */
public interface ResponseCallback {

    /** The HTTP status code. */
    int getStatusCode();

    /** The body: the response stream, or the error stream for a status of 400 and above. */
    InputStream getInputStream() throws IOException;
}
