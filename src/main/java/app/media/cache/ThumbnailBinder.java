/*
 * Shows one media item's bitmap over its grid slot inside a container. showBitmap sets the image,
 * its clip ratios and a scale factor, then hides the slot; reset clears the image, detaches the
 * image and placeholder views from any parent, cancels a running load task and makes the slot
 * visible again. ThumbnailBitmapTask calls one or the other depending on the load outcome.
 */
package app.media.cache;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import app.gallery.thumbnail.ThumbnailContainer;
import app.pager.ClippedImageView;
import app.util.Utilities;
import e.a.a.a.c.bitmap.BitmapUtils;
import e.a.a.b.a.support.ExecutableTask;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.MediaData;

public class ThumbnailBinder {
  public final ViewGroup container;

  public ClippedImageView imageView;
  public View placeholder;

  public ThumbnailContainer slot;
  public ExecutableTask loadTask = null;

  // target properties
  public MediaData media;

  public boolean loading = false;
  public float startX;
  public float startY;
  public float scale;
  public float targetScale;
  public float offsetX;
  public float offsetY;
  public float slotWidth;

  public ThumbnailBinder(final ViewGroup container) {
    this.container = container;
  }

  public float getCenterOffset() {
    // Half of the container height without the status bar; a 1920 container with a 72 status bar
    // gives 924.
    return (this.container.getMeasuredHeight() - Utilities.getStatusBarHeight()) * 0.5f;
  }

  public int getContainerHeight() {
    return container.getMeasuredHeight();
  }

  public int getContainerWidth() {
    return container.getMeasuredWidth();
  }

  public void reset() {
    if (imageView != null) {
      imageView.setImageBitmap(null);
      if (imageView.getParent() != null) {
        ((ViewGroup) imageView.getParent()).removeView(imageView);
      }
    }

    if (placeholder != null) {
      if (placeholder.getParent() != null) {
        ((ViewGroup) placeholder.getParent()).removeView(placeholder);
      }
    }

    if (loadTask != null) {
      loadTask.cancel(true);
    }

    // Undoes the hiding done at the end of showBitmap.
    if (slot != null) {
      slot.setVisibility(View.VISIBLE);
    }
  }

  public void showBitmap(final Bitmap bitmap) {
    // Unusable bitmaps leave everything untouched; otherwise imageView and slot must already be
    // set.
    if (BitmapUtils.isUsable(bitmap)) {
      imageView.setImageBitmap(bitmap);
      if (bitmap.getHeight() > bitmap.getWidth()) {
        offsetX = 0;
        // The clip ratio is the share of the longer side beyond a square: a 400x800 bitmap gives
        // offsetY 0.5 and offsetX 0.
        offsetY = 1.0f - (float) bitmap.getWidth() / bitmap.getHeight();
        imageView.setClipRatios(offsetX, offsetY);

      } else if (bitmap.getHeight() < bitmap.getWidth()) {
        offsetX = 1.0f - (float) bitmap.getHeight() / bitmap.getWidth();
        offsetY = 0;
        imageView.setClipRatios(offsetX, offsetY);

      } else {
        offsetX = 0;
        offsetY = 0;
      }

      final float imageRatio = (float) bitmap.getHeight() / bitmap.getWidth();
      final float currentContainerWidth = getContainerWidth();
      // The width fills the container and the height follows the aspect ratio; if that exceeds the
      // container height plus the status bar, the height is capped there and the width shrinks to
      // keep the ratio.
      final float currentContainerHeight = getContainerWidth() * imageRatio;
      final int screenHeight = getContainerHeight();

      // limit the height to the container height plus the status bar
      float h;
      float w;

      if (currentContainerHeight > screenHeight + Utilities.getStatusBarHeight()) {
        h = screenHeight + Utilities.getStatusBarHeight();
        w = h / imageRatio;
      } else {
          w = currentContainerWidth;
          h = currentContainerHeight;
      }
      // calculate scale factor
      final float scaleX = w / 512;
      final float scaleY = h / 512;

      // Example: container 1080 wide and 1800 high, status bar 72, ratio 2: height 2160 is capped
      // to 1872, width becomes 936, scale = max(936/512, 1872/512) ≈ 3.66.
      scale = (scaleX > scaleY) ? scaleX : scaleY;

      // hide the original slot
      slot.setVisibility(View.INVISIBLE);
    }
  }

  public void tintBackground(final View imageView) {
    // Paints the given view, not the imageView field, with the black colour resource.
    final int backgroundColor = ContextCompat.getColor(container.getContext(), R.color.black);
    imageView.setBackgroundColor(backgroundColor);
  }

}
