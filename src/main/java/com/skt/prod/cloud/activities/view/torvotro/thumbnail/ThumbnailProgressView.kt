/*
 * Draws an upload status overlay on a thumbnail as a small time-driven state machine. NONE draws
 * nothing and MOBILE draws a mobile icon. PROGRESS fades that icon out and then spins an upload
 * frame. FINISH shows two end frames and fades the second out, or falls back to MOBILE if the
 * upload failed. Timing comes from SystemClock.elapsedRealtime compared with the status's start
 * and completion times. onDraw both advances the state and requests the next frame with
 * postInvalidateOnAnimation, so the animation runs only while frames keep being drawn.
 */
package com.skt.prod.cloud.activities.view.torvotro.thumbnail

import android.content.Context
import android.graphics.Canvas
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.upload.progress.UploadProgressAnimationStatus
import com.skt.prod.cloud.R

class ThumbnailProgressView : View {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(
        context: Context?,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr)

    enum class State {
        NONE,
        MOBILE,
        PROGRESS,
        FINISH
    }

    var progress = UploadProgressAnimationStatus()
    /**
     * Changed by updateProgress, showMobile and clearState, and also by onDraw as time passes.
     */
    var state = State.NONE
        private set

    private val mobileIcon =
        ResourcesCompat.getDrawable(
            resources,
            R.drawable.thumbnail_icon_mobile,
            null
        )!!

    private val uploadingFrame =
        ResourcesCompat.getDrawable(
            resources,
            R.drawable.upload_icon_ing_frame_1,
            null
        )!!

    private val endFrame1 =
        ResourcesCompat.getDrawable(
            resources,
            R.drawable.upload_icon_end_frame_1,
            null
        )!!

    private val endFrame2 =
        ResourcesCompat.getDrawable(
            resources,
            R.drawable.upload_icon_end_frame_2,
            null
        )!!

    fun updateProgress(status: UploadProgressAnimationStatus) {
        // A status without a positive start time is ignored, and both the state and the stored
        // progress stay as they were.
        if (status.startedRealTime > 0) {
            this.progress = status

            // FINISH is chosen only once the upload has completed and more than 1200 ms have
            // passed since it started; that is a 200 ms fade plus 1000 ms of spin, or 1.25 turns.
            // Example: started at 10000 and completed, with now 10500, gives PROGRESS.
            state = if (status.completedRealTime > 0 && SystemClock.elapsedRealtime() > (status.startedRealTime + 1200)) {
                State.FINISH
            } else {
                State.PROGRESS
            }

            invalidate()
        }
    }

    fun showMobile() {
        state = State.MOBILE
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        when (state) {
            State.NONE -> {}
            State.MOBILE -> {
                // Full alpha is restored because the PROGRESS fade may have left the icon dimmed.
                mobileIcon.alpha = 255
                mobileIcon.draw(canvas)
            }
            State.PROGRESS -> {
                if (progress.startedRealTime > 0) {
                    val elapsedTime = SystemClock.elapsedRealtime() - progress.startedRealTime
                    // If the start time is still ahead, nothing is drawn and no further frame is requested.
                    if (elapsedTime >= 0) {
                        // Fade out the mobile icon for 200 ms, then spin the upload frame
                        if (0 <= elapsedTime && 200 >= elapsedTime) {
                            // Example: 100 ms in gives alpha 127, so the icon is drawn at 128.
                            val alpha = (elapsedTime.toFloat() / 200 * 255).toInt()
                            mobileIcon.alpha = 255 - alpha
                            mobileIcon.draw(canvas)
                        } else {
                            canvas.save()
                            canvas.rotate(
                                ((elapsedTime - 200) % 800).toFloat() / 800 * 360,
                                measuredWidth * 0.5f,
                                measuredHeight * 0.5f)
                            uploadingFrame.draw(canvas)
                            canvas.restore()
                            // The switch takes effect on the next frame, which this pass still
                            // requests below.
                            if (progress.completedRealTime > 0 && elapsedTime > 1200) {
                                state = State.FINISH
                            }
                        }

                        // Requested on every pass with non-negative elapsed time, so the spinner
                        // keeps animating until the state changes.
                        postInvalidateOnAnimation()
                    }
                }
            }
            State.FINISH -> {
                if (progress.startedRealTime > 0 && progress.completedRealTime > 0) {
                    if (progress.success) {
                        // End-frame timing counts from completion, not from the start.
                        val elapsedTime = SystemClock.elapsedRealtime() - progress.completedRealTime

                        // At zero or negative elapsed time nothing is drawn, but the next frame is
                        // still requested.
                        if (elapsedTime > 0) {
                            // Both ranges include 300 ms, and the first branch wins there.
                            if (0 <= elapsedTime && 300 >= elapsedTime) {
                                endFrame1.draw(canvas)
                            } else if (300 <= elapsedTime && 1300 >= elapsedTime) {
                                endFrame2.alpha = 255
                                endFrame2.draw(canvas)
                            } else if (1300 <= elapsedTime && 1550 >= elapsedTime) {
                                // Example: 1425 ms gives alpha 127, so the frame is drawn at 128.
                                val alpha = ((elapsedTime - 1300).toFloat() / 250 * 255).toInt()
                                endFrame2.alpha = 255 - alpha
                                endFrame2.draw(canvas)
                            } else {
                                // Returning skips the frame request, so the animation stops and
                                // this pass draws nothing.
                                state = State.NONE
                                return
                            }
                        }
                    } else {
                        // The next onDraw draws the mobile icon, and MOBILE requests no further
                        // frames.
                        state = State.MOBILE
                    }

                    postInvalidateOnAnimation()
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Drawables keep empty bounds until the first size change, so nothing is visible before
        // layout.
        mobileIcon.setBounds(0, 0, w, h)
        uploadingFrame.setBounds(0, 0, w, h)
        endFrame1.setBounds(0, 0, w, h)
        endFrame2.setBounds(0, 0, w, h)
    }

    /**
     * Draws nothing from the next frame on, but the stored progress is kept.
     */
    fun clearState() {
        state = State.NONE
        invalidate()
    }
}
