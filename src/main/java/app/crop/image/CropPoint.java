/*
 * Serializable record of a scale, an index and point coordinates; x and y are copied out of the
 * PointF.
 */
package app.crop.image;

import android.graphics.PointF;

import java.io.Serializable;

public class CropPoint implements Serializable {
    public int index;

    public float scale;
    public float x;
    public float y;

    public CropPoint(float vScale, PointF point, int vIndex) {
        scale = vScale;
        x = point.x;
        y = point.y;
        index = vIndex;
    }
}
