/*
 * Loads a thumbnail bitmap for an ImageView off the main thread and cross-fades it in.
 * onPreExecute records the view's pixel area in targetArea, then doInBackground passes one source
 * to loadBitmap: the club data if it is set, otherwise the ticket. onPostExecute shows the result
 * only when it is non-null. loadBitmap first looks in the shared thumbnail cache under the
 * source's local path, and fills that cache when it has to decode.
 */
package e.a.a.a.a.h.clubimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.skt.prod.cloud.model.ClubJoinedClubData;

import app.util2.ValidatorUtil;
import app.image.loader.cache.ImageLoader;
import app.image.loader.cache.ImageCacheManager;
import image.loader.CrossFadeDrawable;
import app.content.model.ClubTicket;
import app.animation.BitmapData;
import app.animation.ScaledBitmapData;
import app.image.source.CloudDownloadSource;
import app.util3.CancelableTask;

public class JoinedClubImageTask extends CancelableTask<Void, Void, Bitmap> {

    public ClubJoinedClubData clubData;
    public ImageView imageView;
    /**
     * Pixel count the decode aims for, written by onPreExecute and read in the background; a 200
     * by 150 view gives 30000.
     */
    public int targetArea;
    public ClubTicket imageSource;

    public JoinedClubImageTask(ImageView imageView, ClubJoinedClubData clubData) {
        this.imageView = imageView;
        this.clubData = clubData;
    }

    public JoinedClubImageTask(ImageView imageView, ClubTicket imageSource) {
        this.imageView = imageView;
        this.imageSource = imageSource;
    }

    public final Bitmap loadBitmap(CloudDownloadSource source) throws InterruptedException {
        Bitmap data;
        // The cache key comes from the source's local path; when it is empty there is nothing to
        // look up or store under, so the method returns null.
        String cacheKey = ImageCacheManager.toCacheKey(source.getLocalPath());
        if (ValidatorUtil.isEmpty(cacheKey)) {
            return null;
        }
        ScaledBitmapData result = ImageCacheManager.Thumbnails.INSTANCE.getThumbnailCache().get(cacheKey);
        // A cached entry is reused only when it exists and is valid; otherwise the local file is
        // decoded in RGB_565 at the target area.
        if (result == null || !result.isValid()) {
            BitmapData localBitmap = ImageLoader.decodeLocal(source, this.targetArea, Bitmap.Config.RGB_565);
            if (localBitmap == null || !localBitmap.isValid()) {
                return null;
            }
            Bitmap bitmap = localBitmap.data;
            androidx.exifinterface.media.ExifInterface info = null;
            // Only a scaled decode carries the EXIF data stored with the thumbnail; any other
            // result is cached with null.
            if (localBitmap instanceof ScaledBitmapData) {
                info = ((ScaledBitmapData) localBitmap).decodeSource;
            }
            ImageCacheManager.Thumbnails.INSTANCE.put(cacheKey, bitmap, info, 100);
            data = localBitmap.data;
        } else {
            data = result.data;
        }
        return data;
    }

    @Override
    public Bitmap doInBackground(Void... voids) {
        Bitmap bitmap = null;
        try {
            if (this.clubData != null) {
                bitmap = loadBitmap(this.clubData);
            } else if (this.imageSource != null) {
                bitmap = loadBitmap(this.imageSource);
            }
        } catch (InterruptedException e) {
        }
        return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (result != null) {
            CrossFadeDrawable.show(this.imageView, result, true);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        this.targetArea = this.imageView.getWidth() * this.imageView.getHeight();
    }
}
