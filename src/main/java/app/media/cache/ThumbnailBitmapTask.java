/*
 * Loads the bitmap for holder.media in the background through ImageCacheManager and rotates it by
 * the stored rotation. On the main thread a usable result goes to holder.showBitmap and then to
 * the callback. A null or unusable result, an interrupt or a cancel passes null to the callback
 * and resets the holder.
 */
package app.media.cache;

import android.graphics.Bitmap;

import app.animation.BitmapData;
import app.image.loader.cache.ImageCacheManager;
import app.util.CloudUtils;
import e.a.a.a.c.bitmap.BitmapUtils;
import e.a.a.b.a.support.ExecutableTask;

public class ThumbnailBitmapTask extends ExecutableTask<Void, Void, Bitmap> {
  public final ThumbnailBinder holder;
  public final ResultCallback callback;

  public ThumbnailBitmapTask(final ThumbnailBinder holder, final ResultCallback callback) {
    super();
    this.holder = holder;
    this.callback = callback;
  }

  @Override
  public Bitmap doInBackground(final Void... param) {
    try {
      // get bitmap from loader with sync way
      final BitmapData result = ImageCacheManager.getInstance().getBitmapData(holder.media);
      if (result != null && result.isValid()) {
        // Only valid data is rotated; invalid or missing data falls through to null.
        return CloudUtils.rotateBitmapByAngle(result.getBitmap(), result.rotation);
      }
    } catch (final InterruptedException e) {
      // interrupted: no bitmap
    }

    return null;
  }

  @Override
  public void onCancelled() {
    super.onCancelled();

    if (callback != null) {
      callback.onResult(null);
    }

    holder.reset();
  }

  @Override
  public void onPostExecute(final Bitmap result) {
    super.onPostExecute(result);

    // Cleared before the result is checked, so the holder no longer points to this finished task.
    holder.loadTask = null;

    if (BitmapUtils.isUsable(result)) {
      holder.showBitmap(result);

      if (callback != null) {
        callback.onResult(result);
      }

    } else {

      if (callback != null) {
        // pass null
        callback.onResult(null);
      }

      holder.reset();
    }
  }

}
