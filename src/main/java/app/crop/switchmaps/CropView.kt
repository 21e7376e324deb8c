/*
 * Draws an adjustable crop rectangle over an image and lets the user resize it by dragging its
 * corners or edges. The host supplies the image bounds (mDrawableRectF), the outer limit
 * (mMaxCropRect), the ratio settings and the lateinit callbacks. cropRectF is the one live
 * rectangle: onDraw paints it and the drag handlers rewrite it in place. A gesture runs in a fixed
 * order. ACTION_DOWN picks the handle, snapshots the rect into originalCropRectF and builds a
 * scale-based minimum-size rect in cropLimitRect. Each ACTION_MOVE sends the pointer to a free or
 * fixed-ratio handler, which clamps a candidate copy before committing it. ACTION_UP or
 * ACTION_CANCEL reports the change once and restores cropLimitRect to maxCropRect.
 */
package app.crop.switchmaps

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.skt.prod.cloud.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * When true, onDraw paints the rule-of-thirds grid even while no handle is held; it has effect
     * only in edit mode, since the grid is drawn inside the mIsEditMode branch.
     */
    var mIsForceShowGuideLine = false
    /**
     * Called once at the end of a drag that changed the rect, with the handle, the live cropRectF
     * and the ACTION_DOWN snapshot. Both rect arguments are this view's own objects, not copies,
     * so later drags mutate what the listener received.
     */
    var mChangedCropRectListener: ((CropHandle, RectF, RectF) -> Unit)? = null
    /**
     * Only the free-resize handlers consult this; returning true refuses the candidate rect and
     * cropRectF keeps its value. Being lateinit, it must be assigned before the first free-resize
     * drag moves.
     */
    lateinit var mCheckOverImageDrawableRectFCallback: (RectF, CropHandle) -> Boolean
    lateinit var mCheckMaxScaleCallback: (RectF, RectF) -> RectF
    /**
     * Read on every ACTION_DOWN in edit mode to size cropLimitRect, so it must be assigned before
     * the first touch; the minimum crop side for the gesture is 100 times the value it returns.
     */
    lateinit var mGetCurrentScaleCallback: () -> Float

    /**
     * Handle grabbed at ACTION_DOWN; it stays NONE outside a drag, and that state also keeps the
     * grid hidden unless mIsForceShowGuideLine is set.
     */
    private var touchedHandle: CropHandle = CropHandle.NONE
    private val overlayPaint = Paint()
    private val borderPaint: Paint = Paint()
    private val guidePaint: Paint = Paint()

    //default 크롭사이즈를 메인화면에서 h, w 이용하여 최대 사이즈로 설정해야함.
    private var maxCropRect = Rect(0, 0, width, height)
    /**
     * Outer bound used by every handler clamp. The setter stores the caller's Rect object itself,
     * and cropLimitRect is reset to its values after each gesture. The backing value is built in
     * the initializer before layout, while width and height are still 0.
     */
    var mMaxCropRect: Rect
        set(value) {
            maxCropRect = value
        }
        get() {
            return maxCropRect
        }
    /**
     * Per-gesture limit built at ACTION_DOWN. Its dragged edges sit the minimum allowed size away
     * from the opposite sides, and the handlers apply min/max against it so the rect cannot shrink
     * below that. Its other edges equal cropRectF's. Between gestures it holds maxCropRect's
     * values, or zeros before the first gesture.
     */
    private var cropLimitRect: RectF = RectF()
    /**
     * Set by ACTION_MOVE once cropRectF differs from the ACTION_DOWN snapshot. It gates the
     * listener call at ACTION_UP, so taps and drags that moved nothing report nothing.
     */
    private var cropChangedPending = false

    /**
     * Edit mode enables touch handling, the grid, the border and the corner images; outside it,
     * the view only masks the area around the crop rect.
     */
    var mIsEditMode = true
        set(value) {
            field = value

            // Alpha 178 of 255 dims the image outside the crop by about 70% while editing; outside
            // edit mode the mask is opaque, so only the crop area stays visible.
            overlayPaint.color = if (value) {
                Color.argb(178, 0, 0, 0)
            } else {
                Color.BLACK
            }
        }

    //보정된 사각형은 그리드에 이용
    private lateinit var cropRectF: RectF

    /**
     * The setter swaps in the caller's RectF object. Because the handlers write into cropRectF
     * with set(), a rect passed here is changed in place by later drags.
     */
    var mCropRectF: RectF
        set(value) {
            cropRectF = value
        }
        get() {
            return cropRectF
        }

    /**
     * Copy of cropRectF taken at ACTION_DOWN. Each handler skips a move while the pointer is
     * within 1px of the matching edge in this snapshot, and ACTION_MOVE compares against it to
     * detect a change.
     */
    private lateinit var originalCropRectF: RectF
    private lateinit var drawableRectF: RectF
    /**
     * Bounds of the displayed image in view coordinates; the edge clamps combine it with
     * maxCropRect so that the crop stays inside both.
     */
    var mDrawableRectF: RectF
        set(value) {
            drawableRectF = value
        }
        get() {
            return drawableRectF
        }

    private var cropRatio: Float = DEFAULT_CROP_RATIO
    /**
     * Width divided by height, kept by the ratio handlers: height is derived as width / cropRatio
     * and width as height * cropRatio. A value of 1.5 turns a 300-wide rect into one 200 high.
     */
    var mCropRatio: Float
        set(value) {
            cropRatio = value
        }
        get() {
            return cropRatio
        }

    private var cropRatioType: CropRatioType = CropRatioType.NONE
    /**
     * Any value other than NONE sends drags to the ratio handlers and changes the ACTION_DOWN
     * minimum-size math; beyond that comparison, the specific enum value is not read here.
     */
    var mCropRatioType: CropRatioType
        set(value) {
            cropRatioType = value
        }
        get() {
            return cropRatioType
        }

    // Touch tolerance around the crop rect edges and corners.
    private val handleSize = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        DEFAULT_HANDLE_DP_SIZE,
        Resources.getSystem().displayMetrics
    )
    /**
     * Corner images are drawn at their intrinsic size, flush inside each corner of the crop rect.
     */
    private lateinit var leftTopDrawable: Drawable
    private lateinit var rightTopDrawable: Drawable
    private lateinit var leftBottomDrawable: Drawable
    private lateinit var rightBottomDrawable: Drawable
    /**
     * Smallest width or height the edge clamps allow, in pixels. It is twice the corner image
     * width, so the two corner images along one side fit without overlapping. It is assigned in
     * init, after the drawables load.
     */
    private val minCropSize: Int

    /**
     * Part of the rect a touch grabbed. getHandleAt never returns CENTER, and the move code has no
     * branch for it.
     */
    enum class CropHandle {
        NONE,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        CENTER
    }

    /**
     * Ratio presets; the code here only tells NONE (free resize) apart from the rest, while the
     * numeric ratio itself lives in cropRatio.
     */
    enum class CropRatioType {
        NONE,
        ORIGINAL,
        RATIO_1X1,
        RATIO_3X4,
        RATIO_4X3
    }

    /**
     * Sets up the paints and loads the four corner drawables; the !! makes a missing drawable
     * resource fail at construction rather than at the first draw.
     */
    init {
        val displayMetrics = Resources.getSystem().displayMetrics

        overlayPaint.color = Color.argb(178, 0, 0, 0)

        borderPaint.color = Color.argb(170, 255, 255, 255)
        borderPaint.style = Paint.Style.STROKE
        // The border stroke is 1dp converted to pixels, so it keeps its physical width across
        // screen densities; onDraw reads it back to inset the border and the grid.
        borderPaint.strokeWidth =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, displayMetrics)
        borderPaint.isAntiAlias = true

        guidePaint.color = Color.argb(150, 255, 255, 255)
        // Guide lines use a fixed 1px hairline whatever the screen density.
        guidePaint.strokeWidth = 1f
        borderPaint.style = Paint.Style.STROKE

        cropRectF = RectF()
        originalCropRectF = RectF()
        drawableRectF = RectF()
        leftTopDrawable = ContextCompat.getDrawable(context, R.drawable.photo_edit_crop_guide_lefttop)!!
        rightTopDrawable = ContextCompat.getDrawable(context, R.drawable.photo_edit_crop_guide_righttop)!!
        leftBottomDrawable = ContextCompat.getDrawable(context, R.drawable.photo_edit_crop_guide_leftbottom)!!
        rightBottomDrawable = ContextCompat.getDrawable(context, R.drawable.photo_edit_crop_guide_rightbottom)!!
        //최소 사이즈.
        minCropSize = leftTopDrawable.intrinsicWidth * 2
    }

    /**
     * Paints in a fixed order (mask, then grid, border and corner images), so the handles sit on
     * top of the border and the border on top of the grid.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Dim the area outside the crop rect.
        val leftF = 0f
        val topF = 0f
        val rightF = this.width.toFloat()
        val bottomF = this.height.toFloat()

        val cropRectTmpF = RectF(cropRectF)

        // Four bands cover everything outside the crop. Full-width strips go above and below, and
        // the left and right strips are limited to the crop's height, so no area is dimmed twice.
        canvas.drawRect(leftF, topF, rightF, cropRectTmpF.top, overlayPaint)
        canvas.drawRect(leftF, cropRectTmpF.bottom, rightF, bottomF, overlayPaint)
        canvas.drawRect(leftF, cropRectTmpF.top, cropRectTmpF.left, cropRectTmpF.bottom, overlayPaint)
        canvas.drawRect(cropRectTmpF.right, cropRectTmpF.top, rightF, cropRectTmpF.bottom, overlayPaint)

        if (mIsEditMode) {
            // The grid appears only while a handle is held or when it is forced on.
            if (touchedHandle != CropHandle.NONE || this.mIsForceShowGuideLine) {
                val stroke = borderPaint.strokeWidth
                val cropRectFinsetStroke = RectF(cropRectF)
                // Insetting by the full stroke width keeps the thirds lines inside the border. For
                // a 303px-wide rect with a 1.5px stroke, the inner width is 300 and the lines fall
                // 100px in from each inner side.
                cropRectFinsetStroke.inset(stroke, stroke)
                val width = cropRectFinsetStroke.width()
                val height = cropRectFinsetStroke.height()
                val cropLineWidth = width / 3
                val cropLineHeight = height / 3

                canvas.drawLine(
                    cropRectFinsetStroke.left + cropLineWidth,
                    cropRectFinsetStroke.top,
                    cropRectFinsetStroke.left + cropLineWidth,
                    cropRectFinsetStroke.bottom,
                    guidePaint
                )
                canvas.drawLine(
                    cropRectFinsetStroke.right - cropLineWidth,
                    cropRectFinsetStroke.top,
                    cropRectFinsetStroke.right - cropLineWidth,
                    cropRectFinsetStroke.bottom,
                    guidePaint
                )
                canvas.drawLine(
                    cropRectFinsetStroke.left,
                    cropRectFinsetStroke.top + cropLineHeight,
                    cropRectFinsetStroke.right,
                    cropRectFinsetStroke.top + cropLineHeight,
                    guidePaint
                )
                canvas.drawLine(
                    cropRectFinsetStroke.left,
                    cropRectFinsetStroke.bottom - cropLineHeight,
                    cropRectFinsetStroke.right,
                    cropRectFinsetStroke.bottom - cropLineHeight,
                    guidePaint
                )
            }

            //강제 insetting 하여 크롭뷰 범위 테두리가 항상 노출되게함.
            val stroke = borderPaint.strokeWidth
            // A stroke is centred on its path, so a half-stroke inset puts the line's outer edge
            // exactly on cropRectF.
            val borderRectF = RectF(cropRectF)
            borderRectF.inset(stroke / 2, stroke / 2)
            canvas.drawRect(borderRectF, borderPaint)

            // Each corner image is placed at its intrinsic size against its corner. toInt
            // truncates the float edges, so an image can sit under a pixel off a fractional edge.
            val cropRectFClone = RectF(cropRectF)

            //크롭한 이미지 핸들러 표시.
            leftTopDrawable.setBounds(
                cropRectFClone.left.toInt(),
                cropRectFClone.top.toInt(),
                cropRectFClone.left.toInt() + leftTopDrawable.intrinsicWidth,
                cropRectFClone.top.toInt() + leftTopDrawable.intrinsicHeight
            )
            leftTopDrawable.draw(canvas)

            rightTopDrawable.setBounds(
                cropRectFClone.right.toInt() - rightTopDrawable.intrinsicWidth,
                cropRectFClone.top.toInt(),
                cropRectFClone.right.toInt(),
                cropRectFClone.top.toInt() + rightTopDrawable.intrinsicHeight
            )
            rightTopDrawable.draw(canvas)

            leftBottomDrawable.setBounds(
                cropRectFClone.left.toInt(),
                cropRectFClone.bottom.toInt() - leftBottomDrawable.intrinsicHeight,
                cropRectFClone.left.toInt() + leftBottomDrawable.intrinsicWidth,
                cropRectFClone.bottom.toInt()
            )
            leftBottomDrawable.draw(canvas)

            rightBottomDrawable.setBounds(
                cropRectFClone.right.toInt() - rightBottomDrawable.intrinsicWidth,
                cropRectFClone.bottom.toInt() - rightBottomDrawable.intrinsicHeight,
                cropRectFClone.right.toInt(),
                cropRectFClone.bottom.toInt()
            )
            rightBottomDrawable.draw(canvas)
        }
    }

    /**
     * Returns false outside edit mode so that touches pass on. From ACTION_DOWN it returns true
     * only when a handle was hit; under normal Android dispatch, a false there means the rest of
     * that gesture is not delivered to this view.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!mIsEditMode) return false

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x
                val y = event.y
                // Cleared first so that only moves of this gesture can trigger the ACTION_UP
                // report.
                cropChangedPending = false

                val tolerance = handleSize
                touchedHandle = getHandleAt(x, y, tolerance)
                // This snapshot is taken before any move; handlers measure their 1px dead zone
                // against it, and the listener gets it as the previous rect.
                originalCropRectF.set(cropRectF)

                // sx and sy turn any size into a fixed one: width / sx = width / (width / 100 /
                // scale) = 100 * scale, and likewise for height. For a 400x300 rect at scale 2, sx
                // = 2 and sy = 1.5, and both 400 / 2 and 300 / 1.5 give 200, the minimum side for
                // this gesture.
                val widthPointOfPercent = cropRectF.width() / 100f
                val heightPointOfPercent = cropRectF.height() / 100f
                val viewScale = mGetCurrentScaleCallback()
                val sx = widthPointOfPercent / viewScale
                val sy = heightPointOfPercent / viewScale

                //지정된 벨리데이션 확인을 위한 카피본 생성.
                val copyOfCropRectF = RectF(cropRectF)

                // Moves the dragged sides of the copy to the minimum distance from the fixed
                // opposite sides; sides not being dragged keep cropRectF's values.
                when (touchedHandle) {
                    // Corner drags get a square of side 100 * scale anchored at the opposite
                    // corner. Both candidate sides normally come out equal already; when they
                    // differ, the shorter one is matched to the longer.
                    CropHandle.TOP_LEFT -> {
                        copyOfCropRectF.top = copyOfCropRectF.bottom - (copyOfCropRectF.height() / sy)
                        copyOfCropRectF.left =
                            copyOfCropRectF.right - (copyOfCropRectF.width() / sx)

                        if (copyOfCropRectF.width() > copyOfCropRectF.height()) {
                            copyOfCropRectF.top = copyOfCropRectF.bottom - copyOfCropRectF.width()
                        } else {
                            copyOfCropRectF.left = copyOfCropRectF.right - copyOfCropRectF.height()
                        }
                    }
                    CropHandle.TOP_RIGHT -> {
                        copyOfCropRectF.top = copyOfCropRectF.bottom - (copyOfCropRectF.height() / sy)
                        copyOfCropRectF.right =
                            copyOfCropRectF.left + (copyOfCropRectF.width() / sx)

                        if (copyOfCropRectF.width() > copyOfCropRectF.height()) {
                            copyOfCropRectF.top = copyOfCropRectF.bottom - copyOfCropRectF.width()
                        } else {
                            copyOfCropRectF.right = copyOfCropRectF.left + copyOfCropRectF.height()
                        }
                    }
                    CropHandle.BOTTOM_LEFT -> {
                        copyOfCropRectF.bottom = copyOfCropRectF.top + (copyOfCropRectF.height() / sy)
                        copyOfCropRectF.left =
                            copyOfCropRectF.right - (copyOfCropRectF.width() / sx)

                        if (copyOfCropRectF.width() > copyOfCropRectF.height()) {
                            copyOfCropRectF.bottom = copyOfCropRectF.top + copyOfCropRectF.width()
                        } else {
                            copyOfCropRectF.left = copyOfCropRectF.right - copyOfCropRectF.height()
                        }
                    }
                    CropHandle.BOTTOM_RIGHT -> {
                        copyOfCropRectF.bottom = copyOfCropRectF.top + (copyOfCropRectF.height() / sy)
                        copyOfCropRectF.right =
                            copyOfCropRectF.left + (copyOfCropRectF.width() / sx)

                        if (copyOfCropRectF.width() > copyOfCropRectF.height()) {
                            copyOfCropRectF.bottom = copyOfCropRectF.top + copyOfCropRectF.width()
                        } else {
                            copyOfCropRectF.right =
                                copyOfCropRectF.left + copyOfCropRectF.height()
                        }
                    }
                    // If the ratio is wider than tall, the minimum width is 100 * scale *
                    // cropRatio, which keeps the derived height at 100 * scale; otherwise the
                    // width itself is held to 100 * scale. With scale 1 and cropRatio 2, the
                    // minimum width is 200px.
                    CropHandle.LEFT -> {
                        if(cropRatioType != CropRatioType.NONE){
                            if(cropRatio > 1) {
                                copyOfCropRectF.left =
                                    copyOfCropRectF.right - (copyOfCropRectF.height() * cropRatio / sy)
                            } else{
                                copyOfCropRectF.left =
                                    copyOfCropRectF.right - (copyOfCropRectF.width() / sx)
                            }
                        }else{
                            copyOfCropRectF.left =
                                copyOfCropRectF.right - (copyOfCropRectF.width() / sx)
                        }
                    }
                    CropHandle.RIGHT -> {
                        if(cropRatioType != CropRatioType.NONE){
                            if(cropRatio > 1) {
                                copyOfCropRectF.right =
                                    copyOfCropRectF.left + (copyOfCropRectF.height() * cropRatio / sy)
                            } else{
                                copyOfCropRectF.right =
                                    copyOfCropRectF.left + (copyOfCropRectF.width() / sx)
                            }
                        }else{
                            copyOfCropRectF.right =
                                copyOfCropRectF.left + (copyOfCropRectF.width() / sx)
                        }
                    }
                    // If the ratio is 1 or narrower, the minimum height is 100 * scale /
                    // cropRatio, so the derived width stays at 100 * scale; with cropRatio 0.5 and
                    // scale 1 that is 200px. Otherwise the height is held to 100 * scale.
                    CropHandle.TOP -> {
                        if(cropRatioType != CropRatioType.NONE){
                            if(cropRatio > 1) {
                                copyOfCropRectF.top = copyOfCropRectF.bottom - (copyOfCropRectF.height() / sy)
                            } else{
                                copyOfCropRectF.top = copyOfCropRectF.bottom - (copyOfCropRectF.width() / cropRatio / sx)
                            }
                        }else{
                            copyOfCropRectF.top = copyOfCropRectF.bottom - (copyOfCropRectF.height() / sy)
                        }
                    }
                    CropHandle.BOTTOM -> {
                        if(cropRatioType != CropRatioType.NONE){
                            if(cropRatio > 1) {
                                copyOfCropRectF.bottom = copyOfCropRectF.top + (copyOfCropRectF.height() / sy)
                            } else{
                                copyOfCropRectF.bottom = copyOfCropRectF.top + (copyOfCropRectF.width() / cropRatio / sx)
                            }
                        }else{
                            copyOfCropRectF.bottom = copyOfCropRectF.top + (copyOfCropRectF.height() / sy)
                        }
                    }
                    else -> {
                    }
                }

                // This is kept for the whole gesture; for NONE it is an unchanged copy of
                // cropRectF.
                cropLimitRect = copyOfCropRectF

                invalidate()

                return touchedHandle != CropHandle.NONE
            }

            MotionEvent.ACTION_MOVE -> {
                val x = event.x
                val y = event.y

                if (touchedHandle != CropHandle.NONE) {
                    // NONE means free resizing, where each side moves on its own; any other type
                    // keeps width / height equal to cropRatio.
                    if (cropRatioType == CropRatioType.NONE) {
                        handleCropWithoutRatio(touchedHandle, x, y)
                    } else {
                        when (touchedHandle) {
                            CropHandle.TOP_LEFT -> {
                                handleTopLeftCornerWithRatio(x, y)
                            }
                            CropHandle.TOP_RIGHT -> {
                                handleTopRightCornerWithRatio(x, y)
                            }
                            CropHandle.BOTTOM_LEFT -> {
                                handleBottomLeftCornerWithRatio(x, y)
                            }
                            CropHandle.BOTTOM_RIGHT -> {
                                handleBottomRightCornerWithRatio(x, y)
                            }
                            CropHandle.LEFT -> {
                                handleLeftEdgeWithRatio(x)
                            }
                            CropHandle.TOP -> {
                                handleTopEdgeWithRatio(y)
                            }
                            CropHandle.RIGHT -> {
                                handleRightEdgeWithRatio(x)
                            }
                            CropHandle.BOTTOM -> {
                                handleBottomEdgeWithRatio(y)
                            }
                            else -> {
                            }
                        }
                    }
                    invalidate()

                    // RectF equality compares the four coordinates, so the flag is set as soon as
                    // the rect differs from the snapshot; a later move that brings the rect back
                    // does not clear it.
                    if (originalCropRectF != this.cropRectF) {
                        cropChangedPending = true
                    }
                }
                return true
            }

            // End and cancel are treated alike. A changed rect is reported once, the handle is
            // released (the redraw then hides the grid), and cropLimitRect goes back to
            // maxCropRect's values.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (touchedHandle != CropHandle.NONE) {
                    if (cropChangedPending) {
                        this.mChangedCropRectListener?.invoke(touchedHandle, cropRectF, originalCropRectF)
                        cropChangedPending = false
                    }
                    touchedHandle = CropHandle.NONE
                    invalidate()
                }

                // set copies the Int coordinates into the float rect, so later edits to
                // maxCropRect do not reach cropLimitRect.
                cropLimitRect.set(maxCropRect)
                return false
            }
        }

        // Other actions, and a null event, go to View's default handling.
        return super.onTouchEvent(event)
    }

    /**
     * Checks corners first, then top and bottom, then left and right, so where tolerance zones
     * overlap near a corner, the corner wins. A touch well inside or well outside the rect gives
     * NONE. With tolerance 30px and left 100, x = 125 with y within 30px of top selects TOP_LEFT.
     */
    fun getHandleAt(x: Float, y: Float, tolerance: Float): CropHandle {
        val cropRectF = this.cropRectF

        return when {
            isNearCorner(x, y, cropRectF.left, cropRectF.top, tolerance) -> CropHandle.TOP_LEFT
            isNearCorner(x, y, cropRectF.right, cropRectF.top, tolerance) -> CropHandle.TOP_RIGHT
            isNearCorner(x, y, cropRectF.left, cropRectF.bottom, tolerance) -> CropHandle.BOTTOM_LEFT
            isNearCorner(x, y, cropRectF.right, cropRectF.bottom, tolerance) -> CropHandle.BOTTOM_RIGHT

            isNearHorizontalEdge(x, y, cropRectF.left, cropRectF.right, cropRectF.top, tolerance) -> CropHandle.TOP
            isNearHorizontalEdge(x, y, cropRectF.left, cropRectF.right, cropRectF.bottom, tolerance) -> CropHandle.BOTTOM

            isOnVerticalEdge(x, y, cropRectF.left, cropRectF.top, cropRectF.bottom, tolerance) -> CropHandle.LEFT
            isOnVerticalEdge(x, y, cropRectF.right, cropRectF.top, cropRectF.bottom, tolerance) -> CropHandle.RIGHT

            else -> CropHandle.NONE
        }
    }

    /**
     * Tests x and y separately rather than a distance, so the hit area is a square of side 2 *
     * tolerance centred on the corner, with inclusive bounds.
     */
    fun isNearCorner(
        x: Float,
        y: Float,
        cornerX: Float,
        cornerY: Float,
        tolerance: Float
    ): Boolean {
        return abs(x - cornerX) <= tolerance && abs(y - cornerY) <= tolerance
    }

    /**
     * Accepts x only in the inclusive range left + 1 to right - 1, and y within tolerance of edgeY
     * on either side.
     */
    fun isNearHorizontalEdge(
        x: Float,
        y: Float,
        left: Float,
        right: Float,
        edgeY: Float,
        tolerance: Float
    ): Boolean {
        return x >= left + 1 && x <= right - 1 && abs(y - edgeY) <= tolerance
    }

    /**
     * Requires y strictly between top and bottom, and x within tolerance of edgeX on either side.
     */
    fun isOnVerticalEdge(
        x: Float,
        y: Float,
        edgeX: Float,
        top: Float,
        bottom: Float,
        tolerance: Float
    ): Boolean {
        return abs(x - edgeX) <= tolerance && y > top && y < bottom
    }

    // Free resizing: each moved edge is applied separately unless it runs over the image.
    fun handleCropWithoutRatio(handle: CropHandle, x: Float, y: Float) {
        // NONE and CENTER fall into the empty branch, and the rect stays as it is.
        when (handle) {
            CropHandle.TOP_LEFT -> handleTopLeftCorner(x, y)
            CropHandle.TOP_RIGHT -> handleTopRightCorner(x, y)
            CropHandle.BOTTOM_LEFT -> handleBottomLeftCorner(x, y)
            CropHandle.BOTTOM_RIGHT -> handleBottomRightCorner(x, y)
            CropHandle.LEFT -> handleLeftEdge(x)
            CropHandle.TOP -> handleTopEdge(y)
            CropHandle.RIGHT -> handleRightEdge(x)
            CropHandle.BOTTOM -> handleBottomEdge(y)
            else -> {
            }
        }
    }

    /**
     * Applies the left side, then the top side, as two separate candidates, each committed only if
     * the callback accepts it; one side can move while the other is refused. The top candidate
     * starts from cropRectF after any left commit. Each side is skipped while the pointer is
     * within 1px of that edge's snapshot position.
     */
    private fun handleTopLeftCorner(x: Float, y: Float) {
        val cropRectF = this.cropRectF

        // 왼쪽 경계 조정
        if (!(abs(originalCropRectF.left - x) < 1)) {
            val copyOfCropRectF = RectF(cropRectF)

            // x is first capped at right - minCropSize, then raised to the larger of the max-rect
            // and image left sides, so the bounds win when they conflict with the size floor. With
            // right 500, minCropSize 80 and bounds left 40, x = 460 gives 420 and x = 10 gives 40.
            copyOfCropRectF.left = max(
                min(cropRectF.right - minCropSize, x),
                max(maxCropRect.left.toFloat(), drawableRectF.left)
            )

            // Capping left at cropLimitRect.left keeps the width at or above the scale-based
            // minimum set at ACTION_DOWN.
            copyOfCropRectF.left = Math.min(copyOfCropRectF.left, cropLimitRect.left)

            if (!mCheckOverImageDrawableRectFCallback(copyOfCropRectF, CropHandle.TOP_LEFT)) {
                cropRectF.set(copyOfCropRectF)
            }
        }

        // 위쪽 경계 조정
        if (abs(originalCropRectF.top - y) < 1) return

        // Uses the same clamp as the left side, on the vertical axis, against bottom - minCropSize
        // and the max-rect and image tops.
        val copyOfCropRectF = RectF(cropRectF)

        copyOfCropRectF.top = max(
            min(cropRectF.bottom - minCropSize, y),
            max(maxCropRect.top.toFloat(), drawableRectF.top)
        )

        copyOfCropRectF.top = Math.min(copyOfCropRectF.top, cropLimitRect.top)

        if (!mCheckOverImageDrawableRectFCallback(copyOfCropRectF, CropHandle.TOP_LEFT)) {
            cropRectF.set(copyOfCropRectF)
        }
    }

    /**
     * One side drives and the other is derived from cropRatio, while the bottom-right corner stays
     * fixed. Both limit edges sit the minimum side S from the opposite sides, so the test compares
     * S - width with S - height: left drives when the rect is taller than wide, top otherwise. No
     * callback is consulted here; past the dead zone, the result is always committed.
     */
    private fun handleTopLeftCornerWithRatio(x: Float, y: Float){
        val cropRectF = this.cropRectF
        val cropRatio = this.cropRatio

        if (originalCropRectF.left - cropLimitRect.left > originalCropRectF.top - cropLimitRect.top) {
            if(abs(originalCropRectF.left - x) < 1) return

            val copyOfCropRectF = RectF(cropRectF)

            copyOfCropRectF.left = max(
                min(cropRectF.right - minCropSize, x),
                max(maxCropRect.left.toFloat(), drawableRectF.left)
            )

            copyOfCropRectF.left = Math.min(copyOfCropRectF.left, cropLimitRect.left)

            //높이 보정.
            copyOfCropRectF.top = copyOfCropRectF.bottom - (copyOfCropRectF.width() / cropRatio)

            // Top is checked only against maxCropRect, bottom against the tighter of the image and
            // max bottoms. After any clamp, left is recomputed from the clamped height so width /
            // height stays cropRatio: with right 600, ratio 1.5 and height clamped to 200, left
            // becomes 300.
            var isOutOfRange = false
            if(copyOfCropRectF.top < maxCropRect.top) {
                copyOfCropRectF.top = maxCropRect.top.toFloat() // Limit to top boundary
                isOutOfRange = true
            }

            if(copyOfCropRectF.bottom > min(drawableRectF.bottom, maxCropRect.bottom.toFloat())){
                copyOfCropRectF.bottom = min(drawableRectF.bottom, maxCropRect.bottom.toFloat())
                isOutOfRange = true
            }

            if (isOutOfRange) {
                copyOfCropRectF.left = cropRectF.right - (copyOfCropRectF.height() * cropRatio)
            }

            this.cropRectF.set(copyOfCropRectF)
        } else {
            // Adjust top edge, constrained by left and bottom
            if (abs(originalCropRectF.top - y) < 1) return

            val copyOfCropRectF = RectF(cropRectF)

            var isOutOfRange = false

            // Top drives here, clamped as in the free handler; left then follows at height *
            // cropRatio from the fixed right side.
            copyOfCropRectF.top = max(
                min(cropRectF.bottom - minCropSize, y),
                max(maxCropRect.top.toFloat(), drawableRectF.top)
            )

            copyOfCropRectF.top = Math.min(copyOfCropRectF.top, cropLimitRect.top)

            // Calculate actual constrained width/height based on clamped top
            val constrainedHeight = copyOfCropRectF.height()
            val constrainedWidth = constrainedHeight * cropRatio
            copyOfCropRectF.left = copyOfCropRectF.right - constrainedWidth

            // If the derived width runs past a bound, top is rebuilt from the clamped width
            // against the fixed bottom, so the ratio survives.
            if(copyOfCropRectF.left < maxCropRect.left) {
                copyOfCropRectF.left = maxCropRect.left.toFloat() // Limit to left boundary
                isOutOfRange = true
            }

            if(copyOfCropRectF.right > min(drawableRectF.right, maxCropRect.right.toFloat())){
                copyOfCropRectF.right = min(drawableRectF.right, maxCropRect.right.toFloat())
                isOutOfRange = true
            }

            if (isOutOfRange){
                copyOfCropRectF.top = cropRectF.bottom - (copyOfCropRectF.width() / cropRatio)
            }

            this.cropRectF.set(copyOfCropRectF)
        }
    }

    /**
     * Top, then right, each committed separately after the callback accepts it, as in the top-left
     * free handler.
     */
    private fun handleTopRightCorner(x: Float, y: Float) {
        val cropRectF = this.cropRectF

        // Adjust top edge
        if (!(abs(originalCropRectF.top - y) < 1)) {
            val copyOfCropRectF = RectF(cropRectF)

            copyOfCropRectF.top = max(
                min(cropRectF.bottom - minCropSize, y),
                max(maxCropRect.top.toFloat(), drawableRectF.top)
            )

            copyOfCropRectF.top = Math.min(copyOfCropRectF.top, cropLimitRect.top)

            if (!mCheckOverImageDrawableRectFCallback(copyOfCropRectF, CropHandle.TOP_RIGHT)) {
                cropRectF.set(copyOfCropRectF)
            }
        }

        // Adjust right edge
        if (abs(originalCropRectF.right - x) < 1) return

        val copyOfCropRectF = RectF(cropRectF)

        // Right is floored at left + minCropSize and capped by maxCropRect only; min is applied
        // last, so the max-rect bound wins on conflict. The Math.max against cropLimitRect.right
        // that follows keeps the scale-based minimum width.
        copyOfCropRectF.right = min(Math.max(cropRectF.left + minCropSize, x), maxCropRect.right.toFloat())

        copyOfCropRectF.right = Math.max(copyOfCropRectF.right, cropLimitRect.right)

        if (!mCheckOverImageDrawableRectFCallback(copyOfCropRectF, CropHandle.TOP_RIGHT)) {
            cropRectF.set(copyOfCropRectF)
        }
    }

    /**
     * The bottom-left corner stays fixed. As in the top-left case, the limit test reduces to S -
     * width versus S - height, so right drives when the rect is taller than wide, top otherwise.
     */
    private fun handleTopRightCornerWithRatio(x: Float, y: Float) {
        val cropRectF = this.cropRectF
        val cropRatio = this.cropRatio

        if (cropLimitRect.right - originalCropRectF.right > originalCropRectF.top - cropLimitRect.top) {
            // Adjust right edge, constrained by top and bottom
            if (abs(originalCropRectF.right - x) < 1) return

            val copyOfCropRectF = RectF(cropRectF)

            // In this ratio path, the right clamp takes the image's right side into account as
            // well as maxCropRect.
            copyOfCropRectF.right = min(
                Math.max(cropRectF.left + minCropSize, x)
                , min(maxCropRect.right.toFloat(), drawableRectF.right)
            )

            copyOfCropRectF.right = Math.max(copyOfCropRectF.right, cropLimitRect.right)

            copyOfCropRectF.top = copyOfCropRectF.bottom - (copyOfCropRectF.width() / cropRatio)

            var isOutOfRange = false

            if(copyOfCropRectF.top < maxCropRect.top) {
                copyOfCropRectF.top = maxCropRect.top.toFloat()
                isOutOfRange = true
            }

            if(copyOfCropRectF.bottom > min(drawableRectF.bottom, maxCropRect.bottom.toFloat())){
                copyOfCropRectF.bottom = min(drawableRectF.bottom, maxCropRect.bottom.toFloat())
                isOutOfRange = true
            }

            if (isOutOfRange) {
                // Right is rebuilt from the clamped height, anchored at the unchanged left side.
                copyOfCropRectF.right = cropRectF.left + (copyOfCropRectF.height() * cropRatio)
            }

            this.cropRectF.set(copyOfCropRectF)
        } else {
            // Adjust top edge, constrained by right and bottom
            if (abs(originalCropRectF.top - y) < 1) return

            val copyOfCropRectF = RectF(cropRectF)

            var isOutOfRange = false

            copyOfCropRectF.top = max(
                min(cropRectF.bottom - minCropSize, y),
                max(maxCropRect.top.toFloat(), drawableRectF.top)
            )

            copyOfCropRectF.top = Math.min(copyOfCropRectF.top, cropLimitRect.top)

            val constrainedHeight = copyOfCropRectF.height()
            val constrainedWidth = constrainedHeight * cropRatio
            // Width follows the new height from the fixed left; if it overflows, the checks below
            // rebuild top from the clamped width.
            copyOfCropRectF.right = copyOfCropRectF.left + constrainedWidth

            if(copyOfCropRectF.left < maxCropRect.left) {
                copyOfCropRectF.left = maxCropRect.left.toFloat()
                isOutOfRange = true
            }

            if(copyOfCropRectF.right > min(drawableRectF.right, maxCropRect.right.toFloat())){
                copyOfCropRectF.right = min(drawableRectF.right, maxCropRect.right.toFloat())
                isOutOfRange = true
            }

            if (isOutOfRange) {
                copyOfCropRectF.top = cropRectF.bottom - (copyOfCropRectF.width() / cropRatio)
            }

            this.cropRectF.set(copyOfCropRectF)
        }
    }

    /**
     * Bottom, then left, each a separate candidate approved by the callback. The bottom clamp
     * keeps that side at least minCropSize below top and no lower than the image and max-rect
     * bottoms.
     */
    private fun handleBottomLeftCorner(x: Float, y: Float) {
        val cropRectF = this.cropRectF

        // Adjust bottom edge
        if (!(abs(originalCropRectF.bottom - y) < 1)) {
            val copyOfCropRectF = RectF(cropRectF)

            copyOfCropRectF.bottom = min(
                Math.max(cropRectF.top + minCropSize, y)
                , min(maxCropRect.bottom.toFloat(), drawableRectF.bottom)
            )

            // Math.max with cropLimitRect.bottom keeps the height at or above the ACTION_DOWN
            // minimum.
            copyOfCropRectF.bottom = Math.max(copyOfCropRectF.bottom, cropLimitRect.bottom)

            if (!mCheckOverImageDrawableRectFCallback(copyOfCropRectF, CropHandle.BOTTOM_LEFT)) {
                cropRectF.set(copyOfCropRectF)
            }
        }

        // Adjust left edge
        if (abs(originalCropRectF.left - x) < 1) return

        val copyOfCropRectF = RectF(cropRectF)

        copyOfCropRectF.left = max(
            min(cropRectF.right - minCropSize, x),
            max(maxCropRect.left.toFloat(), drawableRectF.left)
        )

        copyOfCropRectF.left = Math.min(copyOfCropRectF.left, cropLimitRect.left)

        if (!mCheckOverImageDrawableRectFCallback(copyOfCropRectF, CropHandle.BOTTOM_LEFT)) {
            cropRectF.set(copyOfCropRectF)
        }
    }

    /**
     * The top-right corner stays fixed. The driving side is chosen by the same S - width versus S
     * - height comparison, so left drives for rects taller than wide, bottom otherwise.
     */
    private fun handleBottomLeftCornerWithRatio(x: Float, y: Float){
        val cropRectF = this.cropRectF
        val cropRatio = this.cropRatio

        if(originalCropRectF.left - cropLimitRect.left > cropLimitRect.bottom - originalCropRectF.bottom) {
            if(abs(originalCropRectF.left - x) < 1) return

            val copyOfCropRectF = RectF(cropRectF)

            copyOfCropRectF.left = max(
                min(cropRectF.right - minCropSize, x),
                max(maxCropRect.left.toFloat(), drawableRectF.left)
            )

            copyOfCropRectF.left = Math.min(copyOfCropRectF.left, cropLimitRect.left)

            //하단 보정.
            copyOfCropRectF.bottom = copyOfCropRectF.top + (copyOfCropRectF.width() / cropRatio)
            // If the derived bottom passes the image or max-rect bottom, it is pulled back, and
            // left is rebuilt from the reduced height against the fixed right.
            var isOutOfRange = false

            if(copyOfCropRectF.top < maxCropRect.top) {
                copyOfCropRectF.top = maxCropRect.top.toFloat() // Limit to top boundary
                isOutOfRange = true
            }

            if(copyOfCropRectF.bottom > min(drawableRectF.bottom, maxCropRect.bottom.toFloat())){
                copyOfCropRectF.bottom = min(drawableRectF.bottom, maxCropRect.bottom.toFloat())
                isOutOfRange = true
            }

            if (isOutOfRange) {
                copyOfCropRectF.left = cropRectF.right - (copyOfCropRectF.height() * cropRatio)
            }

            this.cropRectF.set(copyOfCropRectF)
        } else {
            // Adjust bottom edge, constrained by left and right
            if (abs(originalCropRectF.bottom - y) < 1) return

            val copyOfCropRectF = RectF(cropRectF)

            copyOfCropRectF.bottom = min(
                Math.max(cropRectF.top + minCropSize, y)
                , min(maxCropRect.bottom.toFloat(), drawableRectF.bottom)
            )

            copyOfCropRectF.bottom = Math.max(copyOfCropRectF.bottom, cropLimitRect.bottom)

            // Bottom drives here; width becomes height * cropRatio measured from the fixed right
            // side, which moves left outward or inward.
            val constrainedHeight = copyOfCropRectF.height()
            val constrainedWidth = constrainedHeight * cropRatio
            copyOfCropRectF.left = copyOfCropRectF.right - constrainedWidth

            var isOutOfRange = false

            // Final check for overall limits after adjustments
            if(copyOfCropRectF.left < maxCropRect.left) {
                copyOfCropRectF.left = maxCropRect.left.toFloat()
                isOutOfRange = true
            }

            if(copyOfCropRectF.right > min(drawableRectF.right, maxCropRect.right.toFloat())){
                copyOfCropRectF.right = min(drawableRectF.right, maxCropRect.right.toFloat())
                isOutOfRange = true
            }

            if (isOutOfRange) {
                copyOfCropRectF.bottom = cropRectF.top + (copyOfCropRectF.width() / cropRatio)
            }

            this.cropRectF.set(copyOfCropRectF)
        }
    }

    /**
     * Same two-step pattern: bottom, then right, each approved separately. The right clamp, as in
     * the other free right-side handlers, uses maxCropRect only.
     */
    private fun handleBottomRightCorner(x: Float, y: Float) {
        val cropRectF = this.cropRectF

        // Adjust bottom edge
        if (!(abs(originalCropRectF.bottom - y) < 1)) {
            val copyOfCropRectF = RectF(cropRectF)

            copyOfCropRectF.bottom = min(
                Math.max(cropRectF.top + minCropSize, y)
                , min(maxCropRect.bottom.toFloat(), drawableRectF.bottom)
            )

            copyOfCropRectF.bottom = Math.max(copyOfCropRectF.bottom, cropLimitRect.bottom)

            if (!mCheckOverImageDrawableRectFCallback(copyOfCropRectF, CropHandle.BOTTOM_RIGHT)) {
                cropRectF.set(copyOfCropRectF)
            }
        }

        // Adjust right edge
        if (abs(originalCropRectF.right - x) < 1) return

        val copyOfCropRectF = RectF(cropRectF)
        copyOfCropRectF.right = min(Math.max(cropRectF.left + minCropSize, x), maxCropRect.right.toFloat())

        copyOfCropRectF.right = Math.max(copyOfCropRectF.right, cropLimitRect.right)

        if (!mCheckOverImageDrawableRectFCallback(copyOfCropRectF, CropHandle.BOTTOM_RIGHT)) {
            cropRectF.set(copyOfCropRectF)
        }
    }

    /**
     * The top-left corner stays fixed. Right drives when the rect is taller than wide (same limit
     * comparison), bottom otherwise. The derived side is pulled back into the image and max-rect
     * bounds, and the driving side is then recomputed from it.
     */
    private fun handleBottomRightCornerWithRatio(x: Float, y: Float){
        val cropRectF = this.cropRectF
        val cropRatio = this.cropRatio

        if(cropLimitRect.right - originalCropRectF.right > cropLimitRect.bottom - originalCropRectF.bottom) {
            if(abs(originalCropRectF.right - x) < 1) return

            val copyOfCropRectF = RectF(cropRectF)

            copyOfCropRectF.right = min(
                Math.max(cropRectF.left + minCropSize, x)
                , min(maxCropRect.right.toFloat(), drawableRectF.right)
            )

            copyOfCropRectF.right = Math.max(copyOfCropRectF.right, cropLimitRect.right)

            //하단 보정.
            copyOfCropRectF.bottom = copyOfCropRectF.top + (copyOfCropRectF.width() / cropRatio)
            var isOutOfRange = false

            if(copyOfCropRectF.top < maxCropRect.top) {
                copyOfCropRectF.top = maxCropRect.top.toFloat() // Limit to top boundary
                isOutOfRange = true
            }

            if(copyOfCropRectF.bottom > min(drawableRectF.bottom, maxCropRect.bottom.toFloat())){
                copyOfCropRectF.bottom = min(drawableRectF.bottom, maxCropRect.bottom.toFloat())
                isOutOfRange = true
            }

            if (isOutOfRange) {
                copyOfCropRectF.right = cropRectF.left + (copyOfCropRectF.height() * cropRatio)
            }

            this.cropRectF.set(copyOfCropRectF)
        } else {
            // Adjust bottom edge, constrained by left and right
            if (abs(originalCropRectF.bottom - y) < 1) return

            val copyOfCropRectF = RectF(cropRectF)
            copyOfCropRectF.bottom = min(
                Math.max(cropRectF.top + minCropSize, y)
                , min(maxCropRect.bottom.toFloat(), drawableRectF.bottom)
            )

            copyOfCropRectF.bottom = Math.max(copyOfCropRectF.bottom, cropLimitRect.bottom)

            //높이에 비율을 적용.
            val constrainedHeight = copyOfCropRectF.height()
            val constrainedWidth = constrainedHeight * cropRatio
            copyOfCropRectF.right = copyOfCropRectF.left + constrainedWidth

            var isOutOfRange = false

            if(copyOfCropRectF.left < maxCropRect.left) {
                copyOfCropRectF.left = maxCropRect.left.toFloat()
                isOutOfRange = true
            }

            if(copyOfCropRectF.right > min(drawableRectF.right, maxCropRect.right.toFloat())){
                copyOfCropRectF.right = min(drawableRectF.right, maxCropRect.right.toFloat())
                isOutOfRange = true
            }

            if (isOutOfRange) {
                copyOfCropRectF.bottom = cropRectF.top + (copyOfCropRectF.width() / cropRatio)
            }

            this.cropRectF.set(copyOfCropRectF)
        }
    }

    /**
     * Moves only the left side: clamped between the bounds and right - minCropSize, capped by
     * cropLimitRect.left, then committed only if the callback accepts it.
     */
    private fun handleLeftEdge(x: Float) {
        val cropRectF = this.cropRectF

        if(abs(originalCropRectF.left - x) < 1) return
        val copyOfCropRectF = RectF(cropRectF)

        copyOfCropRectF.left = max(
            min(cropRectF.right - minCropSize, x),
            max(maxCropRect.left.toFloat(), drawableRectF.left)
        )

        copyOfCropRectF.left = Math.min(copyOfCropRectF.left, cropLimitRect.left)

        if (!mCheckOverImageDrawableRectFCallback(copyOfCropRectF, CropHandle.LEFT)) {
            cropRectF.set(copyOfCropRectF)
        }
    }

    /**
     * Width comes from the pointer, and height follows as width / cropRatio, grown or shrunk
     * evenly about the current vertical centre. With ratio 2, a new width of 400 and a height of
     * 300, newHeight is 200, top moves down 50 and bottom sits 200 below it.
     */
    private fun handleLeftEdgeWithRatio(x: Float){
        val cropRectF = this.cropRectF
        val cropRatio = this.cropRatio

        if(abs(originalCropRectF.left - x) < 1) return

        val copyOfCropRectF = RectF(cropRectF)

        // Left boundary is kept between the image/max bounds and the right edge minus min crop size
        copyOfCropRectF.left = max(
            min(cropRectF.right - minCropSize, x),
            max(maxCropRect.left.toFloat(), drawableRectF.left)
        )

        copyOfCropRectF.left = Math.min(copyOfCropRectF.left, cropLimitRect.left)

        val newHeight = copyOfCropRectF.width() / cropRatio // Width is changing
        val currentHeight = copyOfCropRectF.height()
        val heightChange = currentHeight - newHeight

        // New top and bottom based on centering vertically
        copyOfCropRectF.top += heightChange / 2
        copyOfCropRectF.bottom = copyOfCropRectF.top + newHeight

        var isOutOfRange = false

        // Apply final boundaries for top and bottom
        if (copyOfCropRectF.top < maxCropRect.top) {
            copyOfCropRectF.top = maxCropRect.top.toFloat()
            isOutOfRange = true
        }

        if (copyOfCropRectF.bottom > min(drawableRectF.bottom, maxCropRect.bottom.toFloat())) {
            copyOfCropRectF.bottom = min(drawableRectF.bottom, maxCropRect.bottom.toFloat())
            isOutOfRange = true
        }

        // Recalculate left if height was adjusted to maintain ratio
        if (isOutOfRange) {
            copyOfCropRectF.left = cropRectF.right - (copyOfCropRectF.height() * cropRatio)
        }

        this.cropRectF.set(copyOfCropRectF)
    }

    /**
     * Moves only the top side with the same clamp-then-callback steps as the left edge, on the
     * vertical axis.
     */
    private fun handleTopEdge(y: Float) {
        val cropRectF = this.cropRectF

        if (abs(originalCropRectF.top - y) < 1) return

        val copyOfCropRectF = RectF(cropRectF)

        copyOfCropRectF.top = max(
            min(cropRectF.bottom - minCropSize, y),
            max(maxCropRect.top.toFloat(), drawableRectF.top)
        )

        copyOfCropRectF.top = Math.min(copyOfCropRectF.top, cropLimitRect.top)

        if (!mCheckOverImageDrawableRectFCallback(copyOfCropRectF, CropHandle.TOP)) {
            cropRectF.set(copyOfCropRectF)
        }
    }

    /**
     * Height comes from the pointer, and width follows as height * cropRatio, centred on the
     * current horizontal centre. With ratio 1.5, a new height of 200 and a width of 400, newWidth
     * is 300 and left moves in by 50. A horizontal clamp recomputes top from the fixed bottom.
     */
    private fun handleTopEdgeWithRatio(y: Float){
        val cropRectF = this.cropRectF
        val cropRatio = this.cropRatio

        if(abs(originalCropRectF.top - y) < 1) return

        val copyOfCropRectF = RectF(cropRectF)

        copyOfCropRectF.top = max(
            min(cropRectF.bottom - minCropSize, y),
            max(maxCropRect.top.toFloat(), drawableRectF.top)
        )

        copyOfCropRectF.top = Math.min(copyOfCropRectF.top, cropLimitRect.top)

        val newWidth = copyOfCropRectF.height() * cropRatio // Height is changing
        val currentWidth = copyOfCropRectF.width()
        val widthChange = currentWidth - newWidth

        // New left and right based on centering horizontally
        copyOfCropRectF.left += widthChange / 2
        copyOfCropRectF.right = copyOfCropRectF.left + newWidth

        var isOutOfRange = false

        // Apply final boundaries for left and right
        if (copyOfCropRectF.left < maxCropRect.left) {
            copyOfCropRectF.left = maxCropRect.left.toFloat()
            isOutOfRange = true
        }
        if(copyOfCropRectF.right > min(drawableRectF.right, maxCropRect.right.toFloat())) {
            copyOfCropRectF.right = min(drawableRectF.right, maxCropRect.right.toFloat())
            isOutOfRange = true
        }

        if (isOutOfRange) {
            copyOfCropRectF.top = cropRectF.bottom - (copyOfCropRectF.width() / cropRatio)
        }

        this.cropRectF.set(copyOfCropRectF)
    }

    /**
     * Moves only the right side: floored at left + minCropSize, capped by maxCropRect.right, then
     * held at or beyond cropLimitRect.right before the callback decides.
     */
    private fun handleRightEdge(x: Float) {
        val cropRectF = this.cropRectF

        if (abs(originalCropRectF.right - x) < 1) return

        val copyOfCropRectF = RectF(cropRectF)

        copyOfCropRectF.right = min(Math.max(cropRectF.left + minCropSize, x), maxCropRect.right.toFloat())

        copyOfCropRectF.right = Math.max(copyOfCropRectF.right, cropLimitRect.right)

        if (!mCheckOverImageDrawableRectFCallback(copyOfCropRectF, CropHandle.RIGHT)) {
            cropRectF.set(copyOfCropRectF)
        }
    }

    /**
     * Mirrors the left-edge ratio handler. Right drives, height is centred vertically, and a
     * vertical clamp recomputes right from the fixed left.
     */
    private fun handleRightEdgeWithRatio(x: Float){
        val cropRectF = this.cropRectF
        val cropRatio = this.cropRatio

        if(abs(originalCropRectF.right - x) < 1) return

        val copyOfCropRectF = RectF(cropRectF)

        // Right boundary is kept between the left edge plus min crop size and the image/max bounds
        copyOfCropRectF.right = min(
            Math.max(cropRectF.left + minCropSize, x)
            , min(maxCropRect.right.toFloat(), drawableRectF.right)
        )

        copyOfCropRectF.right = Math.max(copyOfCropRectF.right, cropLimitRect.right)

        val newHeight = copyOfCropRectF.width() / cropRatio // Width is changing
        val currentHeight = copyOfCropRectF.height()
        val heightChange = currentHeight - newHeight

        // New top and bottom based on centering vertically
        copyOfCropRectF.top += heightChange / 2
        copyOfCropRectF.bottom = copyOfCropRectF.top + newHeight

        var isOutOfRange = false

        // Apply final boundaries for top and bottom
        if (copyOfCropRectF.top < maxCropRect.top) {
            copyOfCropRectF.top = maxCropRect.top.toFloat()
            isOutOfRange = true
        }

        if (copyOfCropRectF.bottom > min(drawableRectF.bottom, maxCropRect.bottom.toFloat())) {
            copyOfCropRectF.bottom = min(drawableRectF.bottom, maxCropRect.bottom.toFloat())
            isOutOfRange = true
        }

        // Recalculate right if height was adjusted to maintain ratio (based on the side being moved)
        if (isOutOfRange) {
            copyOfCropRectF.right = cropRectF.left + (copyOfCropRectF.height() * cropRatio)
        }

        this.cropRectF.set(copyOfCropRectF)
    }

    /**
     * Moves only the bottom side. It is kept at least minCropSize below top, within the image and
     * max-rect bottoms, and at or beyond cropLimitRect.bottom before the callback decides.
     */
    private fun handleBottomEdge(y: Float) {
        val cropRectF = this.cropRectF

        if (abs(originalCropRectF.bottom - y) < 1) return

        val copyOfCropRectF = RectF(cropRectF)

        copyOfCropRectF.bottom = min(
            Math.max(cropRectF.top + minCropSize, y)
            , min(maxCropRect.bottom.toFloat(), drawableRectF.bottom)
        )

        copyOfCropRectF.bottom = Math.max(copyOfCropRectF.bottom, cropLimitRect.bottom)

        if (!mCheckOverImageDrawableRectFCallback(copyOfCropRectF, CropHandle.BOTTOM)) {
            cropRectF.set(copyOfCropRectF)
        }
    }

    /**
     * Mirrors the top-edge ratio handler. Bottom drives, width is centred horizontally, and a
     * horizontal clamp recomputes bottom from the fixed top.
     */
    private fun handleBottomEdgeWithRatio(y: Float){
        val cropRectF = this.cropRectF
        val cropRatio = this.cropRatio

        if(abs(originalCropRectF.bottom - y) < 1) return

        val copyOfCropRectF = RectF(cropRectF)

        // Bottom boundary is kept between the top edge plus min crop size and the image/max bounds
        copyOfCropRectF.bottom = min(
            Math.max(cropRectF.top + minCropSize, y)
            , min(maxCropRect.bottom.toFloat(), drawableRectF.bottom)
        )

        copyOfCropRectF.bottom = Math.max(copyOfCropRectF.bottom, cropLimitRect.bottom)

        val newWidth = copyOfCropRectF.height() * cropRatio // Height is changing
        val currentWidth = copyOfCropRectF.width()
        val widthChange = currentWidth - newWidth

        // New left and right based on centering horizontally
        copyOfCropRectF.left += widthChange / 2
        copyOfCropRectF.right = copyOfCropRectF.left + newWidth

        var isOutOfRange = false
        // Apply final boundaries for left and right
        if (copyOfCropRectF.left < maxCropRect.left) {
            copyOfCropRectF.left = maxCropRect.left.toFloat()
            isOutOfRange = true
        }
        if(copyOfCropRectF.right > min(drawableRectF.right, maxCropRect.right.toFloat())) {
            copyOfCropRectF.right = min(drawableRectF.right, maxCropRect.right.toFloat())
            isOutOfRange = true
        }

        // Recalculate bottom if width was adjusted to maintain ratio (based on the side being moved)
        if (isOutOfRange) {
            copyOfCropRectF.bottom = cropRectF.top + (copyOfCropRectF.width() / cropRatio)
        }

        this.cropRectF.set(copyOfCropRectF)
    }

    /**
     * Goes back to free resizing with ratio 1 and empty rects, and turns edit mode on, which also
     * restores the dimmed overlay colour. cropRectF and originalCropRectF become new objects, so
     * RectFs handed out earlier no longer follow drags. Image bounds, maxCropRect, cropLimitRect
     * and the touched handle keep their values.
     */
    fun reset() {
        this.cropRatio = DEFAULT_CROP_RATIO
        this.cropRatioType = CropRatioType.NONE

        this.cropRectF = RectF()
        originalCropRectF = RectF()

        mIsEditMode = true
    }

    companion object {
        /**
         * Touch tolerance in dp, converted to pixels once for handleSize.
         */
        private const val DEFAULT_HANDLE_DP_SIZE = 15f
        /**
         * Ratio 1 gives a square, but it only shapes drags once mCropRatioType is something other
         * than NONE.
         */
        private const val DEFAULT_CROP_RATIO = 1f
    }
}
