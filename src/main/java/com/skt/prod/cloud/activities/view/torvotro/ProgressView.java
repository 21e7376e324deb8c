/*
 * A full-area loading overlay with a centered rotating spinner. Both constructors call
 * setupSpinner, which adds the spinner, consumes every touch and starts the overlay hidden. show
 * makes it visible, resets the spinner's scale and alpha and starts the rotation. hide and
 * hideOrRemove stop the rotation, then either hide the overlay or detach it from its parent.
 */
package com.skt.prod.cloud.activities.view.torvotro;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.imageview.ImageRotateView;
import com.skt.prod.cloud.application.CloudApplication;

import app.util.Utilities;
import app.anim.AnimManager;

/**
 * 로딩 View
 */
public class ProgressView extends FrameLayout {
    /**
     * Created in setupSpinner, so it is non-null once either constructor has run.
     */
    public ImageRotateView spinner;

    public ProgressView(Context context) {
        super(context);
        setupSpinner();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupSpinner();
    }

    /**
     * Each constructor calls this once, which adds exactly one spinner child.
     */
    public final void setupSpinner() {
        spinner = new ImageRotateView(getContext());
        spinner.setImageResource(R.drawable.loading_1);

        // The same pixel size is used for width and height, so the oval outline is a circle with a
        // shadow of the elevation dimension.
        int size = CloudApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.progress_circle_size);
        int shadowWidth = CloudApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.shadow_elevation);
        Utilities.setOvalOutline(spinner, size, size, shadowWidth);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(spinner, params);

        // Consume all touches so the views underneath don't receive them
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The overlay stays hidden until show is called.
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        AnimManager.finishView(spinner, false);
        // Scale and alpha are forced back to 1 so the spinner appears at full size and opacity
        // whatever state an earlier animation left.
        spinner.setScaleX(1);
        spinner.setScaleY(1);
        spinner.setAlpha(1);
        spinner.startRotation();
        SystemClock.elapsedRealtime();
    }

    public void hide() {
        hideOrRemove(false);
    }

    /**
     * Rotation stops in both cases. With true, the view is removed from its parent if it has one;
     * with false it is only hidden and can be shown again.
     */
    public void hideOrRemove(boolean isRemove) {
        spinner.stopRotation();
        if (isRemove) {
            if (getParent() != null) {
                ((ViewGroup)getParent()).removeView(this);
            }
        } else {
            setVisibility(View.GONE);
        }
    }
}
