/*
 * Contract for a clip editor view. It covers visibility, enabled state and alpha, the title and
 * time range, play and mute state, size and offset, and a list of frame bitmaps that can be set,
 * replaced one by one or cleared.
 */
package app.story.editor

import android.graphics.Bitmap

interface ClipEditorView {
    fun reset()
    fun show()
    fun hide()
    fun setLeftForwardEnabled(enabled: Boolean)
    fun setEnabled(enabled: Boolean)
    fun setAlpha(alpha: Float)
    fun setTitle(title: String)
    fun setTimeRange(start: Long, end: Long)
    fun setPlaying(isPlaying: Boolean)
    fun setMuted(isMuted: Boolean)
    fun setSize(layoutWidth: Int, layoutHeight: Int, animate: Boolean)
    fun setOffset(x: Float, y: Float)
    /**
     * The frame list may be null.
     */
    fun setFrames(frames: java.util.ArrayList<Bitmap>?)
    fun setFrameBitmap(index: Int, bitmap: Bitmap?)
    fun clearFrames()
    fun pause()
    fun release()
    fun play()
    fun isPlaying(): Boolean
    fun isReady(): Boolean
    fun measure(parentSize: Int, totalDuration: Boolean): Pair<Int, Int>
    fun toPixels(fps: Float): Int
    fun scaleValue(fps: Float): Float
    fun finish()
}
