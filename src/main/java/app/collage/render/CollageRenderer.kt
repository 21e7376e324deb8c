/*
 * Draws a saved collage into a square RGB_565 bitmap: a white background, then each photo in its
 * cell of the frame's grid. Each photo is loaded synchronously with the collage's filter and
 * scaled by a per-photo matrix. Cells use 5dp outer padding and 4dp gutters. layoutFrame turns a
 * cell into pixel bounds, drawBitmapInViewport clips a photo to those bounds, and drawTextLayout
 * centres a text layout inside given bounds.
 */
package app.collage.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.text.StaticLayout
import app.common.CollectionUtil
import app.thumbnail.ThumbnailKey
import app.tiles.ShapeLayout
import app.util.Utilities
import app.util2.CommonUtils
import com.skt.prod.cloud.model.story.CollageProperty
import image.loader.BitmapHunter
import image.loader.ImageManager
import e.a.a.a.b.v.action.EmptyFetchAction
import kotlin.math.max

class CollageRenderer {
    companion object {
        /**
         * size is both the width and the height in pixels. The result is null when any photo fails
         * to load, is invalid or is not a Bitmap, or when anything throws. Each of these returns
         * from the whole method, so a partly drawn bitmap is discarded.
         */
        fun renderCollage(collage: CollageProperty, size: Int) : Bitmap? {
            return try {
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
                val canvas = Canvas(bitmap)
                val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or 6)
                val frame = CollectionUtil.toLayout(collage)
                // A filterType of 0 means no filter, so the request's source is null.
                val filter = if (collage.filterType != 0L) CollectionUtil.toFilter(collage) else null
                val point = RectF()
                val matrix = Matrix()
                val dp5 = CommonUtils.dpToPx(5f)
                val dp4 = CommonUtils.dpToPx(4f)

                canvas.drawColor(Color.WHITE)
                collage.collageList.forEachIndexed { index, photo ->
                    val request = ImageManager.builderFor(CollectionUtil.toFileProvider(photo)).apply {
                        options.source = filter
                        options.memoryPolicy = ThumbnailKey.screenailThumbnail
                    }
                    // Images are loaded synchronously, so this must run off the main thread.
                    if (Utilities.isMainThread()) {
                        throw IllegalStateException("Method call should not happen from the main thread.")
                    }
                    val manager = request.manager
                    // The hunt blocks until the image is decoded, which is why the main-thread
                    // check above must come first.
                    val data = BitmapHunter.forRequest(manager, manager.dispatcher, EmptyFetchAction(manager, null, request.build())).hunt() ?: return null
                    if (data.isValid().not()) return null
                    val image = data.data as? Bitmap ?: return null
                    // A null frame throws here, and the outer catch turns that into a null result.
                    layoutFrame(frame!!, index, size, size, dp5, dp5, dp5, dp5, dp4, point)
                    val matrixTransform = CollectionUtil.computeMatrix(collage, index, point.width(), point.height(), image.width, image.height)
                    matrixTransform.applyTo(matrix)
                    drawBitmapInViewport(canvas, image, point, matrix, paint)
                }
                bitmap
            } catch (e: Throwable) {
                null
            }
        }

        /**
         * Splits the padded canvas into a grid of frame.width columns by frame.height rows with
         * framePadding gutters. Example: canvas 1000, paddings 5, gutter 4, two columns gives free
         * width 1000-10-4=986 and step 493. A cell at column 1 spanning one column gets left
         * 4+493+5=502 and right 493+502=995.
         */
        fun layoutFrame(frame: ShapeLayout, index: Int, canvasWidth: Int, canvasHeight: Int, canvasPaddingStart: Int, canvasPaddingTop: Int, canvasPaddingEnd: Int, canvasPaddingBottom: Int, framePadding: Int, out: RectF) {

            val stepHorizontal: Float
            val stepVertical: Float
            val maxRowCount = frame.height
            val maxColumnCount = frame.width

            // A grid with zero or negative size gives zero steps, so every cell collapses to its
            // padding offset.
            if (maxRowCount > 0 && maxColumnCount > 0) {
                val freeSpaceWidth = (canvasWidth - canvasPaddingStart - canvasPaddingEnd) - (maxColumnCount - 1) * framePadding
                stepHorizontal = freeSpaceWidth.toFloat() / maxColumnCount.toFloat()

                val freeSpaceHeight = (canvasHeight - canvasPaddingTop - canvasPaddingBottom) - (maxRowCount - 1) * framePadding
                stepVertical = freeSpaceHeight.toFloat() / maxRowCount.toFloat()
            } else {
                stepHorizontal = 0f
                stepVertical = 0f
            }

            // The frame fills in cell coordinates, which are then turned into pixel bounds.
            frame.fillRect(index, out)
            val offsetLeft = out.left * framePadding
            val left = offsetLeft + out.left * stepHorizontal + canvasPaddingStart
            val offsetTop = out.top * framePadding
            val top = offsetTop + out.top * stepVertical + canvasPaddingTop
            out.set(
                    left,
                    top,
                    out.width() * stepHorizontal + (if (out.width() > 1) (out.width() - 1) * framePadding else 0f) + left,
                    out.height() * stepVertical + (if (out.height() > 1) (out.height() - 1) * framePadding else 0f) + top)
        }

        fun drawBitmapInViewport(dest: Canvas, src: Bitmap, viewportBounds: RectF, srcMatrix: Matrix, paint: Paint) {
            dest.save()
            dest.clipRect(viewportBounds)
            // Translating makes srcMatrix act relative to the cell's top-left, and save/restore
            // undo the clip and the shift before the next photo.
            dest.translate(viewportBounds.left, viewportBounds.top)
            dest.drawBitmap(src, srcMatrix, paint)
            dest.restore()
        }

        fun drawTextLayout(dest: Canvas, staticLayout: StaticLayout, viewportBounds: RectF, contentWidth: Float, contentHeight: Float, backgroundColor: Int) {
            // Example: bounds 300 wide with content 200 gives 50 on each side. Content larger than
            // the bounds clamps to 0 and is clipped at the right and bottom. The background fills
            // only the clipped bounds.
            val paddingHorizontal = max(0f, (viewportBounds.width() - contentWidth) / 2)
            val paddingVertical = max(0f, (viewportBounds.height() - contentHeight) / 2)

            dest.save()
            dest.clipRect(viewportBounds)
            dest.drawColor(backgroundColor)
            dest.translate(viewportBounds.left + paddingHorizontal, viewportBounds.top + paddingVertical)
            staticLayout.draw(dest)
            dest.restore()
        }
    }
}
