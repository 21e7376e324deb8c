/*
 * Bitmap helpers built on app.util2.BitmapUtil. cropBitmap scales a region down by a ratio, clamps
 * it to the source size and copies that area into a new bitmap, returning null on bad input, an
 * empty area or allocation failure. resizeBitmap2 scales without filtering and falls back to the
 * source bitmap when scaling throws.
 */
package app.util3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import app.util2.Logger;

public class PhotoUtils extends app.util2.BitmapUtil {
	
	public static Bitmap cropBitmap(Bitmap srcBitmap, Rect region, int shrinkRatio) {
		if (srcBitmap == null || region == null) {
			return null;
		} else {
			Rect roundBox = new Rect(region);

			// A ratio of 1 or less leaves the region unchanged; with ratio 2, (100,50,300,250)
			// becomes (50,25,150,125), using integer division.
			if (shrinkRatio > 1) {
				roundBox.left /= shrinkRatio;
				roundBox.top /= shrinkRatio;
				roundBox.right /= shrinkRatio;
				roundBox.bottom /= shrinkRatio;
			}

			// Only the upper bounds are clamped, to the bitmap's width and height.
			if (roundBox.left > srcBitmap.getWidth()) {
				roundBox.left = srcBitmap.getWidth();
			}
			if (roundBox.top > srcBitmap.getHeight()) {
				roundBox.top = srcBitmap.getHeight();
			}
			if (roundBox.right > srcBitmap.getWidth()) {
				roundBox.right = srcBitmap.getWidth();
			}
			if (roundBox.bottom > srcBitmap.getHeight()) {
				roundBox.bottom = srcBitmap.getHeight();
			}

			// An empty area, for example a region lying entirely past the right edge after
			// clamping, gives null instead of a zero-size bitmap.
			if (roundBox.width() == 0 || roundBox.height() == 0) {
				return null;
			} else {
				// The output is a new ARGB_8888 bitmap the size of the area, and drawBitmap copies
				// the source area into its full bounds.
				Rect outp = new Rect(0, 0, roundBox.width(), roundBox.height());
				Bitmap outb;

				try {
					outb = Bitmap.createBitmap(outp.width(), outp.height(), Bitmap.Config.ARGB_8888);
					Canvas cv = new Canvas(outb);
					cv.drawBitmap(srcBitmap, roundBox, outp, null);
				} catch (Throwable oom) {
					if (Logger.isLoggable(Log.INFO)) {
						Logger.info("PhotoUtils", "[cropBitmapWithoutRecycleOfSourceBitmap] oom.", oom);
					}
					return null;
				}
				return outb;
			}
		}
	}

	public static Bitmap resizeBitmap2(Bitmap src, int width, int height) {
		// Starts as src, so on any exception or error the caller gets the unscaled original back
		// rather than null.
		Bitmap correctBitmap = src;

		try {
			correctBitmap = Bitmap.createScaledBitmap(src, width, height, false);
		} catch (Exception e) {
			if (Logger.isLoggable(Log.ERROR) && Logger.isLoggable(Log.ERROR)) {
				Logger.error("PhotoUtils", "resizePhoto Exception", e);
			}
		} catch (Error e) {
			if (Logger.isLoggable(Log.ERROR) && Logger.isLoggable(Log.ERROR)) {
				Logger.error("PhotoUtils", "resizePhoto Error", e);
			}
		}

		return correctBitmap;
	}
}
