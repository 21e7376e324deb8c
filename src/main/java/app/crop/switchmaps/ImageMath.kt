/*
 * Reads the rotation in degrees and the scale out of a 2D Matrix made of rotation, uniform scale
 * and translation.
 */
package app.crop.switchmaps

import android.graphics.Matrix

class ImageMath {
    companion object {
        fun getRotation(matrix: Matrix): Float {
            val matrixValues = FloatArray(9)
            matrix.getValues(matrixValues)
            // For a 90° rotation, skewX is -1 and scaleX is 0, so atan2 gives -90, and negating it
            // gives 90.
            return (-(180 / Math.PI * Math.atan2(matrixValues[Matrix.MSKEW_X].toDouble(), matrixValues[Matrix.MSCALE_X].toDouble()))).toFloat()
        }

        fun getScale(matrix: Matrix): Float {
            val matrixValues = FloatArray(9)
            matrix.getValues(matrixValues)
            val scaleX = matrixValues[Matrix.MSCALE_X]
            val skewY = matrixValues[Matrix.MSKEW_Y]
            // For scale 2 rotated 90°, scaleX is 0 and skewY is 2, which gives 2.
            return Math.sqrt((skewY * skewY + scaleX * scaleX).toDouble()).toFloat()
        }
    }
}
