package com.skt.prod.cloud.activities.view.imageview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import app.image.rotate.RotateAnimatorListener;
import app.image.rotate.RotateAnimatorUpdateListener;

/**
 * An image that spins around its centre, one turn per CYCLE_MS, while started: the app's loading
 * spinner. Each completed turn is counted in repeatCount and reported to the repeat listener.
 */
public class ImageRotateView extends AppCompatImageView {

    /** Length of one turn in milliseconds. */
    public static final long CYCLE_MS = 1000L;

    /** Told after each completed turn. */
    public interface OnAnimationRepeatListener {
        void onAnimationRepeat(int repeatCount);
    }

    /** Runs the turning animation of one view. */
    public static class RotationController {
        public final ImageRotateView outer;
        public ValueAnimator animator;

        public RotationController(ImageRotateView outer) {
            this.outer = outer;
        }

        public void start() {
            if (animator != null && animator.isStarted()) {
                return;
            }
            animator = ValueAnimator.ofFloat(0f, 360f);
            animator.setDuration(CYCLE_MS);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.addUpdateListener(new RotateAnimatorUpdateListener(this, outer));
            animator.addListener(new RotateAnimatorListener(this, outer));
            animator.start();
        }

        public void stop() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        public boolean isRunning() {
            return animator != null && animator.isStarted();
        }
    }

    /** Current angle in degrees. */
    public float angle;
    /** Turns completed since the view was made. */
    public int repeatCount;
    public OnAnimationRepeatListener repeatListener;
    public final RotationController controller = new RotationController(this);

    public ImageRotateView(Context context) {
        super(context);
    }

    public ImageRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnAnimationRepeatListener(OnAnimationRepeatListener listener) {
        this.repeatListener = listener;
    }

    public void startRotation() {
        controller.start();
    }

    public void stopRotation() {
        controller.stop();
        angle = 0f;
        invalidate();
    }

    /** Same as startRotation. */
    public void startAnimation() {
        startRotation();
    }

    /** Same as stopRotation. */
    public void stopAnimation() {
        stopRotation();
    }

    public boolean isRotating() {
        return controller.isRunning();
    }

    /** How long the given number of turns takes, in milliseconds. */
    public long getDurationFor(int cycles) {
        return cycles * CYCLE_MS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onDetachedFromWindow() {
        controller.stop();
        super.onDetachedFromWindow();
    }
}
