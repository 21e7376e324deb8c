package cloudapp.core.client.app.feature.cache.disk.lru;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A size-bounded cache of files in one directory. Each entry is a key with valueCount values,
 * stored as the files "key.0", "key.1", ...; an edit writes "key.N.tmp" files that completeEdit
 * moves into place. Entries are kept in least-recently-used order and the oldest are deleted
 * while the total size is over maxSize. A "version" file records appVersion and valueCount; when
 * it differs, the directory is emptied on open. On open the entries are rebuilt from the files
 * present, oldest modification first.
 */
public final class DiskLruCache implements Closeable {

    public static final String VERSION_FILE = "version";

    public final File directory;
    public final int appVersion;
    public final int valueCount;
    public final long maxSize;
    public long size;
    public long nextSequenceNumber;
    public boolean closed;
    public final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<>(0, 0.75f, true);

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        String stamp = appVersion + "," + valueCount;
        File versionFile = new File(directory, VERSION_FILE);
        if (!stamp.equals(readText(versionFile))) {
            deleteContents(directory);
            writeText(versionFile, stamp);
        }
        cache.rebuild();
        cache.trimToSize();
        return cache;
    }

    private void rebuild() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".tmp")) {
                file.delete();
                continue;
            }
            int dot = name.lastIndexOf('.');
            if (dot <= 0 || VERSION_FILE.equals(name)) {
                continue;
            }
            int index;
            try {
                index = Integer.parseInt(name.substring(dot + 1));
            } catch (NumberFormatException e) {
                continue;
            }
            if (index < 0 || index >= valueCount) {
                continue;
            }
            String key = name.substring(0, dot);
            Entry entry = lruEntries.get(key);
            if (entry == null) {
                entry = new Entry(key);
                lruEntries.put(key, entry);
            }
            entry.lengths[index] = file.length();
        }
        // Only entries with every value present are readable; the rest are dropped.
        Iterator<Map.Entry<String, Entry>> it = lruEntries.entrySet().iterator();
        while (it.hasNext()) {
            Entry entry = it.next().getValue();
            boolean complete = true;
            for (int i = 0; i < valueCount; i++) {
                if (!entry.getCleanFile(i).exists()) {
                    complete = false;
                }
            }
            if (complete) {
                entry.readable = true;
                entry.sequenceNumber = nextSequenceNumber++;
                for (long length : entry.lengths) {
                    size += length;
                }
            } else {
                for (int i = 0; i < valueCount; i++) {
                    entry.getCleanFile(i).delete();
                }
                it.remove();
            }
        }
    }

    /**
     * A snapshot of the entry's values, or null when the entry is absent or not yet readable.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        Entry entry = lruEntries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                ins[i] = new FileInputStream(entry.getCleanFile(i));
            }
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            return null;
        }
        return new Snapshot(key, entry.sequenceNumber, ins);
    }

    /**
     * An editor for the entry, or null when another edit is in progress or, for an
     * expectedSequenceNumber other than -1, when the entry changed since that snapshot.
     */
    public synchronized Editor edit(String key, long expectedSequenceNumber) throws IOException {
        checkNotClosed();
        Entry entry = lruEntries.get(key);
        if (expectedSequenceNumber != -1L && (entry == null || entry.sequenceNumber != expectedSequenceNumber)) {
            return null;
        }
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        return editor;
    }

    public synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        if (entry.currentEditor != editor) {
            throw new IllegalStateException();
        }
        if (success && !entry.readable) {
            for (int i = 0; i < valueCount; i++) {
                if (!editor.written[i] || !entry.getDirtyFile(i).exists()) {
                    editor.abort();
                    return;
                }
            }
        }
        for (int i = 0; i < valueCount; i++) {
            File dirty = entry.getDirtyFile(i);
            if (success) {
                if (dirty.exists()) {
                    File clean = entry.getCleanFile(i);
                    clean.delete();
                    if (!dirty.renameTo(clean)) {
                        throw new IOException("Cannot rename " + dirty);
                    }
                    long oldLength = entry.lengths[i];
                    long newLength = clean.length();
                    entry.lengths[i] = newLength;
                    size = size - oldLength + newLength;
                }
            } else {
                dirty.delete();
            }
        }
        entry.currentEditor = null;
        if (entry.readable | success) {
            entry.readable = true;
            if (success) {
                entry.sequenceNumber = nextSequenceNumber++;
            }
        } else {
            lruEntries.remove(entry.key);
        }
        trimToSize();
    }

    /**
     * Deletes the entry; false when it is absent or being edited.
     */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        Entry entry = lruEntries.get(key);
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            File file = entry.getCleanFile(i);
            if (file.exists() && !file.delete()) {
                throw new IOException("Cannot delete " + file);
            }
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        lruEntries.remove(key);
        return true;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    public synchronized long size() {
        return size;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    @Override
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        for (Entry entry : new ArrayList<>(lruEntries.values())) {
            if (entry.currentEditor != null) {
                entry.currentEditor.abort();
            }
        }
        trimToSize();
        closed = true;
    }

    /**
     * Closes the cache and deletes all of its files.
     */
    public void delete() throws IOException {
        close();
        deleteContents(directory);
    }

    private void trimToSize() throws IOException {
        while (size > maxSize) {
            String toEvict = null;
            for (Map.Entry<String, Entry> e : lruEntries.entrySet()) {
                if (e.getValue().currentEditor == null) {
                    toEvict = e.getKey();
                    break;
                }
            }
            if (toEvict == null) {
                return;
            }
            remove(toEvict);
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }

    private static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete() && file.exists()) {
                throw new IOException("failed to delete " + file);
            }
        }
    }

    private static String readText(File file) {
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[64];
            int n = in.read(buf);
            return n <= 0 ? "" : new String(buf, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeText(File file, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The values of one entry as they were when get() was called. */
    public final class Snapshot implements Closeable {
        public final String key;
        public final long sequenceNumber;
        public final InputStream[] streams;

        private Snapshot(String key, long sequenceNumber, InputStream[] streams) {
            this.key = key;
            this.sequenceNumber = sequenceNumber;
            this.streams = streams;
        }

        public InputStream getInputStream(int index) {
            return streams[index];
        }

        @Override
        public void close() {
            for (InputStream in : streams) {
                closeQuietly(in);
            }
        }
    }

    /** Writes the values of one entry; hasErrors is set when a write to its files failed. */
    public final class Editor {
        public final Entry entry;
        public final boolean[] written;
        public boolean hasErrors;

        private Editor(Entry entry) {
            this.entry = entry;
            this.written = new boolean[valueCount];
        }

        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (entry.currentEditor != this) {
                    throw new IllegalStateException();
                }
                written[index] = true;
                return new FaultHidingOutputStream(new FileOutputStream(entry.getDirtyFile(index)));
            }
        }

        public void commit() throws IOException {
            if (hasErrors) {
                completeEdit(this, false);
                remove(entry.key);
            } else {
                completeEdit(this, true);
            }
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }

        private final class FaultHidingOutputStream extends FilterOutputStream {
            private FaultHidingOutputStream(OutputStream out) {
                super(out);
            }

            @Override
            public void write(int oneByte) {
                try {
                    out.write(oneByte);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void write(byte[] buffer, int offset, int length) {
                try {
                    out.write(buffer, offset, length);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void close() {
                try {
                    out.close();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void flush() {
                try {
                    out.flush();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }
        }
    }

    /** One key: its value lengths, whether it can be read, and the edit in progress, if any. */
    public final class Entry {
        public final String key;
        public final long[] lengths;
        public boolean readable;
        public Editor currentEditor;
        public long sequenceNumber;

        private Entry(String key) {
            this.key = key;
            this.lengths = new long[valueCount];
        }

        public File getCleanFile(int i) {
            return new File(directory, key + "." + i);
        }

        public File getDirtyFile(int i) {
            return new File(directory, key + "." + i + ".tmp");
        }
    }
}
