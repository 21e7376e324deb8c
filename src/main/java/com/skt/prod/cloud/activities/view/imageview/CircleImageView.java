package com.skt.prod.cloud.activities.view.imageview;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.circle.CircleMaskImageView;

/**
 * Image view that shows its bitmap cropped to a circle; the crop can be switched off.
 */
public class CircleImageView extends CircleMaskImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** true shows the image as it is, false crops it to a circle again. */
    public void setDisableCircularTransformation(boolean disable) {
        setRequiredCrop(!disable);
    }
}
