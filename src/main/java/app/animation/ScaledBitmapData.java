package app.animation;

import android.graphics.Bitmap;

import app.util.CloudUtils;

public class ScaledBitmapData extends BitmapData {

    public z.l.a.a decodeSource;

    public ScaledBitmapData(Bitmap source, boolean copy, z.l.a.a decodeSource) {
        super(source, copy);
        this.decodeSource = decodeSource;
        // Without a decode source the rotation keeps its default of zero.
        if (this.decodeSource != null) {
            setRotation(CloudUtils.exifOrientationToDegrees(this.decodeSource));
        }
    }
}
