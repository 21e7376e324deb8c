/*
 * Shows a bitmap inside an ImageView that is drawn only through its image matrix, so a crop frame
 * supplied from outside can be panned, pinched, zoomed and rotated over. Touch events go to a
 * scale detector and a gesture detector, whose listeners receive this view. Each transform is
 * built in the shared scratch matrix savedMatrix, starting from the current image matrix, and is
 * then assigned back, which reports the image's new view-space bounds through
 * onChangedDrawableCallback. setImageWithBounds must run first to load the bitmap and compute
 * baseMatrix, and both callbacks must be assigned before any matrix change or crop-rect lookup.
 */
package app.crop.switchmaps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView
import androidx.core.view.GestureDetectorCompat
import e.a.a.a.c.j0.geometry.Point2
import app.util.RectUtils
import app.crop.switchmaps.ImageMath as MatrixUtils
import kotlin.math.max
import kotlin.math.min

class CropPhotoImageView(context: Context) : ImageView(context) {

    /*+*****************************************************************************************
                                                performOnTouch ...
    +*******************************************************************************************/

    init {
        // MATRIX scale type makes ImageView draw with imageMatrix alone, which every transform in
        // this class relies on.
        scaleType = ImageView.ScaleType.MATRIX
    }

    private val gestureDetector: GestureDetectorCompat

    init {
        gestureDetector = GestureDetectorCompat(context, CropGestureListener(this))
    }

    private val scaleGestureDetector = ScaleGestureDetector(context, CropScaleListener(this)).apply {
        // Quick scale is turned off on API 19 and later, where the property exists, so a
        // double-tap-and-drag does not start a zoom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) this.isQuickScaleEnabled = false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no drawable, or with editing turned off, the event is declined so it falls through
        // to parent views.
        drawable ?: return false
        if (!editMode) return false

        var ret = false

        // Gesture translate and zoom detecting
        val scaleStatus: Boolean = scaleGestureDetector.onTouchEvent(event)

        // The scale detector is fed before the gesture detector so both see every event. The event
        // counts as handled if either detector or the base ImageView handles it.
        ret = gestureDetector.onTouchEvent(event)
        if (ret || scaleStatus) return true
        if (super.onTouchEvent(event)) return true

        return false
    }

    /*+*****************************************************************************************
                                                Matrix : is ... transform
    +*******************************************************************************************/

    val savedMatrix = Matrix()
    var minScale = 1.0f

    // initial fit matrix of the image
    val baseMatrix = Matrix()

    // enables touch handling
    private var editMode = true

    /**
     * Turning edit mode off only blocks touch input. Programmatic zoom, translate and rotate calls
     * still work.
     */
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    /*+*****************************************************************************************
                                                Matrix : is ... transform
    +*******************************************************************************************/

    /**
     * Rotation every 90 degrees.
     */
    private var rotation = 0f

    /**
     * Java callers see this getter as isCropDirty().
     */
    @get:JvmName("isCropDirty")
    var isDirty = false


    /**
     * Is image rotated relative to its initial rotation.
     */
    fun isRotated(): Boolean {
        // this.rotation holds the value passed to setImageWithBounds, while getRotation() reads
        // the angle from the image matrix. Any rotation added since loading, for example
        // setRotation(90) after loading at 0, makes this true.
        val curRotation = this.rotation
        return getRotation() != curRotation
    }

    /**
     * View rotation is ignored, rotation is applied through the image matrix.
     */
    override fun setRotation(r: Float) {
    }

    /**
     * The angle in degrees is added on top of the current matrix, around the crop rect centre, so
     * the area under the crop frame stays put and successive calls accumulate.
     * onGetCropRectCallback must be set before this is called.
     */
    fun setRotation(rotation: Int) {
        savedMatrix.set(imageMatrix)
        val box = onGetCropRectCallback()
        savedMatrix.postRotate(rotation.toFloat(), box.centerX(), box.centerY())
        imageMatrix = savedMatrix
    }

    /**
     * Overridden so View rotation queries report the image-matrix angle instead of View's own
     * rotation property.
     */
    override fun getRotation() = MatrixUtils.getRotation(this.imageMatrix)

    /**
     * Return image scale x relative
     */
    fun getScale(): Float {
        return MatrixUtils.getScale(this.imageMatrix)
    }

    /**
     * Every normal matrix assignment reports the mapped drawable bounds. onChangedDrawableCallback
     * must therefore be initialised and a drawable present, because getBitmapDrawableRectF
     * dereferences it with !!.
     */
    override fun setImageMatrix(matrix: Matrix?) {
        super.setImageMatrix(matrix)
        onChangedDrawableCallback(getBitmapDrawableRectF())
    }

    /**
     * Applies the matrix without calling onChangedDrawableCallback.
     */
    fun setImageMatrixFromAnimation(matrix: Matrix) {
        super.setImageMatrix(matrix)
    }

    /**
     * Return rect rrelative by image scale and translation
     */
    private fun getBitmapDrawableRectF(): RectF {
        // Uses drawable bounds, whereas getInitialPoints uses intrinsic size. The mapped rect is
        // axis-aligned, so under rotation it is the bounding box of the rotated image.
        val drawable = drawable
        val intrinsicWidth = drawable!!.bounds.width().toFloat()
        val intrinsicHeight = drawable.bounds.height().toFloat()

        val drawableRect = RectF(0f, 0f, intrinsicWidth, intrinsicHeight)
        imageMatrix.mapRect(drawableRect)

        return drawableRect
    }
    /*+*****************************************************************************************
                                                Coords helpers
    +*******************************************************************************************/

    /**
     * Returns corner points of the untransformed image
     */
    fun getInitialPoints(): FloatArray {
        val drawable = drawable
        val intrinsicWidth = drawable!!.intrinsicWidth.toFloat()
        val intrinsicHeight = drawable.intrinsicHeight.toFloat()

        val initialImageRect = RectF(0f, 0f, intrinsicWidth, intrinsicHeight)
        // Callers map this corner array through a matrix to get the transformed image corners.
        return RectUtils.getCornersFromRect(initialImageRect)
    }

    /**
     * Returns Rect that bounds default image frame
     */
    fun getFitImageDrawableRectF(): RectF {
        val drawable = drawable
        val intrinsicWidth = drawable!!.intrinsicWidth.toFloat()
        val intrinsicHeight = drawable!!.intrinsicHeight.toFloat()

        val drawableRect = RectF(0f, 0f, intrinsicWidth, intrinsicHeight)
        // Overwrites the shared savedMatrix with baseMatrix, so the result is where
        // setImageWithBounds placed the image, regardless of later zooms.
        savedMatrix.set(baseMatrix)
        savedMatrix.mapRect(drawableRect)
        return drawableRect
    }

    /**
     * Return image rect in view coordinates
     */
    fun getImageDrawableRect(): RectF {
        return getBitmapDrawableRectF()
    }

    fun getOrignBitmapRatio(): Float {
        val drawable = drawable
        val bitmapWidth = drawable!!.intrinsicWidth.toFloat()
        val bitmapHeight = getDrawable()!!.intrinsicHeight.toFloat()
        // Width over height of the unrotated bitmap, so 400x300 gives 1.333. A zero intrinsic
        // height yields infinity or NaN.
        return bitmapWidth / bitmapHeight
    }

    fun getMinDimension(rectF: RectF): Float {
        // One hundredth of the rect's shorter side: a 500x300 crop gives min(5, 3) = 3, which is
        // used as the scale ceiling when clamping zoom.
        val dW = rectF.width() / 100f
        val dH = rectF.height() / 100f
        val minScaleSize = min(dW, dH)
        return minScaleSize
    }

    /*+*****************************************************************************************
                                            Methods for crop & scale image
    +*******************************************************************************************/

    /**
     * Scale image to center
     */
    fun zoomToCenter(scale: Float) {
        val points = onGetCropRectCallback()
        // Clamping is off here, so the getMinDimension ceiling is skipped, but the cover-the-crop
        // adjustment still runs.
        zoomAndClamp(scale, points.centerX(), points.centerY(), false)
    }

    fun zoomAt(p: Point2, factor: Float): Float {
        // Scales around p with no ceiling or coverage check and returns the factor unchanged.
        savedMatrix.set(imageMatrix)
        savedMatrix.postScale(factor, factor, p.x, p.y)
        imageMatrix = savedMatrix
        return factor
    }

    fun applyBaseMatrix() {
        // Restores the fit placement and fires onChangedDrawableCallback.
        imageMatrix = baseMatrix
    }

    /**
     * Scale image focus on given focusX, focusY
     */
    fun zoomAndClamp(
        scale: Float,
        focusX: Float,
        focusY: Float,
        clampEdge: Boolean = true
    ): Boolean {
        // Trial transform used only for measuring. The final matrix is rebuilt from imageMatrix
        // inside zoomAdjuster.
        savedMatrix.set(imageMatrix)
        savedMatrix.postScale(scale, scale, focusX, focusY)

        // Zoom 할때 transform 적용한후에 시작해야한다. 일단 minscale 적용
        val cropRect = onGetCropRectCallback()
        var tmpScale = 1f

        // When clamping, the combined scale is capped at getMinDimension(cropRect). With a 500x300
        // crop the cap is 3, so a trial scale of 4 gets tmpScale 0.75 and ends at 3; below the cap
        // tmpScale stays 1.
        if (clampEdge) {
            val currentScale = MatrixUtils.getScale(savedMatrix)
            val minScaleSize = getMinDimension(cropRect)
            tmpScale = when {
                minScaleSize < currentScale -> minScaleSize / currentScale
                else -> 1f
            }

            savedMatrix.postScale(tmpScale, tmpScale, focusX, focusY)
        }

        // Corners are mapped now, before calculateIndents, because that method resets savedMatrix.
        val initialPoints = getInitialPoints()
        savedMatrix.mapPoints(initialPoints)

        fun zoomAdjuster(unRotatedImageRectF: RectF, unRotatedCropRectF: RectF, imageIndents: FloatArray) {

            var deltaScale = scale * tmpScale
            var dx = 0f
            var dy = 0f

            when {
                unRotatedImageRectF.contains(unRotatedCropRectF) -> {
                    // make zoom
                }
                else -> {
                    // If the image is narrower or shorter than the crop in the unrotated frame, it
                    // is enlarged by the larger shortfall ratio: an image 200 wide under a
                    // 400-wide crop gets ×2. This branch applies no translation.
                    if (unRotatedImageRectF.width() < unRotatedCropRectF.width() || unRotatedImageRectF.height() < unRotatedCropRectF.height()) {
                        // scale up so the image covers the crop rect
                        deltaScale *= Math.max(
                            1f,
                            Math.max(
                                unRotatedCropRectF.width() / unRotatedImageRectF.width(),
                                unRotatedCropRectF.height() / unRotatedImageRectF.height()
                            )
                        )

                    } else {
                        // there is no image gaps
                        dx = imageIndents[0] + imageIndents[2]
                        // Once the image is at least as wide and tall as the crop, a gap can open
                        // on only one side per axis. The sums of the rotated indents then give the
                        // view-space shift.
                        dy = imageIndents[1] + imageIndents[3]
                    }
                }
            }


            // single clamp operations

            savedMatrix.set(imageMatrix)
            // Rebuilt from imageMatrix, not from the trial matrix, keeping the focus point, then
            // shifted by the negated indents. A positive left gap of 10 moves the image 10 left to
            // close it.
            savedMatrix.postScale(deltaScale, deltaScale, focusX, focusY)
            savedMatrix.postTranslate(-dx, -dy)

            imageMatrix = savedMatrix
        }

        val imageRectf = RectF(cropRect)
        // calculateIndents calls zoomAdjuster synchronously, so the matrix is already updated when
        // true is returned, which happens in every case.
        calculateIndents(initialPoints, imageRectf, ::zoomAdjuster)

        return true
    }

    /**
     * Translate image by given delta
     */
    fun translateBy(p: Point2) {
        savedMatrix.set(imageMatrix)
        // No bounds check is made; callers needing coverage must follow with checkImageBounds or
        // zoomAndClamp.
        savedMatrix.postTranslate(p.x, p.y)
        imageMatrix = savedMatrix
    }

    /*+*****************************************************************************************
                                                Base operations
    +*******************************************************************************************/

    fun setImageWithBounds(
        imageData: Bitmap,
        boundsRect: Rect,
        useExisted: Boolean,
        rotation: Int
    ) {
        // The bitmap is set before the matrix is built because the rotation offsets read drawable
        // bounds.
        this.setImageBitmap(imageData)

        // With useExisted, only the bitmap is swapped; rotation, baseMatrix and imageMatrix keep
        // their current values.
        if (!useExisted) {
            this.rotation = rotation.toFloat()

            val cropLeft = boundsRect.left.toFloat()
            val cropTop = boundsRect.top.toFloat()
            val cropWidth = boundsRect.width()
            val cropHeight = boundsRect.height()

            savedMatrix.reset()


            // Only 90, 180 and 270 rotate the matrix. Any other value leaves the image unrotated,
            // although it is still stored in this.rotation.
            when (rotation) {
                90, 180, 270 -> {
                    savedMatrix.setRotate(this.rotation)
                    when (rotation) {
                        // setRotate(90) maps (x, y) to (-y, x), placing the image at negative x;
                        // shifting by the height brings it back to the origin. The 180 and 270
                        // cases shift in the same way.
                        90 -> savedMatrix.postTranslate(drawable.bounds.height().toFloat(), 0f)
                        180 -> savedMatrix.postTranslate(
                            drawable.bounds.width().toFloat(),
                            drawable.bounds.height().toFloat()
                        )
                        270 -> savedMatrix.postTranslate(0f, drawable.bounds.width().toFloat())
                    }
                }
            }

            val tmpImageRectF = RectF(
                0f,
                0f,
                drawable.bounds.width().toFloat(),
                drawable.bounds.height().toFloat()
            )

            // mapRect 회전 이미지 기준 계산이다.
            savedMatrix.mapRect(tmpImageRectF)

            val imageWidth = tmpImageRectF.width()
            val imageHeight = tmpImageRectF.height()

            val cropWidthF = cropWidth.toFloat()
            val cropHeightF = cropHeight.toFloat()

            // The smaller ratio is taken so the whole rotated image fits the bounds. A 400x300
            // bitmap at 90 becomes 300x400, and 600x600 bounds give min(2, 1.5) = 1.5.
            val scaleW = cropWidthF / imageWidth
            val scaleH = cropHeightF / imageHeight
            val initialScale = min(scaleW, scaleH)
            savedMatrix.postScale(initialScale, initialScale, 0f, 0f)

            // set transiltions relative middle pos
            val dx = (cropWidthF - imageWidth * initialScale) / 2f
            // Centres the image inside the bounds: 450x600 in 600x600 gives dx 75 and dy 0, which
            // are added to the bounds' left and top.
            val dy = (cropHeightF - imageHeight * initialScale) / 2f
            savedMatrix.postTranslate(cropLeft + dx, cropTop + dy)

            // baseMatrix keeps this fit placement for getFitImageDrawableRectF and
            // applyBaseMatrix.
            baseMatrix.set(savedMatrix)
            imageMatrix = savedMatrix
        }
    }


    /*+*****************************************************************************************
                                                Indents & Bounds :
    +*******************************************************************************************/

    /**
     * Calculate indents for all corners for cropRect
     */
    fun calculateIndents(
        points: FloatArray,
        cropRectF: RectF,
        completeCallback: (imageRectF: RectF, cropRectF: RectF, imageIndents: FloatArray) -> Unit
    ) {

        // The angle comes from imageMatrix, not from the stored rotation field.
        val rotation = MatrixUtils.getRotation(imageMatrix)
        // Points are cloned so the caller's array is left unchanged.
        val corenrs = points.clone()

        val cropRect = RectUtils.getCornersFromRect(cropRectF)

        // sync matrix for evaluate current image rotate
        // 이미지 transform 정보로 Crop bounds 회전값을 계산하기 위해서이다.
        savedMatrix.reset()
        // Rotating both point sets by the negated image angle about the origin aligns the image
        // with the axes, so plain rect comparisons work. This also discards whatever savedMatrix
        // held.
        savedMatrix.setRotate(-rotation)

        savedMatrix.mapPoints(corenrs)
        savedMatrix.mapPoints(cropRect)

        val unRotatedImageRect = RectUtils.getRectFromCorners(corenrs) // 전체 이미지가 그려야 하는 평행사변 구간
        val unRotatedCropRect = RectUtils.getRectFromCorners(cropRect) // fixed “crop_frame” rect absolute position

        // insets
        val deltaLeft = unRotatedImageRect.left - unRotatedCropRect.left
        // A positive left or top delta means the image starts inside the crop, and a negative
        // right or bottom delta means it ends inside. Only those values are kept as gaps.
        val deltaTop = unRotatedImageRect.top - unRotatedCropRect.top
        val deltaRight = unRotatedImageRect.right - unRotatedCropRect.right
        val deltaBottom = unRotatedImageRect.bottom - unRotatedCropRect.bottom

        // keep only the gaps where the image does not cover the crop edge
        val indents = floatArrayOf(
            if (deltaLeft > 0) deltaLeft else 0f,
            if (deltaTop > 0) deltaTop else 0f,
            if (deltaRight < 0) deltaRight else 0f,
            if (deltaBottom < 0) deltaBottom else 0f
        )

        // restore matrix inserts values to topLEft point
        savedMatrix.reset()
        // The indents array is read as two points, (left, top) and (right, bottom). Rotating them
        // back by the image angle turns the gap offsets into view-space x and y components.
        savedMatrix.setRotate(rotation)
        savedMatrix.mapPoints(indents)

        // The callback runs synchronously with the unrotated rects and the rotated indents.
        completeCallback(unRotatedImageRect, unRotatedCropRect, indents)
    }

    /**
     * Check for scale image bounds for current rotation state and
     * transform, transform image if needed
     */
    fun checkImageBounds(
        cropRectF: RectF,
        completeCallback: (imageRectF: RectF, cropRectF: RectF, imageIndents: FloatArray) -> Unit
    ) {
        // The check itself changes nothing; any transform happens in completeCallback.
        val initialPoints = getInitialPoints()
        savedMatrix.set(imageMatrix)
        savedMatrix.mapPoints(initialPoints)
        calculateIndents(initialPoints, cropRectF, completeCallback)

    }


    /**
     * Returns true when the crop rect is not fully covered by the image.
     */
    fun isCropInsideImage(cropRectF: RectF): Boolean {
        val initialPoints = getInitialPoints()
        savedMatrix.set(imageMatrix)
        savedMatrix.mapPoints(initialPoints)
        var containts : Boolean = false

        // roundOut expands the image rect outward while round snaps the crop rect to the nearest
        // pixels, so sub-pixel gaps do not count as uncovered.
        class BoundsChecker : (RectF, RectF, FloatArray) -> Unit {
            override fun invoke(unRotatedImageRectF: RectF, unRotatedCropRectF: RectF, imageIndents: FloatArray) {
                val intImageRectF = Rect()
                unRotatedImageRectF.roundOut(intImageRectF)

                val intCropRectF = Rect()
                unRotatedCropRectF.round(intCropRectF)

                when {
                    !intImageRectF.contains(intCropRectF) -> containts = true
                }
            }
        }

        calculateIndents(initialPoints, cropRectF, BoundsChecker())

        // The callback has already run synchronously, so containts is final here.
        return containts
    }


    /**
     * 이미지 크롭영역을 기준으로 정비율에 맞춰 스케일 되면서 리턴한다.
     */
    fun scaleToCrop(prevCropRectF: RectF, cropRectF: RectF): RectF {
        savedMatrix.set(imageMatrix)
        // Ratio of previous to new crop size, with the larger one applied around the previous crop
        // centre. Previous 400x300 and new 200x200 give max(2, 1.5) = 2. The result stays in
        // savedMatrix, and cropRectF is returned as given.
        val scaleW = prevCropRectF.width() / cropRectF.width()
        val scaleH = prevCropRectF.height() / cropRectF.height()

        val deltaScale = max(scaleW, scaleH)
        savedMatrix.postScale(deltaScale, deltaScale, prevCropRectF.centerX(), prevCropRectF.centerY())

        val curScale = MatrixUtils.getScale(savedMatrix)
        var tmpScale = 1f
        val minScaleSize = getMinDimension(cropRectF)

        when {
            minScaleSize < curScale -> tmpScale = minScaleSize / curScale
        }

        return cropRectF
    }


    /**
     * Must be assigned before setImageMatrix or any zoom, rotate or fit call, or lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onChangedDrawableCallback: (RectF) -> Unit
    /**
     * Supplies the crop frame in the same coordinate space as the points the image matrix
     * produces; zoom, rotation and clamping all read it.
     */
    lateinit var onGetCropRectCallback: () -> RectF

}
