package app.gif.edit

/**
 * Told once for each frame the GIF encoder has finished, on the encoder's worker thread.
 */
fun interface FrameProgressCallback {
    fun onProgress()
}
