package com.skt.prod.cloud.util.animation;

import com.skt.prod.cloud.util.animation.value.AnimValue;

import e.a.a.a.c.j0.easing.Easing;

/**
 * One track of a ViewAnimator: a value moved from start to end, reported to a listener on every
 * frame (the ANIM_TYPE_VALUE kind), for what the view properties do not cover.
 */
public class ValueAnimation {

    public enum Type {
        ANIM_TYPE_VALUE
    }

    public interface OnUpdateListener {
        void onUpdate(AnimValue start, AnimValue current);
    }

    public final Object target;
    public final AnimValue start;
    public final AnimValue end;
    public final Type type;
    public final Easing easing;
    public final OnUpdateListener listener;
    private final AnimValue current;

    public ValueAnimation(Object target, AnimValue start, AnimValue end, Type type, Easing easing,
                          OnUpdateListener listener) {
        this.target = target;
        this.start = start;
        this.end = end;
        this.type = type;
        this.easing = easing;
        this.listener = listener;
        this.current = new AnimValue(start);
    }

    /** Moves the value to the given fraction (0 = start, 1 = end) and reports it. */
    void apply(float fraction) {
        current.value = start.value + (end.value - start.value) * fraction;
        if (listener != null) {
            listener.onUpdate(start, current);
        }
    }
}
