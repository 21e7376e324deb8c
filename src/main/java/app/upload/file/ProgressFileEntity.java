/*
 * Streams the inclusive byte range offset..end of a file to an output stream in 4 KB chunks,
 * sending throttled percent progress to an optional listener. writeTo opens the file, skips to
 * offset, copies until end or end of file, flushes, then sends one final progress callback;
 * computeStepSize sets how many percent must pass between callbacks. Read and skip failures are
 * turned into CacheException, write and flush failures into CacheStorageException, and
 * interrupting the calling thread cancels the copy.
 */
package app.upload.file;

import android.util.Log;

import app.cache.error.CacheException;
import app.cache.error.CacheStorageException;
import app.upload.listener.ProgressListener;
import app.util2.CommonUtils;
import app.util2.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public class ProgressFileEntity {

	public final File file;

	public final String contentType;
	public final ProgressListener listener;

	public final long offset;
	public final long end;

	public ProgressFileEntity(final File file, final String contentType, final ProgressListener listener, long offset, long end) {
		this.file = file;
		this.contentType = contentType;
		this.listener = listener;
		this.offset = offset;
		this.end = end;
	}

	/** Minimum percent step between progress callbacks, between 1 and 15 depending on the file size. */
	public static long computeStepSize(long length) {
		// 200 MiB divided by the length, then clamped: a 10 MiB file gives 20, capped to 15; 100
		// MiB gives 2; anything over 200 MiB gives 0, raised to 1; a length of 0 also gives 1.
		return Math.min(
				Math.max(
						length != 0 ? 200 * 1024 * 1024 / length : 0,
						1),
						15);
	}

	public void writeTo(OutputStream out) throws IOException {
		InputStream inputStream;
		if (out == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		try {
			inputStream = new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			// Thrown before the outer try, so this failure skips the logging handlers below.
			throw new CacheException("failed to make stream. file:" + file, e);
		}
		// Writes go through a buffer, so the flush after the loop is what pushes the last bytes to
		// out; out itself is never closed here.
		final OutputStream outnew = new BufferedOutputStream(out);
		try {
			byte[] tmp = new byte[4096];
			int l;
			int percent = 0;
			long interval = 0;
			// Percent is measured against the whole file length, not the range, so a range upload
			// reports its position within the file.
			long length = file.length();
			long startPos = this.offset;
			// end is inclusive, so endPos is one past the last byte to send.
			long endPos = this.end + 1;
			long position = startPos;
			long w;
			interval = computeStepSize(length);
			w = interval;
			try {
				// Moves the stream to offset so that the first read starts at the range's first
				// byte.
				inputStream.skip(startPos);
			} catch (IOException e) {
				throw new CacheException("failed to skip." , e);
			}
			while (position < endPos) {
				try {
					// Reads at most 4096 bytes and never past endPos; for example, with 100 bytes
					// left only 100 are requested.
					l = inputStream.read(tmp, 0, (int)Math.min(endPos - position, tmp.length));
				} catch (IOException e) {
					throw new CacheException("failed to read. file:" + file, e);
				}
				// End of file stops the loop early even if endPos has not been reached.
				if (l == -1) {
					break;
				}
				position += l;
				percent = Math.round(position / (float)length * 100);

				// Interrupting the thread aborts mid-stream with InterruptedIOException, which the
				// IOException handler logs and rethrows.
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedIOException("Task Canceled.");
				}
				// A callback fires only once percent exceeds the threshold w, which then jumps to
				// at least w plus interval; with interval 15, callbacks fire above 15, 30, 45 and
				// so on, not on every chunk.
				if (listener != null && percent > w) {
					w = Math.max(percent, w + interval);
					listener.onProgress(percent, position, length);
				}
				try {
					outnew.write(tmp, 0, l);
				} catch (IOException e) {
					throw new CacheStorageException("failed to write." , e);
				}
			}
			try {
				outnew.flush();
			} catch (IOException e) {
				throw new CacheStorageException("failed to flush." , e);
			}
			// Sent after flushing, so listeners see the final position even when the throttle
			// skipped the last chunk.
			if (listener != null) {
				listener.onProgress(percent, position, length);
			}
		} catch (IOException ex) {
			// IOExceptions, including the interruption, are logged at info level and rethrown
			// unchanged.
			if (Logger.isLoggable(Log.INFO)) {
				Logger.info("ProgressFileEntity", "[writeTo]", ex);
			}
			throw ex;
		} catch (Exception ex) {
			// Any other exception is logged as a warning and wrapped in IOException, so callers
			// deal with a single checked type.
			if (Logger.isLoggable(Log.WARN)) {
				Logger.warn("ProgressFileEntity", "[writeTo]", ex);
			}
			throw new IOException(ex);
		} finally {
			// Only the input stream is closed here; the output stream stays open for the caller.
			CommonUtils.closeQuietly(inputStream);
		}
	}

}
