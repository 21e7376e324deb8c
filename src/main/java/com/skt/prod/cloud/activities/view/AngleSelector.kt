/*
 * A horizontally scrolling control that turns an angle from -45 to 45 degrees into a scroll offset
 * of an inflated container, with a middle bar over it. The constructors inflate the layout, and
 * onFinishInflate finds the scroll view, container and bar, hooks up AngleSelectorScrollListener
 * and asks for angle 0. The scroll offset depends on both widths, so setAngle keeps the angle in
 * pendingAngle until both are known, and onLayout applies it again after each layout. onMeasure
 * pads the container so the scrollable range matches the angle range.
 */
package com.skt.prod.cloud.activities.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.skt.prod.cloud.R

class AngleSelector : FrameLayout {
    internal lateinit var container: View
    private lateinit var scrollView: CloudHorizontalScrollView
    internal lateinit var middleBar: ImageView
    var angleChangeListener: AngleChangeListener? = null
    /**
     * Updated only when setAngle actually scrolls, so a deferred angle is not reported until it
     * has been applied.
     */
    internal var angle: Float = 0f
    private val horizontalMargin: Float = this.getResources().getDimension(R.dimen.angle_selector_image_horizontal_margin)
    // Angle to apply once the views have a width; Float.MIN_VALUE marks that none is pending
    private var pendingAngle: Float = Float.MIN_VALUE
    private var scrollingEnabled = true

    protected override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // If the widths are still zero here, setAngle simply keeps the angle pending for the next
        // layout.
        if (pendingAngle != Float.MIN_VALUE) {
            setAngle(pendingAngle)
        }
    }

    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width: Int = View.MeasureSpec.getSize(widthMeasureSpec)
        // Half the width minus the image margin on each side lets either end of the container
        // scroll to the centre. For example, a width of 400 and a margin of 20 give 180 on both
        // sides.
        val margin: Int = (((width.toFloat() / 2.0f) - horizontalMargin)).toInt()
        container.setPadding(margin, 0, margin, 0)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    constructor(context: Context): super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_angle_selector, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_angle_selector, this, true)
    }

    protected override fun onFinishInflate() {
        super.onFinishInflate()
        scrollView = findViewById(R.id.angle_controller_view)
        scrollView.setHorizontalScrollBarEnabled(false)
        scrollView.setHorizontalFadingEdgeEnabled(false)
        scrollView.scrollChangeListener = AngleSelectorScrollListener(this)

        container = findViewById(R.id.angle_selector_angle_view_container)
        middleBar = findViewById(R.id.angle_controller_middle_bar)
        // Widths are still zero at this point, so this only records 0 as the pending angle for the
        // first layout.
        setAngle(0.0f)
    }

    /**
     * When scrolling is disabled, every touch is intercepted here, so the scroll view never
     * receives the gesture.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = if (scrollingEnabled) {
        super.onInterceptTouchEvent(ev)
    } else {
        true
    }

    fun setAngle(angle: Float) {
        // Before the first layout, either width can be zero, which would make the scroll range
        // meaningless.
        if(container.getWidth() == 0 || getWidth() == 0) {
            pendingAngle = angle
            return
        }
        // Maps -45..45 degrees onto the scrollable range of the container
        val scrollX: Float = ((angle - -45.0f)*(container.getWidth().toFloat() - getWidth().toFloat()))/90.0f
        scrollView.scrollTo(scrollX.toInt(), 0)
        this.angle = angle
        // Clearing the pending value stops onLayout from reapplying an angle that is already
        // shown.
        this.pendingAngle = Float.MIN_VALUE
    }

    fun setEnableScrolling(enabled: Boolean) {
        scrollingEnabled = enabled
    }

    /**
     * Truncates toward zero, so 12.7 reads as 12 and -12.7 as -12.
     */
    fun getAngle(): Int = angle.toInt()

    /** Hands the scroll view's position changes to this selector. */
    class AngleSelectorScrollListener(val selector: AngleSelector) : CloudHorizontalScrollView.ScrollChangeListener

    interface AngleChangeListener {
        fun onStartTracking()
        fun onTracking(angle: Int)
        fun onStopTracking(angle: Int)
    }
}
