/*
 * Hands out bitmaps and byte arrays from pools held through weak references, falling back to fresh
 * allocations. Bitmaps are matched on exact width, height and config; byte arrays on exact length.
 * A taken item is removed from its pool, so one pooled object is never handed out twice.
 */
package app.image.loader.cache;

import android.graphics.Bitmap;
import android.util.SparseArray;

import app.callback2.Listener;
import app.util.Utilities;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapPool implements Listener.Callback {
    public Map<Key, WeakReference<Bitmap>> bitmapsByKey = new HashMap();
    public SparseArray<WeakReference<byte[]>> byteArrays = new SparseArray<>();
    public SparseArray<WeakReference<int[]>> intArrays = new SparseArray<>();

    public static class Key {
        public final Bitmap.Config config;
        public final int height;
        public final int width;

        public Key(int width, int height, Bitmap.Config config) {
            this.width = width;
            this.height = height;
            this.config = config;
        }

        public boolean equals(Object other) {
            if (other == null) {
                return false;
            }
            if (!(other instanceof Key)) {
                return false;
            }
            Key key = (Key) other;
            return this.width == key.width && this.height == key.height && this.config == key.config;
        }

        public int hashCode() {
            // Equals 31 times (527 plus width), plus height, plus the config's hash; for example
            // width 2 and height 3 give 16402 plus the config hash.
            return this.config.hashCode() + (((this.width + 527) * 31) + this.height);
        }
    }

    public Bitmap getBitmap(int width, int height, Bitmap.Config config) throws OutOfMemoryError {
        Key key = new Key(width, height, config);
        // The slot is removed even when its referent was already collected, so cleared references
        // do not linger.
        Bitmap bitmap = Utilities.getReferent(this.bitmapsByKey.get(key));
        this.bitmapsByKey.remove(key);
        // Allocating a new bitmap can throw OutOfMemoryError, which is passed on to the caller.
        return bitmap == null ? Bitmap.createBitmap(width, height, config) : bitmap;
    }

    public byte[] getByteArray(int length) {
        byte[] bytes = Utilities.getReferent(this.byteArrays.get(length));
        // The slot is emptied whether or not the array survived, mirroring getBitmap.
        this.byteArrays.remove(length);
        return bytes == null ? new byte[length] : bytes;
    }
}
