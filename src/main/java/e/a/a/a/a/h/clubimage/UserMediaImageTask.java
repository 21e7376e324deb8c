/*
 * Decodes a user's profile media in the background, stores a valid result in the general image
 * cache under the given key, and cross-fades it into the view afterwards. doInBackground returns
 * null when the decode is missing, invalid or interrupted, and onPostExecute then leaves the view
 * as it is.
 */
package e.a.a.a.a.h.clubimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.skt.prod.cloud.model.ClubUserMediaData;

import app.util2.CharSequenceUtil;
import app.image.loader.cache.ImageLoader;
import app.image.loader.cache.ImageCacheManager;
import image.loader.CrossFadeDrawable;
import app.animation.BitmapData;
import app.util3.CancelableTask;

public class UserMediaImageTask extends CancelableTask<Void, Void, BitmapData> {
    public String cacheKey;
    public final ImageView imageView;
    public final long mediaId;
    public final int size;
    public final String token;
    public final long userId;

    public UserMediaImageTask(ImageView imageView, long userId, long mediaId, String token, int size, String cacheKey) {
        this.imageView = imageView;
        this.userId = userId;
        this.mediaId = mediaId;
        this.size = size;
        this.token = token;
        this.cacheKey = cacheKey;
    }

    @Override
    public BitmapData doInBackground(Void... voids) {
        BitmapData result = null;
        try {
            // size is a side length, so the requested area is its square: a size of 96 asks for
            // 9216 pixels.
            int i = this.size;
            result = ImageLoader.decodeWithFallback(ClubUserMediaData.create(this.userId, this.mediaId, this.token), i * i, true, Bitmap.Config.RGB_565);
        } catch (InterruptedException e) {
        }
        if (result != null && result.isValid()) {
            // An empty cache key skips caching, but the bitmap is still returned and shown.
            if (!CharSequenceUtil.isEmpty(this.cacheKey)) {
                ImageCacheManager.getCache().put(this.cacheKey, result);
            }
            return result;
        }
        return null;
    }

    @Override
    public void onPostExecute(BitmapData bitmapData) {
        if (bitmapData != null) {
            CrossFadeDrawable.show(this.imageView, bitmapData, true);
        }
        super.onPostExecute(bitmapData);
    }
}
