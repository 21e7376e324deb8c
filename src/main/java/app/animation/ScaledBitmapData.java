/*
 * Bitmap data that keeps its EXIF source. When one is given, it sets rotation from
 * CloudUtils.exifOrientationToDegrees applied to that source.
 */
package app.animation;

import android.graphics.Bitmap;

import app.util.CloudUtils;

public class ScaledBitmapData extends BitmapData {

    public androidx.exifinterface.media.ExifInterface decodeSource;

    public ScaledBitmapData(Bitmap source, boolean copy, androidx.exifinterface.media.ExifInterface decodeSource) {
        super(source, copy);
        this.decodeSource = decodeSource;
        if (this.decodeSource != null) {
            setRotation(CloudUtils.exifOrientationToDegrees(this.decodeSource));
        }
    }
}
