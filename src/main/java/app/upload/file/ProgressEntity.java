/*
 * Request body that sends the inclusive byte range offset..end of a file as
 * application/octet-stream, handing the actual write and progress reporting to ProgressFileEntity.
 */
package app.upload.file;

import app.http.request.RequestBody;
import app.upload.listener.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/** Simple entity for files */
public class ProgressEntity implements RequestBody {

	/**
	 * Holds the file, range, content type and listener; every method here forwards to it or reads
	 * its fields.
	 */
	public ProgressFileEntity delegate;

	public ProgressEntity(String file, long offset, long end, final ProgressListener progressListener) {
		delegate = new ProgressFileEntity(new File(file), "application/octet-stream", progressListener, offset, end);
	}

	@Override
	public String contentType() {
		return delegate.contentType;
	}

	@Override
	public long contentLength() {
		// end is inclusive, so offset 0 and end 99 give 100 bytes; a negative result is reported
		// as 0.
		long result = delegate.end - delegate.offset + 1;
		return result < 0 ? 0 : result;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		delegate.writeTo(out);
	}
}
