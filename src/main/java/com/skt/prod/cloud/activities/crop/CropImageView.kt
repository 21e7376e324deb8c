/*
 * Stacks a photo view and a transparent crop overlay in this frame and routes every crop operation
 * through a CropController built around that pair. onFinishInflate must run before any other
 * method, because it creates the lateinit views and the controller. Reset, ratio change and
 * 90-degree rotation share one pattern: prepareAnimation, change the photo matrix and compute a
 * new crop rect, applyCropRect, then runCropAnimation. recreateViews swaps in a fresh view pair
 * and controller, carrying only the crop-rect listener across. cropBitmap maps the on-screen crop
 * rect back onto the full-size bitmap to cut out the result.
 */
package com.skt.prod.cloud.activities.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import app.animation.BitmapData
import app.crop.switchmaps.CropController
import app.crop.switchmaps.CropFitFunction
import app.crop.switchmaps.CropPhotoImageView
import app.crop.switchmaps.CropView
import app.util2.Logger
import kotlin.math.max
import kotlin.math.min

/**
 * View holding the photo image view and the crop overlay view. Crop logic for both views
 * is delegated to the crop controller.
 */
//------------------------------------------------------------------------------------------------
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Created in onFinishInflate and replaced by recreateViews; reading either view before
     * inflation finishes throws, since they are lateinit.
     */
    lateinit var mPhotoImageView: CropPhotoImageView
    lateinit var mCropOverlayView: CropView
    
    /**
     * Rebuilt whenever the views are rebuilt, so it always wraps the current photo and overlay
     * pair.
     */
    lateinit var mCropImageController: CropController
    
    //------------------------------------------------------------------------------------------------
    override fun onFinishInflate() {
        super.onFinishInflate()

        mPhotoImageView = CropPhotoImageView(context)
        addView(mPhotoImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        mCropOverlayView = CropView(context)
        mCropOverlayView.setBackgroundColor(Color.TRANSPARENT)
        // The overlay is added after the photo view, so it draws on top of it.
        addView(mCropOverlayView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Stays hidden until setBitmap gives it an image to crop.
        mCropOverlayView.visibility = View.GONE

        mCropImageController = CropController(mCropOverlayView, mPhotoImageView)
    }
    //------------------------------------------------------------------------------------------------
    /**
     * Immediately rotate image photo in provided rotation.
     * @param rotation is in degrees.
     */
    fun rotateImage(rotation: Int) {
        // The drawable rect is captured before rotating so the old and new sizes can be compared.
        // The zoom is the ratio of the sides along the old short axis. For example, an old 400x300
        // rect and a new 300x400 one give 400 / 300 ≈ 1.33.
        val imageRect = mCropImageController.photoView.getImageDrawableRect()
        mCropImageController.rotatePhoto(rotation)

        val newImageRect = mCropImageController.photoView.getImageDrawableRect()
        if (imageRect.width() > imageRect.height()) {
            val newScale = newImageRect.height() / imageRect.height()
            mCropImageController.photoView.zoomToCenter(newScale)
        } else {
            val newZoom = newImageRect.width() / imageRect.width()
            mCropImageController.photoView.zoomToCenter(newZoom)
        }
    }
    //------------------------------------------------------------------------------------------------
    /**
     * Resets view to the base state by clearing all the changes made to photo and crop area.
     */
    fun resetCropView() {
        // Passing true to prepareAnimation captures the current state before the matrix and
        // overlay are reset. The crop rect is then set to the whole base drawable rect and
        // animated there.
        mCropImageController.prepareAnimation(true)
        mCropImageController.photoView.applyBaseMatrix()
        mCropImageController.cropOverlayView.reset()
        mCropImageController.applyCropRect(mCropImageController.photoView.getImageDrawableRect())
        mCropImageController.runCropAnimation()
        // rotateImage90 flips pendingCrop on each quarter turn, so returning to the base matrix
        // also clears it.
        mCropImageController.pendingCrop = false
    }
    //------------------------------------------------------------------------------------------------
    /**
     * Recreates the photo and crop overlay views, keeping the crop rect listener.
     */
    fun recreateViews() {
        // Both old views are detached before new ones are added, so the child order stays photo
        // first, overlay on top.
        removeView(mPhotoImageView)
        removeView(mCropOverlayView)

        mPhotoImageView = CropPhotoImageView(context)
        addView(mPhotoImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        mCropOverlayView = CropView(context)
        mCropOverlayView.setBackgroundColor(Color.TRANSPARENT)
        addView(mCropOverlayView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        mCropOverlayView.visibility = View.GONE
        
        // The listener is read before the controller is replaced. The drawable-changed callback
        // from setOnChangedDrawableMatrix is not copied, so it has to be set again after this
        // call.
        val onChangeCropRect = mCropImageController.onChangeCropRectListener
        
        mCropImageController = CropController(mCropOverlayView, mPhotoImageView)
        mCropImageController.onChangeCropRectListener = onChangeCropRect
        
    }
    //------------------------------------------------------------------------------------------------
    fun showGuideLines() {
        // The flag alone does not redraw, so invalidate is needed for the guide lines to appear.
        mCropOverlayView.mIsForceShowGuideLine = true
        mCropOverlayView.invalidate()
    }
    //------------------------------------------------------------------------------------------------
    fun hideGuideLines() {
        mCropOverlayView.mIsForceShowGuideLine = false
        mCropOverlayView.invalidate()
    }
    //------------------------------------------------------------------------------------------------
    /**
     * Set cropping area ratio. This method will create animation that will properly
     * re-layout cropping view and image.
     *
     * @param ratioType new crop type.
     */
    fun setCropRatioType(ratioType: CropView.CropRatioType) {
        // Selecting the current type again does nothing, so no animation is started.
        if (mCropImageController.cropOverlayView.mCropRatioType != ratioType) {
            // The start state is captured before any rect or matrix changes, so the animation runs
            // from what is on screen now.
            mCropImageController.prepareAnimation(false)

            // Calculate cropping area size.
            var newCropRect: RectF
            val previousCropRect = mCropImageController.cropOverlayView.mCropRectF
            when(ratioType) {
                CropView.CropRatioType.RATIO_1X1 ->  {
                    // The square side is the view width minus padding on both sides, centred
                    // vertically between header and footer. With width 1080, padding 40, height
                    // 1920, header 200 and footer 300, the side is 1000 and the top is 240 + (1920
                    // - 80 - 200 - 300 - 1000) / 2 = 410.
                    val cropSize = mCropImageController.photoView.width - mCropImageController.cropPadding * 2
                    val cropTop = mCropImageController.headerHeight + mCropImageController.cropPadding + (mCropImageController.photoView.height - 2 * mCropImageController.cropPadding - mCropImageController.headerHeight - mCropImageController.footerHeight - cropSize) / 2f
                    newCropRect = RectF(
                        mCropImageController.cropPadding.toFloat(),
                        cropTop,
                        (mCropImageController.cropPadding + cropSize).toFloat(),
                        cropTop + cropSize
                    )
                }
                CropView.CropRatioType.RATIO_3X4 -> {
                    // The 3x4 and 4x3 branches swap between defaultCropRect and
                    // computeFullCropRect depending on pendingCrop, which is set after an odd
                    // number of rotateImage90 calls.
                    newCropRect = if (mCropImageController.pendingCrop) {
                        mCropImageController.defaultCropRect()
                    } else {
                        mCropImageController.computeFullCropRect()
                    }
                }
                CropView.CropRatioType.RATIO_4X3 -> {
                    newCropRect = if (mCropImageController.pendingCrop) {
                        mCropImageController.computeFullCropRect()
                    } else {
                        mCropImageController.defaultCropRect()
                    }
                }
                CropView.CropRatioType.ORIGINAL -> {
                    // After a quarter turn, the fit rect is rotated -90 degrees about its centre.
                    // rectTmp is used only to measure the rotated size and pick a scale that fits
                    // the crop area. The same matrix, now rotate plus scale, then maps the fit
                    // rect. For example, an 800x600 fit rect becomes 600x800; with a 1000x1200
                    // crop area the scale is min(1.67, 1.5) = 1.5, giving 900x1200.
                    newCropRect = if (mCropImageController.pendingCrop) {
                        // Compute rotated rect form image drawable.
                        val rotatedRect = mCropImageController.photoView.getFitImageDrawableRectF()
                        val rotationMatrix = Matrix()
                        rotationMatrix.setRotate(-90f, rotatedRect.centerX(), rotatedRect.centerY())
                        val rectTmp = RectF(rotatedRect)
                        rotationMatrix.mapRect(rectTmp)
                        val scale = min(mCropImageController.getCropWidth() / rectTmp.width(), mCropImageController.getCropHeight() / rectTmp.height())
                        rotationMatrix.postScale(scale, scale, rotatedRect.centerX(), rotatedRect.centerY())
                        rotationMatrix.mapRect(rotatedRect)
                        rotatedRect
                    } else {
                        mCropImageController.photoView.getFitImageDrawableRectF()
                    }
                }
                else -> newCropRect = mCropImageController.cropOverlayView.mCropRectF
            }


            // Correct image drawable position
            val calculateBounds = CropFitFunction(mCropImageController, newCropRect, previousCropRect)
            // The image position is corrected against the new rect, with the previous rect as a
            // reference, before the rect is applied and animated.
            mCropImageController.photoView.checkImageBounds(newCropRect, calculateBounds)

            mCropImageController.cropOverlayView.mCropRatioType = ratioType
            // The stored ratio is width over height of the chosen rect, for example 1.0 for the
            // square case.
            mCropImageController.cropOverlayView.mCropRatio = newCropRect.width() / newCropRect.height()

            mCropImageController.applyCropRect(newCropRect)
            mCropImageController.runCropAnimation()
        }
    }

    //------------------------------------------------------------------------------------------------
    /**
     * Used to create custom behaviour of crop view.
     *
     * @param changeCropRectListener is triggered when crop rect is changed.
     */
    fun setOnChangedCropRect(changeCropRectListener: (RectF) -> (Unit)) {
        // Stored on the current controller; recreateViews copies it onto the new controller.
        mCropImageController.onChangeCropRectListener = changeCropRectListener
    }
    //------------------------------------------------------------------------------------------------
    /**
     * Used to create custom behaviour of crop view.
     *
     * @param changedDrawableMatrix is triggered when drawable matrix is changed
     */
    fun setOnChangedDrawableMatrix(changedDrawableMatrix: () -> (Unit)) {
        // Stored on the current controller only; recreateViews does not carry it over.
        mCropImageController.onDrawableChanged = changedDrawableMatrix
    }
    //------------------------------------------------------------------------------------------------
    /**
     * Set view state to cropping mode or back.
     *
     * @param enable true to turn on cropping mode, false to turn it off
     */
    fun setEditMode(enable: Boolean) {
        // Both views get the mode, and the overlay is invalidated so it redraws in the new mode at
        // once.
        mPhotoImageView.setEditMode(enable)
        mCropOverlayView.mIsEditMode = enable
        mCropOverlayView.invalidate()
    }
    //------------------------------------------------------------------------------------------------
    /**
     * Replace bitmap that is currently shown.
     *
     * @param bitmap to be shown
     */
    fun setBitmap(bitmap: Bitmap, keepCurrentRatio: Boolean, newRotation: Int) {
        // The same bounds limit the photo view and are copied into the overlay's existing
        // mMaxCropRect.
        val maxCropRect = mCropImageController.getImageBounds()
        mCropImageController.photoView.setImageWithBounds(bitmap, maxCropRect, keepCurrentRatio, newRotation)
        mCropImageController.cropOverlayView.mMaxCropRect.set(maxCropRect)
        // Read after setImageWithBounds, so the overlay sees the new image's drawable rect.
        mCropImageController.cropOverlayView.mDrawableRectF = mCropImageController.photoView.getImageDrawableRect()
        // When the ratio is kept, the current crop rect is left as is; otherwise the crop resets
        // to the whole image.
        if (!keepCurrentRatio) {
            mCropImageController.applyCropRect(mCropImageController.photoView.getImageDrawableRect())
        }

        // This is the first point where the overlay becomes visible after inflation or
        // recreateViews.
        mCropOverlayView.visibility = View.VISIBLE
    }
    //------------------------------------------------------------------------------------------------
    /**
     * Rotate image by 90 degrees counter-clockwise
     */
    fun rotateImage90(onFinished: (() -> Unit)?) {
        // Calls made while an animation is running are ignored, so rotations cannot stack
        // mid-animation.
        if (mCropImageController.currentAnimation == null) {
            mCropImageController.pendingCrop = !mCropImageController.pendingCrop
            mCropImageController.prepareAnimation(false)

            // Rotate photo
            mCropImageController.rotatePhoto(-90)

            // Compute cropRect transform.
            val rotationMatrix = Matrix()
            // A copy is mapped so the overlay's own rect stays unchanged until applyCropRect.
            var cropRect = RectF(mCropImageController.cropOverlayView.mCropRectF)
            // Rotating about the centre swaps the bounding box's width and height and keeps it
            // centred.
            rotationMatrix.setRotate(-90f, cropRect.centerX(), cropRect.centerY())
            rotationMatrix.mapRect(cropRect)

            // Compute scale for rotated cropRect to fit cropping area inside cropping view
            val maxWidth = mCropImageController.getCropWidth()
            val maxHeight = mCropImageController.getCropHeight()
            // An oversized width or height shrinks the rect to that limit; otherwise it grows to
            // the largest fit. For example, a 1000x600 crop rotates to 600x1000, and with max
            // 1000x1200 the scale is min(1.67, 1.2) = 1.2, giving 720x1200.
            val scale = if (cropRect.width() > maxWidth) {
                maxWidth / cropRect.width()
            } else if (cropRect.height() > maxHeight) {
                maxHeight / cropRect.height()
            } else {
                min(maxWidth / cropRect.width(), maxHeight / cropRect.height())
            }

            // At scale 1 the rotated rect is already final; otherwise it is rebuilt from the
            // unrotated rect with rotate plus scale in one mapping.
            if (scale != 1f) {
                cropRect = RectF(mCropImageController.cropOverlayView.mCropRectF)
                rotationMatrix.postScale(scale, scale, cropRect.centerX(), cropRect.centerY())
                rotationMatrix.mapRect(cropRect)
            }

            mCropImageController.applyCropRect(cropRect)
            // The photo zooms by the same factor so the image keeps its size relative to the crop
            // rect.
            mCropImageController.photoView.zoomToCenter(scale)

            mCropImageController.runCropAnimation()

            // The callback is stored on the controller after the animation has been started.
            mCropImageController.onAnimationFinished = onFinished
        }
    }
    //------------------------------------------------------------------------------------------------
    /**
     * Transform currently shown bitmap to the bitmap with new rotation and ratio.
     * Original bitmap is used to provide best possible quality of final bitmap.
     *
     * @param originalBitmap holds the full-size bitmap.
     * @return cropped bitmap, or null when it could not be created.
     */
    fun cropBitmap(originalBitmap: BitmapData): Bitmap? {
        // Stays null if an OutOfMemoryError interrupts bitmap creation.
        var resultBitmap: Bitmap? = null
        try {
            // Compute position of cropped bitmap inside image bitmap.
            val cropRect = mCropImageController.cropOverlayView.mCropRectF
            val imageRect = mCropImageController.photoView.getImageDrawableRect()
            // Converts the crop rect into the drawable's local coordinates. For example, crop
            // (100,200)-(500,600) over an image at left 50, top 100 gives (50,100)-(450,500).
            var newClipRect = RectF(cropRect.left - imageRect.left, cropRect.top - imageRect.top,
                cropRect.left - imageRect.left + cropRect.width(),
                cropRect.top - imageRect.top + cropRect.height())


            // Prevent negative positions for cropping rect
            newClipRect = RectF(max(0f, newClipRect.left), max(0f, newClipRect.top),
                min(newClipRect.right, imageRect.width()),
                min(newClipRect.bottom, imageRect.height()))

            // Create matrix for transforming original size bitmap into bitmap same as image on the screen
            val matrix = Matrix()
            // The full-size bitmap gets the photo view's current rotation, so its orientation
            // matches the screen.
            matrix.setRotate(mCropImageController.photoView.rotation)

            // Apply transformation to get final bitmap
            val sourceBitmap = originalBitmap.bitmap
            val originalScaledBitmap = Bitmap.createBitmap(sourceBitmap,
                    0, 0, sourceBitmap.width, sourceBitmap.height, matrix, true)

            // The factor from screen to full-size pixels is the ratio of longest sides. For
            // example, a 4000x3000 bitmap shown at 1000x750 gives 4, which maps the clip above to
            // (200,400)-(1800,2000).
            val scale = originalScaledBitmap.width.coerceAtLeast(originalScaledBitmap.height) / max(imageRect.width(), imageRect.height())

            val scaledClipRectF = RectF(
                    newClipRect.left * scale,
                    newClipRect.top * scale,
                    (newClipRect.left + newClipRect.width()) * scale,
                    (newClipRect.top + newClipRect.height()) * scale
            )

            val clipRect = Rect()
            // Rounds the scaled float rect to whole pixels for Bitmap.createBitmap.
            scaledClipRectF.round(clipRect)

            // Create final bitmap
            resultBitmap = Bitmap.createBitmap(
                    originalScaledBitmap,
                    max(0, clipRect.left),
                    max(0, clipRect.top),
                    min(originalScaledBitmap.width, clipRect.width()),
                    min(originalScaledBitmap.height, clipRect.height())
            )
        } catch (e: OutOfMemoryError) {
            // Only OutOfMemoryError is caught; other exceptions from bitmap creation propagate to
            // the caller.
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("EditPhotoActivity", "TTT save Fail Cause OOM!!! ", e)
            }
        }
        return resultBitmap
    }
    //------------------------------------------------------------------------------------------------
}
