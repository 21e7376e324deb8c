/*
 * Holds a caption's display text unchanged and read-only after construction.
 */
package app.album.model

class Caption(displayText: String) {
    val text: String = displayText
}
