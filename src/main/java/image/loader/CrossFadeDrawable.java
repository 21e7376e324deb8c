/*
 * Shows a loaded bitmap in an ImageView, optionally fading it in over the drawable that was there
 * before. show stops a running AnimationDrawable and installs a new instance that keeps the old
 * drawable. While animating, draw paints the old drawable and then the bitmap, with alpha rising
 * from 0 to 255 over 180 ms of uptime. After that it drops the old drawable and draws normally.
 * When built from BitmapData, the data's rotation is applied around the centre of the bounds.
 */
package image.loader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import app.animation.BitmapData;
import app.util.CloudUtils;
import com.skt.prod.cloud.application.CloudApplication;

public class CrossFadeDrawable extends BitmapDrawable {
   /**
    * Fade length in milliseconds, measured with SystemClock.uptimeMillis.
    */
   private static final int DEFAULT_DURATION = 180;
   public Drawable placeholder;
   public boolean animating;
   public long startTime;
   /**
    * Set only by the BitmapData constructor. While it is null, no rotation is applied and
    * getRotationDegrees returns -1.
    */
   public BitmapData request;

   public CrossFadeDrawable(BitmapData request, Drawable placeholder, boolean animating) {
      this(request.data, placeholder, animating);
      this.request = request;
   }

   public static void show(ImageView view, BitmapData request, boolean animating) {
      Drawable drawable = view.getDrawable();
      if (drawable instanceof AnimationDrawable) {
         ((AnimationDrawable)drawable).stop();
      }
      view.setImageDrawable(new CrossFadeDrawable(request, drawable, animating));
   }

   public CrossFadeDrawable(Bitmap bitmap, Drawable placeholder, boolean animating) {
      super(CloudApplication.getInstance().getResources(), bitmap);
      // Without animation the previous drawable is not referenced at all, and draw takes the plain
      // path from the first frame.
      if (animating) {
         this.placeholder = placeholder;
         this.animating = true;
         this.startTime = SystemClock.uptimeMillis();
      } else {
         this.animating = false;
      }
   }

   public static void show(ImageView view, Bitmap orignalBitmap, boolean animating) {
      Drawable drawable = view.getDrawable();
      if (drawable instanceof AnimationDrawable) {
         ((AnimationDrawable)drawable).stop();
      }
      view.setImageDrawable(new CrossFadeDrawable(orignalBitmap, drawable, animating));
   }

   public int getRotationDegrees() {
      // -1 marks "no BitmapData", which keeps it apart from a real rotation of 0.
      return (request != null) ? CloudUtils.normalizeAngle(request.rotation) : -1;
   }

   @Override
   public void draw(Canvas canvas) {
      // Rotations of 0 skip the save, rotate and restore calls below.
      int rotation = (request != null) ? CloudUtils.normalizeAngle(request.rotation) : 0;
      if (!animating) {
         if (rotation > 0) {
            canvas.save();
            canvas.rotate(rotation, getBounds().centerX(), getBounds().centerY());
            super.draw(canvas);
            canvas.restore();
         } else {
            super.draw(canvas);
         }
      } else {
         // Example: 90 ms after startTime, normalized = 90 / 180 = 0.5, so the bitmap is drawn at
         // alpha (int)(255 * 0.5) = 127 over the placeholder. At 180 ms or later the fade ends.
         float normalized = (SystemClock.uptimeMillis() - startTime) / ((float)DEFAULT_DURATION);
         boolean done = normalized >= 1.0f;
         if (done) {
            // Ending the fade drops the placeholder, so later draws take the non-animating path
            // and the old drawable is no longer held.
            animating = false;
            placeholder = null;

            // draw bitmap
            if (rotation > 0) {
               canvas.save();
               canvas.rotate(rotation, getBounds().centerX(), getBounds().centerY());
               super.draw(canvas);
               canvas.restore();
            } else {
               super.draw(canvas);
            }
         } else {
            // draw placeholder
            if (placeholder != null) {
               placeholder.draw(canvas);
            }

            // draw bitmap with alpha transition
            int offset = (int)(255.0f * normalized);
            setAlpha(offset);
            if (rotation > 0) {
               canvas.save();
               canvas.rotate(rotation, getBounds().centerX(), getBounds().centerY());
               super.draw(canvas);
               canvas.restore();
            } else {
               super.draw(canvas);
            }
            // Full alpha is restored after each faded frame so the drawable is not left
            // translucent between draws.
            setAlpha(255);
         }
      }
   }
}
