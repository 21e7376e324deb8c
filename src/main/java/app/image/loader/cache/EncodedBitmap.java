/*
 * Holds an encoded image and the rotation in degrees read from its EXIF data, and decodes it on
 * demand. Every instance shares one set of decode options that request 16-bit RGB_565 output. The
 * orientation is computed once in the constructor and attached to each decoded result.
 */
package app.image.loader.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import app.animation.BitmapData;
import app.util.CloudUtils;
import e.a.a.a.c.bitmap.BitmapUtils;
import app.util2.Logger;

import java.io.ByteArrayInputStream;

public class EncodedBitmap {
    public static final BitmapFactory.Options DECODE_OPTIONS = new BitmapFactory.Options();
    public final byte[] data;
    public final int orientation;

    static {
        // inDither is ignored from Android N onward, so it is set only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            DECODE_OPTIONS.inDither = true;
        }
        // RGB_565 uses 2 bytes per pixel instead of 4, halving the memory of decoded images but
        // dropping alpha.
        DECODE_OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    public EncodedBitmap(byte[] data, int len, int targetRes) {
        this.data = data;
        byte[] bytes = this.data;
        androidx.exifinterface.media.ExifInterface exif;
        try {
            // EXIF parsing reads the whole array; any failure is logged and leaves exif null,
            // which is then passed to the degree conversion.
            exif = new androidx.exifinterface.media.ExifInterface(new ByteArrayInputStream(bytes));
        } catch (Throwable e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warnWithThrowable("ExifInterfaceHelper", "[createExifInterface]", e);
            }
            exif = null;
        }
        this.orientation = CloudUtils.exifOrientationToDegrees(exif);
    }

    /**
     * Returns null when there is no data or the decoded bitmap is unusable; otherwise it carries
     * the stored rotation.
     */
    public synchronized BitmapData decode() {
        BitmapData bitmapData = null;
        synchronized (this) {
            if (this.data != null) {
                Bitmap bitmap = BitmapUtils.decodeByteArray(this.data, 0, this.data.length, DECODE_OPTIONS);
                if (BitmapUtils.isUsable(bitmap)) {
                    bitmapData = new BitmapData(bitmap, false);
                    bitmapData.rotation = this.orientation;
                }
            }
        }
        return bitmapData;
    }

    /**
     * Reports the encoded length, or 0 when no data is held.
     */
    public synchronized int getDataSize() {
        if (this.data != null) {
            return this.data.length;
        }
        return 0;
    }
}
