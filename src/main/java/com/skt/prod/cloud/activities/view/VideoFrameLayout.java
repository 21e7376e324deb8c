/*
 * Resizes the video player to match this frame after any layout pass that changed the frame's
 * bounds. The registered LayoutSizeListener has no methods, and onLayout casts it to
 * VideoFrameHandler to reach the controller. That controller receives the new width and height
 * through updateViewSize. Resizing is skipped while no listener or controller is set, and while
 * the player is in the IDLE, ERROR or PREPARING state.
 */
package com.skt.prod.cloud.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudMediaPlayer;
import com.skt.prod.cloud.activities.contentsplayer.mediaplayer.CloudVideoViewController;

import app.player.controls.VideoFrameHandler;
import app.util2.Logger;

/**
 * This View will provide frame layout for the cloudPlayer
 * it will also provide interface for the Layout size change
 */
public class VideoFrameLayout extends FrameLayout {

    // layout size change listener
    public interface LayoutSizeListener {

    }

    public LayoutSizeListener layoutSizeListener;

    public VideoFrameLayout(Context context) {
        super(context);
    }

    public VideoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // changed is true only when this view's bounds differ from the previous layout, so an
        // unchanged relayout does not resize the player.
        if (changed && layoutSizeListener != null) {
            int width = this.getWidth();
            int height = this.getHeight();
            // The listener must be a VideoFrameHandler. Any other implementation makes this cast
            // throw a ClassCastException.
            CloudVideoViewController controller = ((VideoFrameHandler) layoutSizeListener).controls.controller;
            if (controller != null) {
                CloudMediaPlayer.State state = controller.mediaPlayer.state;
                switch (state) {
                    case IDLE:
                    case ERROR:
                    case PREPARING:
                        // the player can't be resized until the media is prepared
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.info("CloudVideoViewController", "onViewLayoutChanged(), Media is not ready");
                        }
                        break;
                    // Every state not listed above counts as prepared, so the controller is
                    // resized to the frame's current width and height.
                    default:
                        controller.updateViewSize(width, height);
                        break;
                }
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adds nothing to the default FrameLayout measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Set the Layout size listener
     */
    public void setLayoutSizeChangeListener(LayoutSizeListener sizeChangeListener)
    {
        // Passing null disables the resize forwarding in onLayout.
        layoutSizeListener = sizeChangeListener;
    }
}
