package app.cloud.file.cache;

import static org.junit.Assert.assertFalse;

import com.skt.prod.cloud.model.FileData;

import org.junit.Test;

public class FileDataCacheTest {

    @Test
    public void groupsOfDifferentTypeAndFolderAreKeptApart() {
        FileData file = new FileData(1);
        file.fileId = 7;
        FileDataCache cache = FileDataCache.getInstance();
        cache.put(2, 1000L, file);                // a hidden folder's file
        try {
            assertFalse(cache.contains(1, 1031L));  // another folder on the disk
        } finally {
            cache.remove(2, 1000L);
        }
    }
}
