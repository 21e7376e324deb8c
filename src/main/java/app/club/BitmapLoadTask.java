/*
 * Loads one club item's thumbnail from the image cache on a worker thread and hands it back to the
 * ClubWidgetManager's handler. It looks the thumbnail up by the item's transfer location at the
 * host's thumbnailSize and rotates it when the cached data carries a rotation.
 */
package app.club;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Pair;

import com.skt.prod.cloud.model.ClubMediaData;

import app.animation.BitmapData;
import app.image.loader.cache.ImageCacheManager;
import app.story.download.TransferFactory;
import app.util.CloudUtils;

public class BitmapLoadTask implements Runnable {
    public final ClubMediaData clubMedia;
    public final ClubWidgetManager host;

    public BitmapLoadTask(ClubWidgetManager host, ClubMediaData clubMedia) {
        this.host = host;
        this.clubMedia = clubMedia;
    }

    @Override // java.lang.Runnable
    public void run() {
        Bitmap bitmap = null;
        try {
            BitmapData bitmapData = ImageCacheManager.getInstance().getCachedThumbnail(TransferFactory.fromClubMedia(this.clubMedia, null).getLocation(), this.host.thumbnailSize);
            if (bitmapData != null && bitmapData.isValid()) {
                bitmap = bitmapData.data;
                if (bitmapData.rotation != 0) {
                    bitmap = CloudUtils.rotateBitmapByAngle(bitmap, bitmapData.rotation);
                }
            }
        } catch (InterruptedException e) {
        }
        // A message with what 3 is sent whether or not a bitmap was found. The Pair's bitmap is
        // null when the cache had nothing valid or the lookup was interrupted, so the handler must
        // accept null.
        Message.obtain(this.host.handler, 3, 0, 0, new Pair(this.clubMedia, bitmap)).sendToTarget();
    }
}
