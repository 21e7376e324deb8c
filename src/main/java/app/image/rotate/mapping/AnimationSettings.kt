package app.image.rotate.mapping

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator

/**
 * 动画属性
 */
internal class AnimationSettings {
    /**
     * 持续时间
     */
    var durationMs = 250L

    /**
     * 开始值
     */
    var startValue = 0f

    /**
     * 结束值
     */
    var endValue = 0f

    /**
     * 当前值
     */
    var currentValue = 0f

    /**
     * 开始时间
     */
    var startTime = 0L

    /**
     * 是否进行中
     */
    var active = true

    /**
     * 插值器
     */
    val interpolator: Interpolator = AccelerateDecelerateInterpolator()
}
