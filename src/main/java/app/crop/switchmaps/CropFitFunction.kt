/*
 * Refits the photo when the unrotated crop rect is no longer inside the unrotated image rect. If
 * the image is larger on both axes, it shifts the photo by the negated sums of the indent pairs.
 * Otherwise it zooms about the crop centre by the larger of the stored width and height ratios.
 */
package app.crop.switchmaps

import android.graphics.RectF
import e.a.a.a.c.j0.geometry.Point2
import kotlin.math.max

class CropFitFunction(val controller: CropController, val imageRect: RectF, val cropRect: RectF) : Function3<RectF, RectF,FloatArray , Unit> {

    override fun invoke(
        unRotatedImageRectF: RectF,
        unRotatedCropRectF: RectF,
        imageIndents: FloatArray
    ) {
        if(!unRotatedImageRectF.contains(unRotatedCropRectF)){
            if(unRotatedImageRectF.width() > unRotatedCropRectF.width() &&
                    unRotatedImageRectF.height() > unRotatedCropRectF.height()){

                    controller.photoView.translateBy(Point2(-(imageIndents[0] + imageIndents[2]), -(imageIndents[1] + imageIndents[3]) ))

            }

            else{
                // 먼저 이미지를 줄일 비율을 결정한다
                val widthScale = (imageRect.width() / cropRect.width())
                val heightScale = (imageRect.height() / cropRect.height())

                // For example, image 1200x800 against crop 1000x1000 gives max(1.2, 0.8) = 1.2.
                val scaleRatio = max(widthScale,heightScale)

                if(scaleRatio != 1f) {
                    controller.photoView.zoomAt(Point2(cropRect.centerX(), cropRect.centerY()), scaleRatio)
                }

            }
        }
    }

}
