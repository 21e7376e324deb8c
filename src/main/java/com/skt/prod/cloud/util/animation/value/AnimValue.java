package com.skt.prod.cloud.util.animation.value;

/**
 * A number an animation moves from one end to the other.
 */
public class AnimValue {
    public float value;

    public AnimValue(float value) {
        this.value = value;
    }

    public AnimValue(AnimValue other) {
        this.value = other.value;
    }
}
