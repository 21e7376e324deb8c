package app.http.request;

import java.io.IOException;
import java.io.OutputStream;

/**
 * contentLength should equal the number of bytes that writeTo writes.
 */
public interface RequestBody {
	/**
	 * Returns the Content-Type header.
	 */
	String contentType();

	/**
	 * Returns the byte count of this body.
	 */
	long contentLength();

	/**
	 * Writes this body to out.
	 */
	void writeTo(OutputStream out) throws IOException;

}
