package com.skt.prod.cloud.util.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import e.a.a.a.c.j0.easing.Easing;

/**
 * Animates one view: its alpha and vertical offset between given values, plus any value tracks
 * added, over one duration and easing. Made by Animations.animate, which keeps one per view.
 */
public class ViewAnimator {

    public interface OnEndListener {
        void onEnd();
    }

    public final View view;
    final String group;
    public boolean useHardwareLayer;
    public OnEndListener endListener;
    public Easing easingType = Easing.LINEAR;

    private long durationMs = 300L;
    private boolean hasAlpha;
    private float alphaFrom;
    private float alphaTo;
    private boolean hasTranslationY;
    private float translationYFrom;
    private float translationYTo;
    private final List<ValueAnimation> tracks = new ArrayList<>();
    private ValueAnimator running;
    private int layerTypeBeforeStart;

    ViewAnimator(View view, String group) {
        this.view = view;
        this.group = group;
    }

    public ViewAnimator duration(long durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    public ViewAnimator alpha(float from, float to) {
        hasAlpha = true;
        alphaFrom = from;
        alphaTo = to;
        return this;
    }

    public ViewAnimator translationY(float from, float to) {
        hasTranslationY = true;
        translationYFrom = from;
        translationYTo = to;
        return this;
    }

    public ViewAnimator easing(Easing easing) {
        this.easingType = easing;
        return this;
    }

    public ViewAnimator add(ValueAnimation animation) {
        tracks.add(animation);
        return this;
    }

    public boolean isRunning() {
        return running != null && running.isRunning();
    }

    public void start() {
        final int previousLayerType = view.getLayerType();
        layerTypeBeforeStart = previousLayerType;
        if (useHardwareLayer) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.setInterpolator(interpolator(easingType));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyFraction((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (useHardwareLayer) {
                    view.setLayerType(previousLayerType, null);
                }
                running = null;
                Animations.finished(ViewAnimator.this);
                if (endListener != null) {
                    endListener.onEnd();
                }
            }
        });
        running = animator;
        applyFraction(0f);
        animator.start();
    }

    /** Stops the animation; with jumpToEnd the end values are applied and the end listener runs. */
    public void cancel(boolean jumpToEnd) {
        ValueAnimator animator = running;
        if (animator == null) {
            return;
        }
        if (jumpToEnd) {
            animator.end();
        } else {
            animator.removeAllListeners();
            animator.cancel();
            if (useHardwareLayer) {
                view.setLayerType(layerTypeBeforeStart, null);
            }
            running = null;
            Animations.finished(this);
        }
    }

    private void applyFraction(float fraction) {
        if (hasAlpha) {
            view.setAlpha(alphaFrom + (alphaTo - alphaFrom) * fraction);
        }
        if (hasTranslationY) {
            view.setTranslationY(translationYFrom + (translationYTo - translationYFrom) * fraction);
        }
        for (ValueAnimation track : tracks) {
            track.apply(fraction);
        }
    }

    private static TimeInterpolator interpolator(Easing easing) {
        if (easing == Easing.EASE_OUT) {
            return new DecelerateInterpolator();
        }
        if (easing == Easing.EASE_INOUT) {
            return new AccelerateDecelerateInterpolator();
        }
        return new LinearInterpolator();
    }
}
