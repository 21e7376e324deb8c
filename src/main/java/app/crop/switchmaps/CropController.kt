/*
 * Couples the crop overlay with the photo view. The init block wires the overlay's drag, bounds
 * and scale callbacks to the photo view. After a handle drag, adjustCropRect grows the box to fill
 * the free screen area while zooming and shifting the photo beneath it. Changes are animated in
 * three steps: prepareAnimation snapshots the crop rect and image matrix, the caller mutates both,
 * and runCropAnimation snapshots the result and starts a CropAnimation between the two states.
 */
package app.crop.switchmaps

import android.graphics.Rect
import android.graphics.RectF
import android.view.animation.Animation
import e.a.a.a.c.j0.geometry.Point2
import app.crop.switchmaps.CropView.CropHandle as PressHandle
import com.skt.prod.cloud.R

class CropController(val cropOverlayView: CropView, val photoView: CropPhotoImageView) {
    var currentAnimation: CropAnimation? = null
    var pendingCrop:Boolean = false


    /**
     * Lateinit, so it must be set before the first drag, because the overlay callback calls it
     * unconditionally.
     */
    lateinit var onChangeCropRectListener : (RectF) -> Unit

    var onDrawableChanged: (() -> Unit)? = null
    var onAnimationFinished : (() -> Unit)? = null

    /**
     * Pixel sizes read once; the free crop area is the view less the header, the footer and the
     * padding.
     */
    val cropPadding = cropOverlayView.resources.getDimension(R.dimen.edit_photo_crop_padding).toInt()
    val headerHeight = cropOverlayView.resources.getDimension(R.dimen.edit_photo_header_height).toInt()
    val footerHeight = cropOverlayView.resources.getDimension(R.dimen.edit_photo_footer_height).toInt()


    init {
        // The box is refit before the outside listener hears about the drag.
        cropOverlayView.mChangedCropRectListener = { press, cur, prev ->
            adjustCropRect(press,cur,prev)
            onChangeCropRectListener(cur)
        }

        cropOverlayView.mCheckOverImageDrawableRectFCallback = {cur,back->
            photoView.isCropInsideImage(cur)
        }

        cropOverlayView.mCheckMaxScaleCallback =  {prevRect,curRect->
            photoView.scaleToCrop(prevRect,curRect)
        }

        cropOverlayView.mGetCurrentScaleCallback = {
            photoView.getScale()
        }


        photoView.onChangedDrawableCallback = {
            cropOverlayView.mDrawableRectF = it
            onDrawableChanged?.invoke()
        }

        photoView.onGetCropRectCallback = {
            cropOverlayView.mCropRectF
        }
    }

    fun rotatePhoto(degree:Int){
        photoView.setRotation(degree)
    }

    /**
     * A 4:3 box spanning the padded width and centred vertically between header and footer; for
     * example, width 1080 with padding 40 gives 1000x750.
     */
    fun defaultCropRect(): RectF{
        val x = cropPadding
        val w = photoView.width-cropPadding*2
        val h = (w*(3/4f)).toInt()
        val y = cropPadding + headerHeight + ((photoView.height-(headerHeight+footerHeight+cropPadding*2)-h)/2f)
        return RectF(x.toFloat(),y,(x+w).toFloat(),y+h)
    }

    /**
     * Free area inset by padding on every side plus the header and footer; the right edge works
     * out to width minus padding.
     */
    fun getImageBounds(): Rect {
        val left = cropPadding
        val top = cropPadding + headerHeight
        val bottom = photoView.measuredHeight-footerHeight-cropPadding
        return Rect(left,top,photoView.measuredWidth - cropPadding*2 + cropPadding,bottom)
    }

    fun getCropHeight() = photoView.height - (cropPadding*2+(headerHeight+footerHeight))
    fun getCropWidth() = photoView.width - cropPadding*2

    /**
     * True when fitting rect to the area's width needs the smaller factor; for example, area
     * 1000x1500 with rect 500x500 gives 2 < 3.
     */
    fun isWidthLimited(rect: RectF):Boolean = getCropWidth() / rect.width() <
     getCropHeight() / rect.height()

    fun applyCropRect(cropRect:RectF){
        cropOverlayView.mCropRectF.set(cropRect)
        cropOverlayView.mCropRatio = cropRect.width()/cropRect.height()
        cropOverlayView.invalidate()
    }

    // / cur crop rect 에 맞추도록 이미지 크롭
    fun adjustCropRect(handle: PressHandle, cur: RectF, previous: RectF) {
        if(cur == previous){
            return
        }

        // Snapshot the start state now, because runCropAnimation at the end reads the finished
        // state.
        prepareAnimation(false)

        val imageBounds = getImageBounds()
        // 이미지를 기준으로 같은 비율로 크롭하는 크롭 박스
        val scaledCropRect = RectF(imageBounds)

        // 먼저 width,height 한개에 맞춰서 크롭 이미지 비율을 정한다.
        val widthRatio = imageBounds.width() / cur.width()
        val heightRatio = imageBounds.height() / cur.height()
        // / 이제 비율을 기준으로 가로 높이를 정할떄
        // 가로가 제한될 경우
        if(isWidthLimited(cur)){
            // Width-limited case: the box keeps the full free width, and cur's top and bottom are
            // scaled by the same factor, then recentred below.
            scaledCropRect.top = cur.top * widthRatio
            scaledCropRect.bottom = cur.bottom * widthRatio
        }
        // 세로가 제한될 경우
        else {
            scaledCropRect.left = cur.left * heightRatio
            scaledCropRect.right = cur.right * heightRatio
        }

        // 이미지crop 보다 작으면 중간위치로 바꾸기
        if(scaledCropRect.width() < imageBounds.width()){
            // A box smaller than the area is centred on that axis; for example, area left 40 and
            // width 1000 with box width 600 gives left 240.
            val newLeft = imageBounds.left + (imageBounds.width() - scaledCropRect.width()) /2f
            scaledCropRect.right = newLeft + scaledCropRect.width()
            scaledCropRect.left = newLeft
        }

        if(scaledCropRect.height() < imageBounds.height()){
            val newTop = imageBounds.top + (imageBounds.height() - scaledCropRect.height()) /2f
            scaledCropRect.bottom = newTop + scaledCropRect.height()
            scaledCropRect.top = newTop
        }


        // 먼저 이전 이미지에어 커지는 비율
        val zoomRatio = if(isWidthLimited(cur)) {
            // Zoom that enlarges the content under cur to the new box size, measured on the
            // limiting axis.
            scaledCropRect.width() / cur.width()
        }
        else{
            scaledCropRect.height() / cur.height()
        }

        val cCropRect = Point2(cur.centerX(),cur.centerY())


        // The photo zooms about cur's centre, and the ratio this call returns, not zoomRatio,
        // drives the shift below.
        val maxRatio = photoView.zoomAt(cCropRect,zoomRatio)


        // Minus half of any growth past the previous size, or 0 if the box did not grow.
        val widthDiff = if(previous.width() < scaledCropRect.width()) (previous.width()-scaledCropRect.width())/2f else 0f
        val heightDiff = if(previous.height() < scaledCropRect.height()) (previous.height()-scaledCropRect.height())/2f else 0f


        // Right-side handles measure from the previous left edge, left-side handles from the
        // previous right edge, and top or bottom handles give 0; for example, ratio 1.5, centre x
        // 500 and previous left 200 give 150 before widthDiff.
        val dX = when (handle) {
            PressHandle.RIGHT, PressHandle.TOP_RIGHT
                , PressHandle.BOTTOM_RIGHT ->  (maxRatio -1f ) * (cCropRect.x - previous.left) + widthDiff
            PressHandle.LEFT, PressHandle.TOP_LEFT
                    ,PressHandle.BOTTOM_LEFT ->  (maxRatio -1f ) * (cCropRect.x - previous.right) - widthDiff
            else -> 0f
        }


        // Same rule vertically: bottom handles measure from the previous top, and top handles from
        // the previous bottom.
        val dY = when (handle) {
            PressHandle.BOTTOM, PressHandle.BOTTOM_LEFT
            ,PressHandle.BOTTOM_RIGHT -> (maxRatio -1f ) * (cCropRect.y - previous.top) + heightDiff
            PressHandle.TOP, PressHandle.TOP_LEFT, PressHandle.TOP_RIGHT ->
               (maxRatio -1f ) * (cCropRect.y - previous.bottom) - heightDiff
            else -> 0f
        }




        var finalDx = dX
        var finalDy = dY





        // If the box shrank, half the shrinkage is added toward the dragged side; vertically,
        // every handle not on the bottom, left and right included, has it subtracted.
        if(scaledCropRect.width() < previous.width()){
            when(handle) {
                PressHandle.RIGHT,PressHandle.TOP_RIGHT,PressHandle.BOTTOM_RIGHT ->
                    finalDx += (previous.width() - scaledCropRect.width())/2f
                PressHandle.LEFT,PressHandle.TOP_LEFT, PressHandle.BOTTOM_LEFT ->
                   finalDx -= (previous.width() - scaledCropRect.width())/2f
                else -> {}
            }
        }

        if(scaledCropRect.height() < previous.height()){
            when(handle){
                PressHandle.BOTTOM, PressHandle.BOTTOM_LEFT, PressHandle.BOTTOM_RIGHT ->
                    finalDy += (previous.height() - scaledCropRect.height())/2f

                else -> finalDy -= (previous.height() - scaledCropRect.height())/2f
            }
        }



        // At most one horizontal and one vertical gap is corrected, with right and bottom checked
        // first.
        val rect = photoView.getImageDrawableRect()
        // 멀리 떨어져 있을경우
        // right
        if(rect.right+finalDx < scaledCropRect.right){
            finalDx -= scaledCropRect.right - (rect.right+finalDx)
        }
        // left
        else if(rect.left + finalDx > scaledCropRect.left){
            finalDx -= (rect.left + finalDx - scaledCropRect.left)
        }


        // bottom
        if(rect.bottom + finalDy < scaledCropRect.bottom){
            finalDy -= scaledCropRect.bottom - (rect.bottom + finalDy)
        }
        // top
        else if(rect.top+ finalDy > scaledCropRect.top){
            finalDy -= rect.top+ finalDy - scaledCropRect.top
        }




        photoView.translateBy(Point2(finalDx,finalDy))
        // /  / 변화된 imagebounds 에 맞춰서 crop rect
        applyCropRect(scaledCropRect)
        runCropAnimation()
    }






    private val animationListener = object: Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) = Unit

        // State is cleared before onAnimationFinished runs, so the callback finds no current
        // animation.
        override fun onAnimationEnd(animation: Animation?) {
            photoView.clearAnimation()
            currentAnimation?.setAnimationListener(null)
            currentAnimation = null

            onAnimationFinished?.invoke()
        }

        override fun onAnimationRepeat(animation: Animation?) = Unit
    }



    /**
     * 4:3 비율을 이미지와 같은 비율로 맞출 경우
     * 기본크롭 rect
     */
    fun computeFullCropRect():RectF{
        // Largest 3:4 box that fits the free area: start at full height, fall back to full width
        // if that is too wide, then centre horizontally; for example, a free area of 1000x1200
        // gives 900x1200 at left padding+50.
        val top = headerHeight + cropPadding
        var h = photoView.height - (headerHeight+footerHeight) - cropPadding*2
        var w = ((h * 3)/4f).toInt()
        if(w >= photoView.width - cropPadding*2){
            w = photoView.width - cropPadding*2
            h = ((w*4)/3f).toInt()
        }

         val left = cropPadding + (photoView.width-cropPadding*2-w)/2f
        return RectF(left,top.toFloat(),left+w,(top+h).toFloat())
    }



    fun prepareAnimation(checkRotation:Boolean) {
        // With checkRotation true and the photo not rotated, currentAnimation is left unchanged.
        if (!checkRotation || photoView.isRotated()) {
            val doAnimation = CropAnimation(photoView, cropOverlayView)
            val imageMatrix = photoView.imageMatrix
            doAnimation.reset()
            doAnimation.startCropRect.set(doAnimation.mCropOverlayView.mCropRectF)
            imageMatrix.getValues(doAnimation.startValues)
            currentAnimation = doAnimation

        }
    }
    fun runCropAnimation() {
        val doAnimation = currentAnimation
        if (doAnimation != null) {
            val imageMatrix = photoView.imageMatrix
            doAnimation.endCropRect.set(doAnimation.mCropOverlayView.mCropRectF)
            imageMatrix.getValues(doAnimation.endValues)

            photoView.startAnimation(doAnimation)
            doAnimation.setAnimationListener(animationListener)
        }
    }


}
