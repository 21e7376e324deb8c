/*
 * Wraps a decoded bitmap with its bounds, rotation and estimated byte size, or carries a
 * DecodeError instead of a bitmap when built from one. setBitmap fills bounds and byteCount.
 * getWidth, getHeight and draw all go through isValid, which needs a usable bitmap with positive
 * width and height.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import e.a.a.a.c.bitmap.BitmapUtils;

public class BitmapData extends ImageData<Bitmap> {

    public int byteCount = 0;
    public Rect bounds;
    public int rotation;
    public final DecodeError errorType;

    public static boolean isUsable(BitmapData data) {
        return data != null && data.isValid();
    }

    public BitmapData() {
        super(null);
        this.errorType = null;
    }

    /**
     * Null or recycled sources are ignored, leaving data, bounds and byteCount unchanged.
     */
    public void setBitmap(Bitmap source, boolean copy) {
        if (source != null && !source.isRecycled()) {
            if (copy) {
                data = source.copy(source.getConfig(), true);
            } else {
                data = source;
            }
            bounds = new Rect(0, 0, data.getWidth(), data.getHeight());
            // The size is an estimate: RGB_565 counts 2 bytes per pixel and every other config
            // counts 4, so a 100x50 ARGB_8888 bitmap gives 20000.
            int bytePerPixel = source.getConfig() == Bitmap.Config.RGB_565 ? 2 : 4;
            byteCount = source.getWidth() * source.getHeight() * bytePerPixel;
        }
    }

    public Bitmap getBitmap() {
        return data;
    }

    /**
     * Returns -1 when there is no usable bitmap, and getWidth does the same.
     */
    public int getHeight() {
        if (isValid()) {
            return bounds.height();
        }
        return -1;
    }

    public int getWidth() {
        if (isValid()) {
            return bounds.width();
        }
        return -1;
    }

    public boolean isValid() {
        return BitmapUtils.isUsable(data) && data.getWidth() > 0 && data.getHeight() > 0;
    }

    @Override
    public void release() {
        // nothing
    }

    /**
     * Builds an instance with no bitmap that only records why decoding failed.
     */
    public BitmapData(DecodeError errorType) {
        super(null);
        this.errorType = errorType;
    }

    public BitmapData(Bitmap source, boolean copy) {
        super(null);
        setBitmap(source, copy);
        errorType = null;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean draw(Canvas canvas, Matrix matrix, Paint paint) {
        if (isValid()) {
            canvas.drawBitmap(data, matrix, paint);
        } else {
            return false;
        }

        return false;
    }

    public enum DecodeError {
        UNKNOWN, DEVICE_NO_SPACE, DECODE_FAIL, INVALID_PASSWORD, EXPIRE_CACHE, CANNOT_ANIMATE_GIF
    }
}
