package com.skt.prod.cloud.activities.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image of the floating banner (floating_banner_view): shows the banner's thumbnail bitmap.
 */
public class FloatingImageView extends ImageView {

    public FloatingImageView(Context context) {
        super(context);
    }

    public FloatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The device orientation last given to setOrientation, in degrees. */
    public int orientation;

    /**
     * Turns the thumbnail against the device's snapped orientation (0, 90, 180 or 270 degrees) so
     * that it stays upright.
     */
    public void setOrientation(int degrees) {
        this.orientation = degrees;
        setRotation(-degrees);
    }
}
