/*
 * Holds one Bitmap in a static field, shared process-wide by whoever sets it.
 */
package app.util;

import android.graphics.Bitmap;

public class BitmapHolder {
    public static Bitmap bitmap;
}
