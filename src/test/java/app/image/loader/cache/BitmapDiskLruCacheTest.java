package app.image.loader.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The thumbnail disk cache: stored thumbnails come back, survive a restart, and the oldest go first when it is full. */
@RunWith(RobolectricTestRunner.class)
public class BitmapDiskLruCacheTest {

    @Test
    public void thumbnailsAreKeptAcrossRestartsAndOldestAreEvicted() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), ".thumbnail_cache");
        Bitmap thumb = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);

        BitmapDiskLruCache cache = new BitmapDiskLruCache(dir, 50L * 1024 * 1024);
        assertNull(cache.getBitmap("a"));
        assertTrue(cache.saveBitmap("a", thumb, null, 90));
        assertTrue(cache.saveBitmap("b", thumb, null, 90));
        assertTrue(cache.contains("a"));
        assertNotNull(cache.getBitmap("a"));
        long size = new File(dir, "a").length();
        assertTrue(size > 0);
        assertEquals(size, cache.getBytes("b").length);
        assertEquals(2 * size, cache.currentSize);

        long now = System.currentTimeMillis();
        assertTrue(new File(dir, "a").setLastModified(now - TimeUnit.DAYS.toMillis(3)));
        assertTrue(new File(dir, "b").setLastModified(now - TimeUnit.DAYS.toMillis(2)));

        // A restarted cache finds the stored files, and a third thumbnail over the limit evicts
        // the one used longest ago.
        BitmapDiskLruCache restarted = new BitmapDiskLruCache(dir, 2 * size);
        assertEquals(2 * size, restarted.getDirectorySize());
        assertTrue(restarted.saveBitmap("c", thumb, null, 90));
        assertFalse(restarted.contains("a"));
        assertNull(restarted.getCachedFile("a"));
        assertTrue(restarted.contains("b"));
        assertEquals(new File(dir, "c"), restarted.getCachedFile("c"));
        assertEquals(2 * size, restarted.currentSize);

        // Thumbnails used within the last day stay even over the limit.
        BitmapDiskLruCache small = new BitmapDiskLruCache(dir, size);
        assertTrue(small.saveBitmap("d", thumb, null, 90));
        assertTrue(small.contains("b") && small.contains("c") && small.contains("d"));

        small.clear();
        assertFalse(small.contains("d"));
        assertFalse(new File(dir, "d").exists());
    }
}
