/*
 * Splits a size string on "x" and parses both parts, so "320x50" gives width 320 and height 50.
 */
package app.talnotro.request

internal class AdSize {
    companion object AdSizeParser {
        fun parseWidth(sizeInfo: String): Int {
            return sizeInfo.split("x")[0].toInt()
        }

        fun parseHeight(sizeInfo: String): Int {
            return sizeInfo.split("x")[1].toInt()
        }
    }

}
