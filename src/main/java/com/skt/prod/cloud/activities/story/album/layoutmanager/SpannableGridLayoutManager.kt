package com.skt.prod.cloud.activities.story.album.layoutmanager

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.skt.prod.cloud.activities.story.album.AlbumActivity.SpanDimensions
import com.skt.prod.cloud.activities.story.album.SpanSizeProvider
import app.story.grid.Cell
import app.story.grid.CellMarker
import app.story.grid.CellPacker
import app.story.grid.CellRow
import app.story.grid.GridMarker
import app.story.grid.LayoutListener
import app.cloud.client.core.ui.story.album.layout.SpanDimensionProvider
import app.util.CloudUtils
import app.util2.Logger
import java.util.ConcurrentModificationException

class SpannableGridLayoutManager(private val spanCount: Int, private val spanLookup: SpanSizeProvider,
                                 private val itemHeightLookup: SpanDimensionProvider) : RecyclerView.LayoutManager() {

    /* Keep mappings between row index and row info, filled in onLayoutChildren. */
    private val rows = SparseArray<CellRow>()
    /* Cache for finding first available cell for new child */
    private val spanCache = CellPacker(spanCount)
    /* A faster way to store column bounds when calculating each child bounds */
    private val columnBounds: IntArray = IntArray(2 * spanCount)
    /* Scroll offset to apply on the next layout pass */
    var pendingScrollOffset: Int = VALUE_UNAVAILABLE

    private var cellSize = 0
    private var configuredCellSize = 0

    /* Width for which the column bounds were calculated */
    var lastLayoutSize: Int = 0

    /* First and last attached rows */
    var firstVisibleRow: Int = UNVISIBLE
    var lastVisibleRow: Int = UNVISIBLE

    /* First and last attached adapter positions */
    var firstVisiblePosition: Int = UNVISIBLE
    var lastVisiblePosition: Int = UNVISIBLE

    private var spanChangedListener: LayoutListener? = null
    private val decorRect: Rect = Rect()
    private val childBounds: Rect = Rect()
    /* Receives the next free cell while packing a row */
    private val spanBuffer = Cell()

    fun getScrollOffsetY(): Int {
        // Without attached children the offset is 0.
        return getScrollOffsetY(if (childCount > 0) firstVisiblePosition else RecyclerView.NO_POSITION)
    }

    private fun getScrollOffsetY(adapterPosition: Int): Int {
        if (adapterPosition < 0) {
            return 0
        }
        var scrollOffset = 0
        val size = rows.size()
        for (i in 0 until size) {
            // Throws if rows changes size while it is being iterated.
            if (size != rows.size()) {
                throw ConcurrentModificationException()
            }
            val info = rows.valueAt(i)
            // Rows are keyed 0..n-1 in adapter order, so this sums the heights of all rows that
            // start before the given position.
            if (info.firstPosition() < adapterPosition) {
                scrollOffset += getRowHeight(info)
            }
        }
        val firstChild = getChildAt(0)
        // The first child's top is 0 or negative when its row is partly scrolled off, which adds
        // that hidden part to the offset.
        return scrollOffset - (firstChild?.top ?: 0)
    }

    fun resolveScrollOffset(): Int {
        return if (pendingScrollOffset != VALUE_UNAVAILABLE) {
            pendingScrollOffset
        } else {
            getScrollOffsetY()
        }
    }

    fun getTotalHeight(): Int {
        return sumRowHeights(0, rows.size() - 1)
    }

    /** Starting gap between cells; onLayoutChildren widens it until the columns divide the width evenly. */
    fun setSpacing(spacing: Int) {
        cellSize = spacing
        configuredCellSize = spacing
    }

    fun setOnSpanChangedListener(listener: LayoutListener) {
        this.spanChangedListener = listener
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(c: Context, attrs: AttributeSet): RecyclerView.LayoutParams {
        return LayoutParams(c, attrs)
    }

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): RecyclerView.LayoutParams {
        return LayoutParams(lp)
    }

    private fun sumRowHeights(startRow: Int, endRow: Int): Int {
        var result = 0

        if (rows.size() <= 0) {
            return result
        }

        // The range is inclusive. An out-of-range bound yields 0 instead of a clamped sum. For an
        // empty list, getTotalHeight passes (0, -1) and gets 0.
        if (startRow < 0 || endRow >= rows.size()) {
            return result
        }

        for (row in startRow..endRow) {
            val rowInfo = rows[row]
            val rowHeight = getRowHeight(rowInfo)
            result += rowHeight
        }
        return result
    }


    /**
     * Returns the height of the rows from startRow onward (or backward) up to and including the
     * first row that makes the total exceed offset. The result can therefore exceed offset, or be
     * the whole remaining height.
     */
    private fun findRowOffset(startRow: Int, offset: Int, towardsEnd: Boolean): Int {
        var result = 0

        if (rows.size() <= 0) {
            return result
        }

        if (startRow < 0) {
            return result
        }

        if (towardsEnd) {
            for (i in startRow until rows.size()) {
                result += getRowHeight(rows[i])
                if (result > offset) {
                    break
                }
            }
        } else {
            for (i in startRow downTo 0) {
                result += getRowHeight(rows[i])
                if (result > offset) {
                    break
                }
            }
        }
        return result
    }

    fun scrollToOffset(offset: Int) {
        pendingScrollOffset = offset
        requestLayout()
    }

    fun setCellSize(size: Int) {
        this.cellSize = size
        this.configuredCellSize = size
    }

    /**
     * Gets the views of the given row, measures and positions them and adds them to the parent.
     * After all measurements, updates the visible rows and positions.
     *
     * @return Total height of the added row.
     */
    private fun fillRow(row: Int, parentTop: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        var rowHeight = 0

        // Row 0 always starts at adapter position 0.
        val position = if (row == 0) {
            0
        } else {
            rows[row].firstPosition()
        }

        // Returns a height of 0 for a row whose first position is outside the current item count.
        if (position < 0 || position >= state.itemCount) {
            return rowHeight
        }

        val rowInfo = rows[row]
        // A row at or after firstVisibleRow is appended after the current children, while a row
        // above is inserted from index 0. Children therefore stay in adapter order, which keeps
        // child index = position - firstVisiblePosition valid in recycleRow and
        // scrollVerticallyBy.
        val rowAttached = row >= firstVisibleRow
        var shift = if (rowAttached) childCount else 0

        var maxBottom = parentTop
        var itemPosition = position
        for (i in CloudUtils.rangeUntil(0, rowInfo.cells.size)) {
            val cell = rowInfo.cells[i]

            val view = recycler.getViewForPosition(itemPosition)
            val params: LayoutParams = view.layoutParams as LayoutParams

            val span = cell.span
            addView(view, shift)

            // Measures from the start of the first column to the end of the last spanned column,
            // so the gaps inside the span are included. For example, column 0 with span 2 uses
            // columnBounds[3] - columnBounds[0].
            val width = columnBounds[span * 2 - 1 + cell.column * 2] - columnBounds[cell.column * 2]

            val widthSpec = RecyclerView.LayoutManager.getChildMeasureSpec(width, View.MeasureSpec.EXACTLY, 0, params.width, false)
            val heightSpec = RecyclerView.LayoutManager.getChildMeasureSpec(width, View.MeasureSpec.AT_MOST, 0, params.height, true)
            val rowSpec = cell.row
            val heightUsed = rowSpec * cellSize

            calculateItemDecorationsForChild(view, decorRect)
            val lp = view.layoutParams as RecyclerView.LayoutParams

            val childWidthSpec = updateSpecWithExtra(widthSpec, lp.leftMargin + decorRect.left, lp.rightMargin + decorRect.right)

            val childHeightSpec = updateSpecWithExtra(heightSpec, lp.topMargin + decorRect.top, lp.bottomMargin + decorRect.bottom)

            view.measure(childWidthSpec, childHeightSpec)

            val left = columnBounds[cell.column * 2] + params.leftMargin
            // A cell on sub-row r sits r item heights plus r gaps below the row top. For example,
            // with r = 1, a measured height of 300 and cellSize 6, top is parentTop + 306 plus the
            // margin.
            val top = heightUsed + parentTop + params.topMargin + cell.row * view.measuredHeight
            val right = left + getDecoratedMeasuredWidth(view)
            val bottom = top + getDecoratedMeasuredHeight(view)

            layoutDecorated(view, left, top, right, bottom)

            childBounds.set(left, top, right, bottom)
            if (childBounds.bottom > maxBottom) {
                maxBottom = childBounds.bottom
            }

            // itemPosition is advanced only between cells, so after the loop it holds the row's
            // last adapter position.
            if (i < rowInfo.cells.size - 1) {
                itemPosition++
                shift++
            }
        }

        // The visible range only widens here. recycleRow narrows it.
        if (position < firstVisiblePosition) {
            firstVisiblePosition = position
            firstVisibleRow = row
        }
        if (itemPosition > lastVisiblePosition) {
            lastVisiblePosition = itemPosition
            lastVisibleRow = row
        }

        rowHeight = maxBottom - parentTop
        // Adds the same trailing gap as getRowHeight, so the heights used for scrolling match the
        // heights actually laid out.
        rowHeight += if ((itemHeightLookup as SpanDimensions).isSameTypeAsNext(rowInfo.firstPosition(), rowInfo.lastPosition())) {
            cellSize
        } else {
            0
        }
        return rowHeight
    }

    // Shrinks an AT_MOST or EXACTLY measure spec by the given insets
    private fun updateSpecWithExtra(spec: Int, startInset: Int, endInset: Int): Int {
        if (startInset > 0 || endInset > 0) {
            val mode = View.MeasureSpec.getMode(spec)
            if (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY) {
                return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(spec) - startInset - endInset, mode)
            }
        }
        return spec
    }

    /**
     * Recalculates the column bounds when the width changed, distributes the items into rows and
     * then places the rows one by one, until the visible space end is reached.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {

        var needNotify = false

        // With no items, all views are recycled and the visible range is reset to UNVISIBLE.
        if (state.itemCount <= 0) {
            removeAndRecycleAllViews(recycler)
            firstVisiblePosition = UNVISIBLE
            firstVisibleRow = firstVisiblePosition
            lastVisibleRow = firstVisibleRow
            lastVisiblePosition = lastVisibleRow
            rows.clear()
            return
        }

        // Track size changes
        if (lastLayoutSize != width) {
            lastLayoutSize = width

            // Update the cell size to extend edge-to-edege of the recyclerview.
            var foundCellSize = false
            // Picks the smallest gap size, starting from the configured one, that leaves the full
            // width divisible by spanCount so that every column comes out the same width. For
            // example, width 1080, spanCount 3 and cellSize 4: 1072 and 1070 leave remainders, and
            // 6 gives 1068 / 3 = 356, so cellSize becomes 6.
            for (newCellSize in configuredCellSize..width) {
                if ((width - newCellSize * (spanCount - 1)) % spanCount == 0) {
                    cellSize = newCellSize
                    foundCellSize = true
                    break
                }
            }

            // When no larger size divides evenly, smaller sizes are tried, and 0 is the last
            // resort.
            if (!foundCellSize) {
                for (newCellSize in configuredCellSize downTo 0) {
                    if ((width - newCellSize * (spanCount - 1)) % spanCount == 0) {
                        cellSize = newCellSize
                        foundCellSize = true
                        break
                    }
                }
            }

            if (!foundCellSize) {
                cellSize = 0
            }

            // Then update the column bounds
            val availableWidth = width - paddingLeft - paddingRight - cellSize * (spanCount - 1)
            // Calculate sizes for the columns
            val std = availableWidth / spanCount
            val rem = availableWidth % spanCount

            var tempOffset = paddingLeft
            columnBounds[0] = tempOffset
            var leftover = 0
            // columnBounds holds start/end pairs per column: [start0, end0, start1, end1, ...],
            // with a gap of cellSize between an end and the next start. The remainder pixels are
            // spread by accumulating rem. For example, with spanCount 3 and rem 2, columns 1 and 3
            // get one extra pixel, so the columns sum back to availableWidth.
            for (i in 1..spanCount) {
                var columnSize = std

                leftover += rem
                if (leftover > 0 && (spanCount - leftover < rem)) {
                    columnSize++
                    leftover -= spanCount
                }

                tempOffset += columnSize
                columnBounds[2 * (i - 1) + 1] = tempOffset
                if (i < spanCount) {
                    tempOffset += cellSize
                    columnBounds[2 * i] = tempOffset
                }
            }
        }

        // Rows are rebuilt from the adapter on every layout pass.
        rows.clear()

        // First calculate the row distribution
        var rowCount = 0
        var position = 0
        while (position < state.itemCount) {
            var span = 0
            val id = recycler.convertPreLayoutPositionToPostLayout(position)
            var curRow = CellRow()
            if (id != -1) {
                span = (spanLookup as SpanSizeProvider).getSpanSize(id)
            }
            // The packer is reset for every row, so rows never share column extents.
            spanCache.maxEnd = 0
            spanCache.extents.fill(0)
            spanCache.addSpan(0, 0, span)
            curRow.addCell(Cell(id, 0, 0, span))

            // Try to pack as many items in a row with static span size
            while (spanCache.maxEnd != spanCache.extents.sum() / spanCache.columns && position + 1 < state.itemCount) {
                // Place the cell in the span cache
                spanCache.placeCell(spanBuffer)

                val idNext = recycler.convertPreLayoutPositionToPostLayout(position + 1)
                // A pre-layout position with no post-layout counterpart (-1) reuses the previous
                // span.
                val spanSizeNext = if (idNext == -1) {
                    span
                } else {
                    (spanLookup as SpanSizeProvider).getSpanSize(idNext)
                }
                span = spanSizeNext
                // The next item joins this row only if its span fits into the free run found by
                // placeCell. Otherwise it starts the next row.
                if (spanBuffer.span >= spanSizeNext) {
                    val col = spanBuffer.column
                    val rowSpan = spanBuffer.row
                    curRow.addCell(Cell(idNext, col, rowSpan, spanSizeNext))
                    spanCache.addSpan(col, rowSpan, spanSizeNext)
                    position++
                } else {
                    // If the next cell cannot fit into this row, we are done
                    break
                }
            }

            // count is the number of sub-rows the packed row occupies. getRowHeight passes it to
            // getHeight.
            curRow.count = spanCache.maxEnd
            rows.put(rowCount, curRow)
            position++
            rowCount += 1
        }

        // If not the first time, or a scroll offset is pending
        val initialScrollOffset = paddingTop
        var startRow: Int
        var startTop: Int
        if (childCount != 0 || pendingScrollOffset != VALUE_UNAVAILABLE) {
            // Adjust offset for a pending scroll offset
            if (pendingScrollOffset != VALUE_UNAVAILABLE) {
                // Clean up offset
                if (itemCount <= 0) {
                    firstVisibleRow = UNVISIBLE
                    firstVisiblePosition = firstVisibleRow
                }

                // Find row containing the anchor position
                startRow = 0
                firstVisibleRow = startRow
                firstVisiblePosition = firstVisibleRow
                var scrollOffset = 0
                val size = rows.size()
                for (i in 0 until size) {
                    if (size != rows.size()) {
                        throw ConcurrentModificationException()
                    }
                    val key = rows.keyAt(i)
                    val rowInfo = rows.valueAt(i)
                    scrollOffset += getRowHeight(rowInfo)
                    // Put the found top and start anchor position values here
                    firstVisibleRow = key
                    firstVisiblePosition = rowInfo.firstPosition()
                    // Stops at the row whose cumulative bottom first exceeds the requested offset,
                    // or at the last row when the offset is beyond the content.
                    if (pendingScrollOffset < scrollOffset || i == size - 1) {
                        break
                    }
                }
                // The offset into the anchor row becomes a negative start. For example, with
                // padding 0, rows above summing to 600 and a pending offset of 700, startTop is
                // -100.
                startTop = initialScrollOffset + sumRowHeights(0, firstVisibleRow - 1) - pendingScrollOffset
            } else {
                // Adjust offset for previous anchor position
                val anchorView = getChildAt(0)
                if (anchorView != null) {
                    startRow = firstVisibleRow
                    val bottomView = anchorView
                    val bottomOffset = getDecoratedTop(bottomView)
                    val bottomVisibleSpace = height - initialScrollOffset - paddingBottom

                    // Fill row from bottom offset
                    val filledSpace = findRowOffset(startRow, bottomVisibleSpace, true)
                    if (filledSpace < bottomVisibleSpace) {
                        // Align and fill up space above anchor row
                        var offsetSpace = bottomVisibleSpace - filledSpace
                        // Pulls rows above the anchor into view until the space left below the
                        // content is used up. offsetSpace ends negative when the topmost added row
                        // sticks out above the padding.
                        for (newRow in startRow - 1 downTo 0) {
                            // Skips row keys that no longer exist after the rows were rebuilt.
                            if (newRow < rows.size()) {
                                val rowInfo = rows[newRow]
                                val rowHeight = getRowHeight(rowInfo)
                                offsetSpace -= rowHeight
                                startRow = newRow
                                if (offsetSpace <= 0) {
                                    break
                                }
                            }
                        }

                        // Update first visible row
                        if (firstVisibleRow != startRow) {
                            firstVisibleRow = startRow
                            firstVisiblePosition = rows[firstVisibleRow].firstPosition()
                            if (offsetSpace < 0) {
                                // Fill up space above bottom anchor row
                                startTop = initialScrollOffset + offsetSpace
                            } else {
                                // Space not filled above, so notify change
                                startTop = initialScrollOffset
                                // The rows do not reach the padded top here, so the listener is
                                // told after layout.
                                needNotify = true
                            }
                        } else {
                            // Use last offset and not do anything
                            startTop = initialScrollOffset
                        }
                    } else {
                        // Continue as is, just use the last offset
                        startTop = bottomOffset
                    }
                } else {
                    // Otherwise, reset offset
                    startTop = initialScrollOffset
                }
            }

            // Clean up new views
            lastVisibleRow = UNVISIBLE
            lastVisiblePosition = lastVisibleRow
        } else {
            startRow = 0
            firstVisibleRow = startRow
            startTop = initialScrollOffset
            firstVisiblePosition = startRow
            lastVisibleRow = UNVISIBLE
            lastVisiblePosition = lastVisibleRow
        }

        // Clear pending offset
        pendingScrollOffset = VALUE_UNAVAILABLE

        /*
            1. fill row_1
            2. fill ... until find the 1st invisible row.
         */
        detachAndScrapAttachedViews(recycler)

        // Second fill the requested row after recycling and handling offsets
        var row = firstVisibleRow
        var remainSpace = height - startTop - paddingBottom
        // Fills rows until the visible space is used or the last adapter item has been placed.
        while (remainSpace > 0 && lastVisiblePosition < state.itemCount - 1) {
            val consumedSpace = fillRow(row, startTop, recycler, state)
            remainSpace -= consumedSpace
            startTop += consumedSpace
            row++
        }

        if (needNotify) {
            spanChangedListener?.notifyChanged()
        }
    }

    private fun getRowHeight(rowInfo: CellRow): Int {
        // Adds a trailing gap of cellSize when the row's first and last positions are in the same
        // group.
        val height = (itemHeightLookup as SpanDimensions).getHeight(rowInfo.firstPosition(), rowInfo.count, cellSize)
        val xxxx = itemHeightLookup
        val yyyy = xxxx as SpanDimensions
        return height + if (yyyy.isSameTypeAsNext(rowInfo.firstPosition(), rowInfo.lastPosition())) {
            cellSize
        } else {
            0
        }
    }

    /**
     * Recycle the row.
     *
     * @param row      The row to recycle.
     * @param recycler The Recycler to attach removed view.
     */
    private fun recycleRow(row: Int, recycler: RecyclerView.Recycler) {
        var start = rows[row].firstPosition()
        var end = rows[row].lastPosition()

        var position = end
        while (position >= start) {
            // Walks from the last position down so that removing a child does not shift the
            // indices of the children still to be removed.
            removeAndRecycleViewAt(position - firstVisiblePosition, recycler)
            position--
        }

        if (row == firstVisibleRow) {
            firstVisiblePosition = end + 1
            firstVisibleRow = row + 1
        }
        if (row == lastVisibleRow) {
            lastVisiblePosition = start - 1
            lastVisibleRow = row - 1
        }
    }

    /**
     * Since we support scrolling, we should handle it by ourselves.
     */
    override fun canScrollVertically(): Boolean {
        return true
    }

    /**
     * Scrolls by the given distance.
     * Returns the actual scrolled distance, so when there is not more space we should return 0.
     * Pay attention that dy can be positive and negative, so using this keep in mind.
     */
    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        var distance = dy

        if (childCount == 0 || distance == 0) {
            return 0
        }

        if (distance < 0) {
            // If we are showing the first row
            val anchorView = getChildAt(0)
            if (anchorView != null) {

                val topView = anchorView
                val topOffset = getDecoratedTop(topView)
                val topVisibleSpace = topOffset - paddingTop
                if (firstVisibleRow == 0) {
                    // Avoid over scroll
                    distance = Math.max(distance, topVisibleSpace)
                } else {
                    val availableSpace = findRowOffset(firstVisibleRow - 1, -distance, false)
                    // Over scroll will be trimmed
                    distance = Math.max(distance, topVisibleSpace - availableSpace)
                }
                if (distance == 0) {
                    return 0
                }

                // Recycle offscreen views
                var bottomView: View? = getChildAt(rows[lastVisibleRow].primaryPosition() - firstVisiblePosition)
                // Drops bottom rows whose top would pass the bottom edge after scrolling.
                while (bottomView != null && getDecoratedTop(bottomView) - distance > height) {
                    recycleRow(lastVisibleRow, recycler)
                    bottomView = getChildAt(rows[lastVisibleRow].primaryPosition() - firstVisiblePosition)
                }

                // Fill new offscreen views
                if ((topOffset - distance) > 0 && firstVisibleRow > 0) {
                    val firstRowInfo = rows[firstVisibleRow - 1]
                    val rowHeight = getRowHeight(firstRowInfo)
                    var consumedSpace = fillRow(firstVisibleRow - 1, topOffset - rowHeight, recycler, state)

                    // Keeps adding rows above until the filled height covers the scroll distance
                    // or position 0 is reached.
                    while (consumedSpace + distance < 0 && firstVisiblePosition > 0) {
                        val firstRowInfo = rows[firstVisibleRow - 1]
                        val rowHeight = getRowHeight(firstRowInfo)
                        consumedSpace += fillRow(firstVisibleRow - 1, topOffset - rowHeight - consumedSpace, recycler, state)
                    }
                }
            } else {
                distance = 0
            }
        } else {

            // Simulate max y offset
            val bottomView = getChildAt(rows.get(lastVisibleRow).firstPosition() - firstVisiblePosition)
            if (bottomView == null) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("SpannableGridLayoutManager", "Failed to find bottom child. lastVisibleRow: " + lastVisibleRow
                            + ", firstVisiblePosition: " + firstVisiblePosition)
                }
                return 0
            }

            val bottomOffset = getRowHeight(rows[lastVisibleRow]) + getDecoratedTop(bottomView)
            // This is how far the last row extends below the padded bottom edge, never less than
            // 0.
            val bottomVisibleSpace = Math.max(paddingBottom + (bottomOffset - height), 0)

            // If we are showing the last row
            if (lastVisiblePosition == itemCount - 1) {
                // Avoid over scroll
                distance = Math.min(distance, bottomVisibleSpace)
            } else {
                val availableSpace = findRowOffset(lastVisibleRow + 1, distance, true)
                // Over scroll will be trimmed
                distance = Math.min(distance, bottomVisibleSpace + availableSpace)
            }
            if (distance == 0) {
                return 0
            }

            // Recycle offscreen views
            var topView: View? = getChildAt(rows[firstVisibleRow].startPosition() - firstVisiblePosition)
            // Drops top rows whose bottom would move above 0 after scrolling.
            while (topView != null && getDecoratedBottom(topView) - distance < 0) {
                recycleRow(firstVisibleRow, recycler)
                topView = getChildAt(rows[firstVisibleRow].startPosition() - firstVisiblePosition)
            }

            /*
                1. fill row_1
                2. fill ... until find the 1st invisible row.
             */
            // Fill new offscreen views
            if (bottomOffset - distance < height - paddingBottom) {
                var consumedSpace = fillRow(lastVisibleRow + 1, bottomOffset, recycler, state)
                while (consumedSpace < distance && lastVisiblePosition < state.itemCount - 1) {
                    consumedSpace += fillRow(lastVisibleRow + 1, bottomOffset + consumedSpace, recycler, state)
                }
            }
        }

        // Report difference to the parent and return
        offsetChildrenVertical(-distance)
        return distance
    }

    /**
     * Layout params used by [SpannableGridLayoutManager].
     */
    class LayoutParams : RecyclerView.LayoutParams {
        constructor(c: Context, attrs: AttributeSet) : super(c, attrs)

        constructor(width: Int, height: Int) : super(width, height)

        constructor(source: ViewGroup.LayoutParams) : super(source)
    }

    companion object {
        /**
         * MIN_VALUE marks "no pending offset", so any real offset, including 0, is distinguishable
         * from it.
         */
        const val VALUE_UNAVAILABLE = Integer.MIN_VALUE
        internal const val UNVISIBLE = -1
    }
}
