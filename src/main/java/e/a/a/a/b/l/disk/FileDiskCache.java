/*
 * Stores copies of files in the disk cache under string keys and writes them back out to a given
 * path. put streams a file into an entry's single value and then commits or aborts the edit; get
 * reads a snapshot of the entry and copies it to a new file. Both read the shared reference on
 * each call and do nothing when it is null, which is the case after the manager has closed the
 * cache. IOExceptions are logged, not thrown.
 */
package e.a.a.a.b.l.disk;

import android.util.Log;

import cloudapp.core.client.app.feature.cache.disk.lru.DiskLruCache;
import app.util2.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDiskCache extends BaseDiskCache<File, File> {
    private static final String CLASS = "FileDiskCache";

    public FileDiskCache(String dirPath, int version, long maxSize) throws IOException {
        super(dirPath, version, maxSize);
    }

    public void put(String key, File file) {
        // Files longer than 52,428,800 bytes (50 × 1024 × 1024) are skipped without logging.
        if (file.length() > 52428800L) {
            return;
        }
        DiskLruCache cache = cacheRef.get();
        if (cache == null) {
            return;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = cache.edit(key, -1L);
            // Without an editor nothing is written and the method returns quietly.
            if (editor == null) {
                return;
            }
            BufferedOutputStream out = new BufferedOutputStream(editor.newOutputStream(0));
            boolean isSuccess;
            BufferedInputStream in;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
            } catch (IOException e) {
                // The cache output is closed before rethrowing; the outer handler then aborts the
                // editor.
                DiskLruCache.closeQuietly(out);
                throw e;
            }
            try {
                // A zero-byte copy counts as a failure, so an empty file is never cached and its
                // edit is aborted below.
                isSuccess = copy(in, out) > 0;
            } finally {
                DiskLruCache.closeQuietly(out);
                DiskLruCache.closeQuietly((Closeable) in);
            }
            if (isSuccess) {
                cache.flush();
                // An editor that ran into errors is discarded and its entry removed.
                if (editor.hasErrors) {
                    cache.completeEdit(editor, false);
                    cache.remove(editor.entry.key);
                } else {
                    cache.completeEdit(editor, true);
                }
            } else {
                try {
                    editor.abort();
                } catch (IOException ignored) {
                }
                if (Logger.isLoggable(Log.ERROR)) {
                    String debug = "Failed to write. " + key + " -> " + file;
                    Logger.error(CLASS, debug);
                }
            }
        } catch (IOException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                String debug = "Failed to put. " + key + " -> " + file;
                Logger.error(CLASS, debug, e);
            }
            // The editor is null when edit itself threw, leaving nothing to abort.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns the file at path holding the cached bytes, overwriting any file already there.
     * Returns null when the cache is closed, the key is absent, the value stream is null, or an
     * IOException occurs.
     */
    public File get(String key, String path) {
        File returnFile = null;
        DiskLruCache cache;
        try {
            cache = cacheRef.get();
            if (cache == null) {
                return null;
            }
            DiskLruCache.Snapshot snapshot = cache.get(key);
            if (snapshot == null) {
                return null;
            }
            BufferedOutputStream out = null;
            try {
                InputStream inputStream = snapshot.streams[0];
                if (inputStream != null) {
                    BufferedInputStream in = new BufferedInputStream(inputStream, 8192);
                    returnFile = new File(path);
                    out = new BufferedOutputStream(new FileOutputStream(returnFile));
                    copy(in, out);
                } else {
                    returnFile = null;
                }
            } finally {
                // The snapshot is closed even when copying fails; in that case returnFile was
                // already set, and the catch below resets it to null.
                snapshot.close();
                DiskLruCache.closeQuietly(out);
            }
        } catch (IOException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                String debug = "Failed to get. " + key + " -> " + path;
                Logger.error(CLASS, debug);
            }
            returnFile = null;
        }
        return returnFile;
    }
}
