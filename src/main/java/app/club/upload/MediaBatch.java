/*
 * Mutable batch of media items with counters. The share listeners branch on retryCount and
 * errorCount, and PreferenceShareOperation branches on dirty.
 */
package app.club.upload;

import com.skt.prod.cloud.model.MediaData;

import java.util.ArrayList;

public class MediaBatch {
    public boolean dirty = false;
    public final ArrayList<MediaData> items = new ArrayList<>();
    public int errorCount;
    public int skipCount;
    public int okCount;
    public int failCount;
    public int retryCount;

    public MediaBatch(MediaTransferCallback callback) {
    }
}
