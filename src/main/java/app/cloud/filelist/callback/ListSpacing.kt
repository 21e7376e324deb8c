/*
 * Computes offsets and divider sizes for list positions from fixed header, footer, item and
 * divider sizes. Position 0 gets the header size when hasHeader is set, the last position (count -
 * 1) gets the footer size, and every other position uses the item size.
 */
package app.cloud.filelist.callback

class ListSpacing(val headerSize: Int, val footerSize: Int, val itemSize: Int, val dividerSize: Int, val padding: Int) {

    /**
     * The header check comes before the last-position check, so with count 1 and hasHeader,
     * position 0 returns headerSize + offset. The footer case never adds offset.
     */
    fun getItemOffset(count: Int, position: Int, offset: Int, hasHeader: Boolean): Int {
        if (position < 0) {
            return 0
        } else if (position < 1 && hasHeader) {
            return headerSize + offset
        } else if (position == count - 1) {
            return footerSize
        }

        return itemSize + offset
    }

    /**
     * Sums every slot size and then adds position. For example, headerSize 10, itemSize 20,
     * footerSize 5, count 4 and hasHeader give 10 + 20*2 + 5 + position. An empty list returns 0.
     */
    fun getPositionOffset(count: Int, position: Int, hasHeader: Boolean): Int {
        var length = 0
        if (count > 0) {
            length = if (hasHeader) {
                headerSize + itemSize * (count - 2) + footerSize + position
            } else {
                itemSize * (count - 1) + footerSize + position
            }
        }

        return length
    }

    fun getDividerSize(count: Int, position: Int, hasHeader: Boolean): Int {
        if (position < 0) {
            return 0
        } else if (position < 1 && hasHeader) {
            return headerSize
        } else if (position == count - 1) {
            return footerSize
        } else if (position < (if (hasHeader) 1 else 0) || position == (count - 1)) {
            return dividerSize
        }

        // Every third item after the header gets a divider. With hasHeader, positions 1, 4 and 7
        // give dividerSize, while positions 2 and 3 give 0.
        return if ((position - if (hasHeader) 1 else 0) % 3 == 0) dividerSize else 0
    }
}
