/*
 * Marker with no members; GifEncoder casts it to NativeLzwEncoder before compressing.
 */
package app.gif

interface LzwCompressor {

}
