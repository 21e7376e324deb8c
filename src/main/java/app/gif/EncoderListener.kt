package app.gif

/**
 * Empty type. GifEncoder casts instances to FrameProgressCallback for progress.
 */
interface EncoderListener {
}
