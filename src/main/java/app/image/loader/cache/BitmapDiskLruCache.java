/*
 * Keeps a size-bounded disk cache of JPEG images, one file per key in a single directory, with the
 * file name serving as the key. Construction starts a background scan on a single low-priority
 * thread that indexes existing files oldest first. Nearly every lookup first blocks in waitForLoad
 * until that scan ends. The entries list keeps recency order, with index 0 least recently used,
 * and entriesByKey finds entries by key; addEntry, clear and trimToSize update both, together with
 * currentSize, under the object's lock. Each hit or insert goes through addEntry, which restamps
 * the file, moves it to the end and calls trimToSize, whose deletions are queued on the same
 * executor.
 */
package app.image.loader.cache;

import app.concurrent.ThreadFactoryBuilder;

import android.graphics.Bitmap;
import android.util.Log;

import app.animation.ScaledBitmapData;
import e.a.a.b.a.support.ExecutableTask;
import app.util.CloudFileUtils;
import app.util.CloudUtils;
import e.a.a.a.c.bitmap.BitmapUtils;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import app.util3.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BitmapDiskLruCache implements DiskCache {
    public static final String TAG = "BitmapDiskLRUCache";
    /**
     * Sorts entries by ascending modification time so the oldest comes first; it compares the
     * longs directly rather than subtracting them, so nothing is truncated to an int.
     */
    public static Comparator<Entry> lastModifiedOrder = new Comparator<Entry>() {
        public int compare(Entry lhs, Entry rhs) {
            if (lhs.lastModified == rhs.lastModified) {
                return 0;
            }
            if (lhs.lastModified < rhs.lastModified) {
                return -1;
            }
            return 1;
        }
    };
    /**
     * Sum of the recorded sizes of indexed entries, in bytes; it is updated from Entry.size, not
     * from the disk.
     */
    public long currentSize;
    public final File directory;
    /**
     * Recency order: index 0 is evicted first, and addEntry appends refreshed entries at the end.
     */
    public final ArrayList<Entry> entries;
    public ConcurrentHashMap<String, Entry> entriesByKey;
    public final ExecutorService executor;
    public ExecutableTask loadTask;
    /**
     * Upper bound in bytes; trimToSize may lower it further when free disk space is short.
     */
    public final long maxSize;

    public static class Entry {
        public final File file;
        public final long lastModified;
        public final long size;

        public Entry(File file) {
            this.file = file;
            this.size = file.length();
            this.lastModified = file.lastModified();
        }

        /**
         * Also writes the timestamp to the file on disk, so the recency order survives a restart,
         * when loadEntries reads lastModified back.
         */
        public Entry(File file, long lastModified) {
            this.file = file;
            this.size = file.length();
            this.lastModified = lastModified;
            this.file.setLastModified(lastModified);
        }

        /**
         * Reuses the old file and size but restamps the file, which is how a hit becomes the
         * newest entry.
         */
        public Entry(Entry oldEntry, long lastModified) {
            this.file = oldEntry.file;
            this.size = oldEntry.size;
            this.lastModified = lastModified;
            this.file.setLastModified(lastModified);
        }

        public String getKey() {
            if (this.file == null) {
                return null;
            }
            return this.file.getName();
        }

        public boolean isPresent() {
            return this.file != null && this.file.exists();
        }
    }

    /**
     * The single thread runs the load scan and later the queued deletions in submission order, so
     * deletions never run before the index is built.
     */
    public BitmapDiskLruCache(File directory, long maxSize) {
        ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
        threadFactoryBuilder.setNameFormat("diskCache-%d");
        threadFactoryBuilder.setDaemon(false);
        threadFactoryBuilder.setPriority(Thread.MIN_PRIORITY);
        this.executor = Executors.newSingleThreadExecutor(threadFactoryBuilder.build());
        // A failed mkdirs is only logged; the cache is still built and the scan then finds no
        // directory.
        if (directory != null && !directory.exists() && !directory.mkdirs() && Logger.isLoggable(Log.ERROR)) {
            Logger.error(TAG, "Failed to make dir. - " + directory);
        }
        this.directory = directory;
        this.maxSize = maxSize;
        this.entries = new ArrayList<>();
        this.entriesByKey = new ConcurrentHashMap<>();
        loadEntries();
    }

    // Writes the bitmap as JPEG to a temp file, then moves it into the cache directory.
    public synchronized boolean saveBitmap(String key, Bitmap bm, androidx.exifinterface.media.ExifInterface exif, int bitmapCompressQuality) {
        // Unusable bitmaps are rejected before any file is created.
        if (!BitmapUtils.isUsable(bm)) {
            return false;
        }
        File tmpFile = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            File targetFile = new File(this.directory, key);
            // The temp file lives outside the cache directory, so a partly written JPEG is never
            // indexed under a key.
            tmpFile = File.createTempFile("bdlc_", null, CloudFileUtils.getOrCreateDir());
            fos = new FileOutputStream(tmpFile);
            bos = new BufferedOutputStream(fos);
            if (!bm.compress(Bitmap.CompressFormat.JPEG, bitmapCompressQuality, bos)) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.warn(TAG, "Failed to compress. key: " + key);
                }
                return false;
            }
            bos.flush();
            // A failed EXIF copy is only logged and the image is still cached.
            if (exif != null && !CloudUtils.copyExifAttributes(exif, tmpFile.getAbsolutePath()) && Logger.isLoggable(Log.ERROR)) {
                Logger.error(TAG, "Failed to copy exit interface to: " + tmpFile + ", key: " + key);
            }
            if (!tmpFile.renameTo(targetFile)) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.warn(TAG, "Failed to rename. " + tmpFile + " -> " + targetFile);
                }
                return false;
            }
            // Registers the file with the current time, which may trigger eviction. Any exception,
            // including interruption here, yields false.
            return putFile(targetFile);
        } catch (Exception e) {
            return false;
        } finally {
            CommonUtils.closeQuietly(bos);
            CommonUtils.closeQuietly(fos);
            // After a successful rename the temp path no longer exists, so this only removes
            // leftovers from failed attempts.
            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
    }

    /**
     * A null key returns at once without waiting for the scan. A hit also refreshes the entry's
     * recency; an indexed entry whose file has vanished returns null and is not refreshed, because
     * addEntry ignores absent files.
     */
    public synchronized File getCachedFile(String key) throws InterruptedException {
        File fileForKey;
        if (key == null) {
            fileForKey = null;
        } else {
            waitForLoad();
            Entry entry = this.entriesByKey.get(key);
            addEntry(entry);
            fileForKey = (entry == null || !entry.isPresent()) ? null : entry.file;
        }
        return fileForKey;
    }

    /**
     * Decoding happens while holding the cache lock; decode failures give null rather than an
     * exception.
     */
    public final synchronized Bitmap getBitmap(String key) throws InterruptedException {
        Bitmap bitmap = null;
        synchronized (this) {
            if (key != null) {
                waitForLoad();
                Entry entry = this.entriesByKey.get(key);
                addEntry(entry);
                if (entry != null && entry.isPresent()) {
                    try {
                        bitmap = BitmapUtils.decodeFile(entry.file.getAbsolutePath(), null);
                    } catch (Exception e) {
                        bitmap = null;
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Reads bitmap and EXIF in two separate locked calls. For a non-null key the result is never
     * null, although its bitmap may be.
     */
    public ScaledBitmapData getImage(String cacheKey) throws InterruptedException {
        ScaledBitmapData bitmapData;
        if (cacheKey == null) {
            bitmapData = null;
        } else {
            bitmapData = new ScaledBitmapData(getBitmap(cacheKey), false, getExif(cacheKey));
        }
        return bitmapData;
    }

    /**
     * Keys rejected by ValidatorUtil.isEmpty return null without waiting for the scan.
     */
    public synchronized androidx.exifinterface.media.ExifInterface getExif(String cacheKey) throws InterruptedException {
        androidx.exifinterface.media.ExifInterface exifInfo;
        if (ValidatorUtil.isEmpty(cacheKey)) {
            exifInfo = null;
        } else {
            waitForLoad();
            Entry entry = this.entriesByKey.get(cacheKey);
            addEntry(entry);
            exifInfo = (entry == null || !entry.isPresent()) ? null : CloudUtils.createExifInterface(entry.file.getAbsolutePath());
        }
        return exifInfo;
    }

    /**
     * Builds the path only; it does not consult the index, so the file may not exist.
     */
    public File getFileForKey(String key) {
        if (key == null) {
            return null;
        }
        return new File(this.directory, key);
    }

    public byte[] getBytes(String key) throws InterruptedException {
        if (ValidatorUtil.isEmpty(key)) {
            return null;
        }
        waitForLoad();
        Entry entry = this.entriesByKey.get(key);
        addEntry(entry);
        if (entry == null || !entry.isPresent()) {
            return null;
        }
        byte[] bytes;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(entry.file, "r");
            // The buffer is sized from the length recorded when the entry was indexed or
            // refreshed, not from the file's current length.
            bytes = new byte[(int) entry.size];
            raf.read(bytes);
        } catch (Exception e) {
            return null;
        } finally {
            CommonUtils.closeQuietly(raf);
        }
        return bytes;
    }

    /**
     * Deletes every indexed file, but files in the directory that were never indexed stay on disk.
     */
    public synchronized void clear() throws InterruptedException {
        waitForLoad();
        Iterator<Entry> it = this.entries.iterator();
        while (it.hasNext()) {
            it.next().file.delete();
        }
        this.currentSize = 0L;
        this.entries.clear();
        this.entriesByKey.clear();
    }

    public String toString() {
        return "cache count : " + this.entries.size() + "\ncache size : " + this.currentSize + "/" + this.maxSize + "\n";
    }

    /**
     * Runs once from the constructor; loadTask stays non-null until onPostExecute, and waitForLoad
     * uses it as the readiness signal.
     */
    public final synchronized void loadEntries() {
        this.loadTask = new ExecutableTask() {
            @Override
            public void onPostExecute(Object object) {
                synchronized (this) {
                    BitmapDiskLruCache.this.loadTask = null;
                }
            }

            @Override
            public Object doInBackground(Object[] params) {
                // Each file in the directory becomes an entry, including ones not written by
                // saveBitmap.
                if (BitmapDiskLruCache.this.directory != null && BitmapDiskLruCache.this.directory.exists()) {
                    File[] list = BitmapDiskLruCache.this.directory.listFiles();
                    long currentSize = 0;
                    if (list != null) {
                        for (File file : list) {
                            currentSize += file.length();
                            BitmapDiskLruCache.this.entries.add(new Entry(file));
                        }
                    }
                    BitmapDiskLruCache.this.currentSize = currentSize;
                    // Oldest first, matching the order addEntry keeps, so trimToSize can always
                    // evict from index 0.
                    Collections.sort(BitmapDiskLruCache.this.entries, BitmapDiskLruCache.lastModifiedOrder);
                    Iterator<Entry> it = BitmapDiskLruCache.this.entries.iterator();
                    while (it.hasNext()) {
                        Entry entry = it.next();
                        BitmapDiskLruCache.this.entriesByKey.put(entry.getKey(), entry);
                    }
                }
                return null;
            }
        };
        this.loadTask.executeOnExecutor(this.executor);
    }

    // Evicts the oldest entries; entries used within the last day are kept while the cache fits into the free space.
    public synchronized void trimToSize() throws InterruptedException {
        // Example: maxSize 100 MB and 500 MB usable gives usableSpace 450 MB and max 100 MB; at
        // currentSize 120 MB an oldest entry stamped two hours ago stops the loop, leaving the
        // cache over its limit, while one from two days ago is evicted. With only 100 MB usable,
        // usableSpace and max are 90 MB, so even recent entries are evicted.
        waitForLoad();
        long usableSpace = (long) (((float) this.directory.getUsableSpace()) * 0.9f);
        long max = Math.min(this.maxSize, usableSpace);
        final ArrayList evicted = new ArrayList();
        long millis = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
        while (this.currentSize > max && this.entries.size() > 0) {
            Entry entry = this.entries.get(0);
            // Recent entries are protected only while the cache still fits into 90% of the free
            // space.
            if (this.currentSize < usableSpace && entry.lastModified > millis) {
                break;
            }
            this.currentSize -= entry.size;
            this.entriesByKey.remove(entry.getKey());
            this.entries.remove(0);
            evicted.add(entry);
        }
        // Files are deleted later on the cache thread, but the index and currentSize are already
        // updated here.
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (BitmapDiskLruCache.this) {
                    Iterator it = evicted.iterator();
                    while (it.hasNext()) {
                        Entry evictedEntry = (Entry) it.next();
                        // A key re-added since eviction points at the same file name, so deleting
                        // it then would remove the new content.
                        if (!BitmapDiskLruCache.this.entriesByKey.containsKey(evictedEntry.getKey())) {
                            evictedEntry.file.delete();
                        }
                    }
                }
            }
        });
    }

    /**
     * Blocks while holding the cache lock. A cancelled or failed scan is ignored and callers carry
     * on with whatever it had indexed.
     */
    public final synchronized void waitForLoad() throws InterruptedException {
        ExecutableTask task = this.loadTask;
        if (task != null) {
            try {
                task.get();
            } catch (CancellationException e) {
            } catch (ExecutionException e2) {
            }
        }
    }

    /**
     * Measures the directory on disk, which can differ from currentSize, for example while evicted
     * files await deletion.
     */
    public long getDirectorySize() {
        return FileUtils.getDirectorySize(this.directory);
    }

    /**
     * The file must already exist; it is registered under its own name, so it should sit in the
     * cache directory.
     */
    public synchronized boolean putFile(File file) throws InterruptedException {
        boolean added;
        if (file == null || !file.exists()) {
            added = false;
        } else {
            addEntry(new Entry(file, System.currentTimeMillis()));
            added = true;
        }
        return added;
    }

    /**
     * Answers from the index only; a hit counts as a use, but file existence is not checked.
     */
    public synchronized boolean contains(String key) throws InterruptedException {
        boolean containsKey;
        if (key == null) {
            containsKey = false;
        } else {
            waitForLoad();
            containsKey = this.entriesByKey.containsKey(key);
            if (containsKey) {
                waitForLoad();
                addEntry(this.entriesByKey.get(key));
            }
        }
        return containsKey;
    }

    /**
     * Entries whose files are absent are ignored. Otherwise an entry with the same key is
     * replaced, its size is subtracted before the new one is added, and the new entry is appended
     * as newest. For example, re-adding a 2 MB file whose old entry recorded 3 MB lowers
     * currentSize by 1 MB.
     */
    public synchronized void addEntry(Entry entry) throws InterruptedException {
        if (entry != null) {
            if (entry.isPresent()) {
                waitForLoad();
                String key = entry.getKey();
                if (this.entriesByKey.containsKey(key)) {
                    Entry oldEntry = this.entriesByKey.get(key);
                    this.entries.remove(oldEntry);
                    this.entriesByKey.remove(key);
                    this.currentSize -= oldEntry.size;
                }
                Entry newEntry = new Entry(entry, System.currentTimeMillis());
                this.entries.add(newEntry);
                this.currentSize += newEntry.size;
                this.entriesByKey.put(newEntry.getKey(), newEntry);
                // Every insert or hit can evict, so callers may see other keys disappear.
                trimToSize();
            }
        }
    }
}
