/*
 * Adds nothing to FrameProgressCallback; GifEncoder calls onProgress once for each frame task.
 */
package app.gif

import app.gif.edit.FrameProgressCallback

fun interface EncoderListener : FrameProgressCallback {
}
