/*
 * Renders a whole collage into one square offscreen RGB_565 bitmap, shown by an embedded
 * GestureImageView. resetCanvas must run first to create the bitmap and canvas. setProperty then
 * paints a white background with grey cells, cancels the previous loads and requests every image.
 * Each image is drawn into its cell at once from the cache, or later when ImageManager calls back.
 * Each SlotCallback reports to onImageLoaded, which draws the picture or a centred placeholder,
 * counts answers and calls onComplete once every slot has answered. A width change rebuilds the
 * bitmap and replays the stored property.
 */
package com.skt.prod.cloud.activities.story.collage.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.databinding.AppStyleable
import app.filter2.FilterFactory
import app.animation.BitmapData
import app.image.loader.cache.ImageCacheManager
import image.loader.ImageManager
import e.a.a.a.b.v.callback.FetchCallback
import app.thumbnail.ThumbnailKey
import app.collage.render.CollageRenderer
import app.tiles.ShapeLayout
import app.ui.zoom.gesture.GestureEventListener
import app.ui.zoom.gesture.GestureImageView
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.story.CollageProperty
import app.common.CollectionUtil

class CollageImageView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var property: CollageProperty? = null

    private var layout: ShapeLayout? = null

    private val borderPaint: Paint
    private val bitmapPaint: Paint
    var borderWidth = 0
    var outerBorderWidth = 0
    var radius = 0f

    private val matrix = Matrix()
    private val cellRect = RectF()

    private val missingDrawable: Drawable
    private val imageView: GestureImageView
    private val missingSize: Int
    private var onComplete: (() -> Unit)? = null
    private var slots: Array<FetchCallback?>? = null
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
    /**
     * Slots that have answered, with or without a bitmap. When this equals slots.size, onComplete
     * fires.
     */
    private var completedCount = 0
    /**
     * Counts only images actually drawn. Cancelled, missing or recycled results leave this
     * unchanged, so isAllLoaded stays false for that collage.
     */
    var loadedImageCount = 0
        private set

    /**
     * False while no property has been set. Otherwise it compares the drawn count with the current
     * collageList size.
     */
    val isAllLoaded: Boolean
        get() = property != null && property!!.collageList.size == loadedImageCount

    fun setGestureEventListener(eventListener: GestureEventListener) {
        imageView.gestureEventListener = eventListener
    }

    fun resetCanvas(size: Int) {
        // The bitmap is square because onSizeChanged passes only the new width.
        bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
        if (bitmap != null) {
            canvas = Canvas(bitmap!!)
            imageView.setImageBitmap(bitmap)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Only a width change rebuilds, since the bitmap is sized from w alone. The stored
        // property and callback are then replayed so every cell is loaded and drawn again at the
        // new size.
        if (oldw != w && property != null) {
            resetCanvas(w)
            setProperty(property!!, onComplete)
        }
    }

    fun setUseGesture(useGesture: Boolean) {
        imageView.useGesture = useGesture
    }

    fun setProperty(property: CollageProperty, onComplete: (() -> Unit)?) {
        // Throws until resetCanvas has created the bitmap and its canvas.
        if (bitmap == null || canvas == null) {
            throw IllegalStateException("prepare must be called before set property")
        }

        imageView.gestureController.cancelAnimations()
        imageView.resetState()

        // Old callbacks are cancelled before the canvas is cleared and the counters are zeroed
        // below. Anything they draw or count during cancellation is therefore overwritten.
        if (slots != null) {
            for (callback in slots!!) {
                ImageManager.cancelCallback(callback)
            }
        }

        this.property = property
        layout = CollectionUtil.toLayout(property)
        this.onComplete = onComplete

        val canvas = this.canvas
        if (canvas != null) {
            // White shows through as the gaps between cells. Each cell is filled with
            // borderPaint's grey until its image is drawn over it.
            canvas.drawColor(Color.WHITE)
            val layout = layout!!

            val frameCount = layout.count
            for (i in 0 until frameCount) {
                computeCellRect(i, cellRect)
                canvas.drawRect(cellRect, borderPaint)
            }
        }

        loadedImageCount = 0
        completedCount = 0

        // One callback per image path is created before any load starts, so a cache hit at index i
        // can already report through slots[i].
        val count = property.collageList.size
        slots = arrayOfNulls(count)
        for (i in 0 until count) {
            slots!![i] = SlotCallback(i)
        }

        var i = 0
        for (imagePath in property.collageList) {
            val path = CollectionUtil.toFileProvider(imagePath)
            // A filterType of 0 loads the image unfiltered. Any other value builds a filter
            // through CollectionUtil.toFilter, which applies to both the cache lookup and the
            // fresh load.
            val filter: FilterFactory? = if (property.filterType != 0L)
                CollectionUtil.toFilter(property)
            else
                null
            val thumb = ImageCacheManager.getInstance().getBitmap(path, filter,
                    true)
            // A valid cached bitmap is reported synchronously inside this loop. If every image is
            // cached, onComplete can run before setProperty returns.
            if (thumb != null && thumb.isValid) {
                slots!![i]!!.onResult(thumb)
            } else {
                // On a cache miss, the load goes through ImageManager with the same filter and
                // answers slots[i] later.
                ImageManager.builderFor(path).apply {
                    options.source = filter
                    options.memoryPolicy = ThumbnailKey.screenailThumbnail
                }
                    .intoCallback(slots!![i])
            }
            i++
        }

        invalidate()
    }


    /**
     * Ties a slot index to its callback. A cancel is reported as a null bitmap, which draws the
     * missing placeholder.
     */
    private inner class SlotCallback(private val index: Int) : FetchCallback {
        override fun onResult(result: BitmapData) {
            onImageLoaded(this@CollageImageView, index, result.bitmap)
        }

        override fun onCancel() {
            onImageLoaded(this@CollageImageView, index, null)
        }
    }

    /**
     * Leaves rect untouched when there is no layout or the index is out of range. Otherwise
     * CollageRenderer fills it with cell index's bounds inside the bitmap, using outerBorderWidth
     * on all four edges and borderWidth between cells. It needs the bitmap to exist.
     */
    private fun computeCellRect(index: Int, rect: RectF) {
        if (layout != null && index >= 0 && index < layout!!.count) {
            CollageRenderer.layoutFrame(layout!!, index,
                    bitmap!!.width, bitmap!!.height,
                    outerBorderWidth, outerBorderWidth, outerBorderWidth, outerBorderWidth,
                    borderWidth, rect)
        }
    }

    companion object {

        /**
         * Uses the view's cellRect and matrix as scratch space, so each call overwrites them.
         */
        private fun onImageLoaded(view: CollageImageView, index: Int, bitmap: Bitmap?) {
            // Counted before the branch so that failed and cancelled images still advance
            // completion.
            view.completedCount += 1

            // A recycled bitmap is treated like a failed load and gets the placeholder.
            if (bitmap != null && !bitmap.isRecycled) {
                val canvas = view.canvas

                // Draw on the canvas.
                if (canvas != null) {
                    view.computeCellRect(index, view.cellRect)
                    // The placement comes from the property and the cell and bitmap sizes. It is
                    // applied to view.matrix, which drawBitmapInViewport then uses inside
                    // cellRect.
                    val matrix = CollectionUtil.computeMatrix(view.property!!, index,
                            view.cellRect.width(), view.cellRect.height(), bitmap.width, bitmap.height)
                    matrix.applyTo(view.matrix)

                    CollageRenderer.drawBitmapInViewport(
                            canvas, bitmap, view.cellRect, view.matrix, view.bitmapPaint)
                }

                view.loadedImageCount += 1
            } else {
                val canvas = view.canvas

                // Draw a missing picture.
                if (canvas != null) {
                    view.computeCellRect(index, view.cellRect)
                    // Example: for a cell 300 wide at left 20 with missingSize 60, left = (300 -
                    // 60) * 0.5 + 20 = 140 and right = 200.
                    val left =
                            ((view.cellRect.width() - view.missingSize) * 0.5f + view.cellRect.left).toInt()
                    val right = left + view.missingSize
                    val top = ((view.cellRect.height() - view.missingSize) * 0.5f + view.cellRect.top).toInt()
                    val bottom = top + view.missingSize
                    view.missingDrawable.setBounds(left, top, right, bottom)
                    view.missingDrawable.draw(canvas)
                }
            }

            // With an empty collageList, slots has size 0 and no callback ever runs, so onComplete
            // is never called.
            if (view.completedCount == (view.slots?.size ?: 0) && view.onComplete != null) {
                view.onComplete?.invoke()
            }

            view.invalidate()
        }
    }

    init {
        val app = CloudApplication.getInstance()
        // The placeholder and its size come from the application resources, not from the view's
        // own context.
        missingDrawable = ResourcesCompat.getDrawable(app.resources, R.drawable.story_missing_img, null)!!
        missingSize = CloudApplication.getInstance().resources
                .getDimensionPixelSize(R.dimen.story_missing_image_size)

        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        borderPaint.color = ContextCompat.getColor(getContext(), R.color.gray_8)

        imageView = GestureImageView(getContext())
        imageView.useGesture = false
        imageView.gestureController.settings.maxZoom = 10.0f
        imageView.gestureController.settings.doubleTapZoom = 4.0f

        bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)

        // The corner radius is read from the styled attributes, defaulting to 0, and handed to the
        // child. The -1, -1 sizes add the child as MATCH_PARENT in both directions.
        val a = context.obtainStyledAttributes(attrs, AppStyleable.RoundedRectImageView, defStyleAttr, 0)
        radius = a.getDimension(2, 0f)
        imageView.radius = radius
        addView(imageView, -1, -1)
        a.recycle()
    }
}
