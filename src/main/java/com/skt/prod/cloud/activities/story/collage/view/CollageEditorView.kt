package com.skt.prod.cloud.activities.story.collage.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.animation.BitmapData
import app.animation.CloudFileImageProvider
import app.collage.render.CollageRenderer
import app.filter2.FilterFactory
import app.image.loader.cache.ImageCacheManager
import app.tiles.ShapeLayout
import app.ui.zoom.gesture.GestureEventListener
import app.ui.zoom.gesture.GestureImageView
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.story.CollageDesc
import jp.co.cyberagent.android.gpuimage.GPUImage
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Collage editor: one GestureImageView cell per part of the chosen frame, laid out with the
 * border width between cells. Images are loaded per cell (with the filter applied); a cell whose
 * image can't be had shows the missing image. A long press starts dragging a cell's image; dropping
 * it on another cell swaps the two.
 */
class CollageEditorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface DragSwitchListener {
        fun onDragSwitch()
    }

    private var frame: ShapeLayout? = null
    private var borderWidth = 0
    private var gestureEnabled = true
    private var gestureEventListener: GestureEventListener? = null
    private var dragOverlay: ViewGroup? = null
    private var dragSwitchListener: DragSwitchListener? = null
    private val cellRect = RectF()

    /** Incremented by every load and clear, so answers of an older load are dropped. */
    private var loadGeneration = 0
    private val mainHandler = Handler(Looper.getMainLooper())
    private var switched = false

    private var dragIndex = -1
    private var dragView: ImageView? = null
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f

    fun setFrame(frame: ShapeLayout?) {
        // another frame than the one shown is a change of the collage, as a swap is
        if (this.frame != null && this.frame != frame) {
            switched = true
        }
        this.frame = frame
        val count = frame?.count ?: 0
        while (childCount > count) {
            removeViewAt(childCount - 1)
        }
        while (childCount < count) {
            addView(createCell())
        }
        requestLayout()
    }

    private fun createCell(): GestureImageView {
        val cell = GestureImageView(context)
        cell.useGesture = gestureEnabled
        cell.gestureEventListener = gestureEventListener
        cell.setBackgroundColor(0xFFE0E0E0.toInt())
        return cell
    }

    fun setGestureEventListener(listener: GestureEventListener?) {
        gestureEventListener = listener
        for (i in 0 until childCount) {
            (getChildAt(i) as? GestureImageView)?.gestureEventListener = listener
        }
    }

    fun setBorderWidth(width: Int) {
        borderWidth = width
        requestLayout()
    }

    fun setEnableGesture(enabled: Boolean) {
        gestureEnabled = enabled
        for (i in 0 until childCount) {
            (getChildAt(i) as? GestureImageView)?.useGesture = enabled
        }
    }

    fun setDragOverlay(overlay: ViewGroup?) {
        dragOverlay = overlay
    }

    fun setDragSwitchListener(listener: DragSwitchListener?) {
        dragSwitchListener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // square, as the saved collage is, within the room left beside the frame strip and tabs
        val width = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) MeasureSpec.getSize(widthMeasureSpec)
        else Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
        val height = width
        setMeasuredDimension(width, height)
        val layout = frame ?: return
        for (i in 0 until childCount) {
            CollageRenderer.layoutFrame(layout, i, width, height, 0, 0, 0, 0, borderWidth, cellRect)
            getChildAt(i).measure(
                MeasureSpec.makeMeasureSpec(Math.max(0, cellRect.width().toInt()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, cellRect.height().toInt()), MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val layout = frame ?: return
        for (i in 0 until childCount) {
            CollageRenderer.layoutFrame(layout, i, right - left, bottom - top, 0, 0, 0, 0, borderWidth, cellRect)
            val child = getChildAt(i)
            val l = cellRect.left.toInt()
            val t = cellRect.top.toInt()
            child.layout(l, t, l + child.measuredWidth, t + child.measuredHeight)
        }
    }

    /**
     * Loads images[i] into cell i with the filter. Each result is reported to thumbnailCallback
     * (null for a failure, after missingCallback); completion runs once every cell has answered.
     */
    fun loadImages(
        images: List<CollageDesc>,
        filter: FilterFactory?,
        thumbnailCallback: ((Int, BitmapData?) -> Unit)? = null,
        missingCallback: ((Int) -> Unit)? = null,
        completion: (() -> Unit)? = null
    ) {
        val generation = ++loadGeneration
        switched = false
        val count = Math.min(images.size, childCount)
        if (count == 0) {
            completion?.invoke()
            return
        }
        var answered = 0
        for (i in 0 until count) {
            val desc = images[i]
            executor.execute {
                val data = decode(desc, filter)
                mainHandler.post {
                    if (generation != loadGeneration) {
                        return@post
                    }
                    val cell = getChildAt(i) as? GestureImageView
                    if (BitmapData.isUsable(data) && cell != null) {
                        cell.setOnClickListener(null)
                        // A cell that showed the missing image (setMissingImage centers it) is
                        // drawn through its matrix again and takes gestures, as a loaded cell does.
                        if (cell.scaleType == ImageView.ScaleType.CENTER) {
                            cell.scaleType = ImageView.ScaleType.MATRIX
                            cell.useGesture = true
                        }
                        cell.resetState()
                        cell.setImageBitmap(data!!.data)
                        thumbnailCallback?.invoke(i, data)
                    } else {
                        missingCallback?.invoke(i)
                        thumbnailCallback?.invoke(i, null)
                    }
                    answered++
                    if (answered == count) {
                        completion?.invoke()
                    }
                }
            }
        }
    }

    private fun decode(desc: CollageDesc, filter: FilterFactory?): BitmapData? {
        return try {
            val source = ImageCacheManager.getInstance().load(CloudFileImageProvider(desc.fileId, desc.objectUri), null, true)
            if (!BitmapData.isUsable(source) || filter == null) {
                source
            } else {
                val gpuImage = GPUImage(context.applicationContext)
                gpuImage.setImage(source!!.data)
                gpuImage.setFilter(filter.createFilter())
                val filtered: Bitmap? = gpuImage.bitmapWithFilterApplied
                if (filtered == null) source else BitmapData(filtered, false).also { it.setRotation(source.rotation) }
            }
        } catch (e: InterruptedException) {
            null
        }
    }

    /** Shows the missing image in the cell; a tap on it runs retry. */
    fun setMissingImage(index: Int, retry: View.OnClickListener?) {
        val cell = getChildAt(index) as? GestureImageView ?: return
        cell.useGesture = false
        cell.setImageResource(R.drawable.story_missing_img)
        cell.scaleType = ImageView.ScaleType.CENTER
        cell.setOnClickListener(retry)
    }

    /** True once the user moved or zoomed an image, swapped two cells or chose another frame. */
    fun hasActiveChild(): Boolean {
        if (switched) {
            return true
        }
        for (i in 0 until childCount) {
            if ((getChildAt(i) as? GestureImageView)?.isStateChanged() == true) {
                return true
            }
        }
        return false
    }

    /** Drops each cell's state snapshot, so the next applied state becomes the new base. */
    fun resetChildren() {
        for (i in 0 until childCount) {
            (getChildAt(i) as? GestureImageView)?.resetState()
        }
    }

    /** Forgets pending loads and empties every cell. */
    fun clearImages() {
        loadGeneration++
        switched = false
        for (i in 0 until childCount) {
            val cell = getChildAt(i) as? GestureImageView ?: continue
            cell.setOnClickListener(null)
            cell.resetState()
            cell.setImageDrawable(null)
        }
    }

    // ---- drag to swap

    fun startDrag(index: Int) {
        val cell = getChildAt(index) as? GestureImageView ?: return
        val drawable = cell.drawable ?: return
        val overlay = dragOverlay ?: return
        dragIndex = index
        val view = ImageView(context)
        view.setImageDrawable(drawable.constantState?.newDrawable() ?: drawable)
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        view.alpha = 0.7f
        overlay.addView(view)
        val location = IntArray(2)
        val overlayLocation = IntArray(2)
        cell.getLocationOnScreen(location)
        overlay.getLocationOnScreen(overlayLocation)
        val l = location[0] - overlayLocation[0]
        val t = location[1] - overlayLocation[1]
        view.measure(
            MeasureSpec.makeMeasureSpec(cell.width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(cell.height, MeasureSpec.EXACTLY)
        )
        view.layout(l, t, l + cell.width, t + cell.height)
        dragView = view
        dragOffsetX = -1f
        cell.alpha = 0.3f
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return dragIndex >= 0 || super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (dragIndex < 0) {
            return super.onTouchEvent(event)
        }
        val view = dragView
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (view != null) {
                if (dragOffsetX < 0f) {
                    // first move: the image follows the finger from here
                    dragOffsetX = event.x
                    dragOffsetY = event.y
                }
                view.translationX = event.x - dragOffsetX
                view.translationY = event.y - dragOffsetY
            }
            MotionEvent.ACTION_UP -> {
                val target = childIndexAt(event.x, event.y)
                finishDrag()
                if (target >= 0 && target != dragIndex) {
                    swapCells(dragIndex, target)
                }
                dragIndex = -1
            }
            MotionEvent.ACTION_CANCEL -> {
                finishDrag()
                dragIndex = -1
            }
        }
        return true
    }

    private fun childIndexAt(x: Float, y: Float): Int {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x >= child.left && x < child.right && y >= child.top && y < child.bottom) {
                return i
            }
        }
        return -1
    }

    private fun finishDrag() {
        dragView?.let { dragOverlay?.removeView(it) }
        dragView = null
        getChildAt(dragIndex)?.alpha = 1.0f
    }

    private fun swapCells(from: Int, to: Int) {
        val a = getChildAt(from) as? GestureImageView ?: return
        val b = getChildAt(to) as? GestureImageView ?: return
        val drawableA = a.drawable
        val drawableB = b.drawable
        a.resetState()
        b.resetState()
        a.setImageDrawable(drawableB)
        b.setImageDrawable(drawableA)
        switched = true
        dragSwitchListener?.onDragSwitch()
    }

    companion object {
        private val executor: ExecutorService = Executors.newFixedThreadPool(2)
    }
}
