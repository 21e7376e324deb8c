/*
 * Turns scrolling in a RecyclerView story feed into display and play statistics sent through
 * PlayStatTracker.logger. findVisibleItems scans the laid-out children for the first and last
 * visible and completely visible rows. onScrolled combines that with the previous scroll's edge
 * rows to log a display as rows come into view, remembering them in handledPositions. When
 * scrolling stops, fully visible collage and animated-clip rows are queued as plays, and the queue
 * is logged once scrolling starts again. Nothing is logged until feedAdapter is set and
 * scrollListener is added to the RecyclerView.
 */
package app.story.tracking

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.story.feed.StoryFeedAdapter
import app.story.model.CreationKind
import com.skt.prod.cloud.activities.story.feed.view.StoryFeedConstraintLayout
import com.skt.prod.cloud.model.story.BaseProperty

class StoryFeedTracker {
    var previousTopItem: VisibleItem? = null
    var previousBottomItem: VisibleItem? = null
    var feedAdapter: StoryFeedAdapter? = null
    /**
     * Holds the positions logged in the latest trackRange call; a row that leaves that range is
     * logged again when it returns.
     */
    val handledPositions = HashSet<Int>()
    val scrollListener = ScrollListener()

    fun logDisplay(position: Int) {
        (feedAdapter?.getRow(position) as? BaseProperty)?.let(PlayStatTracker.logger::logDisplay)
    }

    fun trackVisibleItems(recyclerView: RecyclerView) {
        val visibleItems = findVisibleItems(recyclerView)
        var firstCompletelyVisibleItem = visibleItems.firstCompletelyVisible?.position ?: -1
        val lastCompletelyVisibleItem = visibleItems.lastCompletelyVisible?.position ?: -1
        // Logs every completely visible row without checking handledPositions, so rows already
        // counted while scrolling are logged again.
        if (firstCompletelyVisibleItem != -1) {
            for (position in firstCompletelyVisibleItem..lastCompletelyVisibleItem) {
                logDisplay(position)
            }
        }
        logPlayedItems(recyclerView)
    }

    data class VisibleItemPositionData(
        val firstCompletelyVisible: VisibleItem?,
        val firstVisible: VisibleItem?,
        val lastCompletelyVisible: VisibleItem?,
        val lastVisible: VisibleItem?
    )

    /**
     * FOUND_PARTIALLY_BOTTOM marks a row whose top edge is in view but whose bottom is cut off,
     * FOUND_PARTIALLY_TOP the reverse, and FOUND_SPANNING a row with both edges outside the
     * viewport.
     */
    data class VisibleItem(val position: Int = -1, val foundType: Int = 0) {
        companion object {
            const val FOUND_COMPLETELY = 1
            const val FOUND_PARTIALLY_TOP = 2
            const val FOUND_PARTIALLY_BOTTOM = 3
            const val FOUND_SPANNING = 4
        }
    }

    fun findVisibleItems(recyclerView: RecyclerView): VisibleItemPositionData {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val top = layoutManager.paddingTop
        // The viewport excludes the layout manager's padding; StoryFeedConstraintLayout children
        // are also trimmed by their own padding heights, so only their content counts.
        val bottom = layoutManager.height - layoutManager.paddingBottom

        var firstCompletelyVisible: VisibleItem? = null
        var firstVisible: VisibleItem? = null

        var lastCompletelyVisible: VisibleItem? = null
        var lastVisible: VisibleItem? = null

        for (i in 0 until layoutManager.childCount) {
            val v = layoutManager.getChildAt(i) ?: continue

            val position = layoutManager.getPosition(v)

            val vTopPaddingHeight = if (v is StoryFeedConstraintLayout) v.paddingTopHeight else 0
            val vTop = layoutManager.getDecoratedTop(v) + vTopPaddingHeight

            val vBottomPaddingHeight = if (v is StoryFeedConstraintLayout) v.paddingBottomHeight else 0
            val vBottom = layoutManager.getDecoratedBottom(v) - vBottomPaddingHeight

            // Classify the child by which of its edges lie inside the padded viewport
            when {
                // With top 0 and bottom 1000, a child from 100 to 400 is FOUND_COMPLETELY, while
                // one from 900 to 1200 lands here too but becomes FOUND_PARTIALLY_BOTTOM because
                // 1200 is past 1000.
                top <= vTop && bottom >= vTop -> {
                    if (vBottom <= bottom) {
                        lastCompletelyVisible = VisibleItem(position, VisibleItem.FOUND_COMPLETELY)
                        if (firstCompletelyVisible == null) {
                            firstCompletelyVisible = lastCompletelyVisible
                            firstVisible = lastCompletelyVisible
                        }
                        lastVisible = lastCompletelyVisible
                    } else {
                        lastVisible = VisibleItem(position, VisibleItem.FOUND_PARTIALLY_BOTTOM)
                        if (firstVisible == null) firstVisible = lastVisible
                    }
                }

                top <= vBottom && bottom >= vBottom -> {
                    lastVisible = VisibleItem(position, VisibleItem.FOUND_PARTIALLY_TOP)
                    if (firstVisible == null) firstVisible = lastVisible
                }

                vTop < top && vBottom > bottom -> {
                    lastVisible = VisibleItem(position, VisibleItem.FOUND_SPANNING)
                    if (firstVisible == null) firstVisible = lastVisible
                }

                else -> {
                    // Past the visible block once something has been found
                    if (firstVisible != null) break
                }
            }
        }

        return VisibleItemPositionData(
            firstCompletelyVisible,
            firstVisible,
            lastCompletelyVisible,
            lastVisible
        )
    }

    /**
     * Both ends are inclusive and must be non-negative with start not after end, otherwise nothing
     * changes. For example, with handledPositions {3, 4, 5} and range 4..7, only 6 and 7 are
     * logged and handledPositions becomes {4, 5, 6, 7}. shouldReverse only changes the order of
     * logging.
     */
    fun trackRange(startPosition: Int, endPosition: Int, shouldReverse: Boolean) {
        if (startPosition != -1 && endPosition != -1 && startPosition <= endPosition) {
            val currentHandledPositions = HashSet<Int>()
            if (shouldReverse) {
                val min = Math.max(0, startPosition)
                for (i in endPosition downTo min) {
                    if (i in handledPositions) {
                        currentHandledPositions += i
                    } else {
                        logDisplay(i)
                        currentHandledPositions += i
                    }
                }
            } else {
                for (i in startPosition..endPosition) {
                    if (i in handledPositions) {
                        currentHandledPositions += i
                    } else {
                        logDisplay(i)
                        currentHandledPositions += i
                    }
                }
            }
            // Replacing instead of adding keeps handledPositions limited to the current range,
            // which lets a row that is scrolled away and back be logged again.
            handledPositions.clear()
            handledPositions.addAll(currentHandledPositions)
        }
    }

    inner class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Plays are queued only when the feed settles and are logged on the next change to any
            // other state, so a queue left at idle stays unlogged until scrolling resumes.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                logPlayedItems(recyclerView)
            } else {
                flushPlayLogs()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val isScrollDown = dy > 0

            val visibleItems = findVisibleItems(recyclerView)

            val currentTop = visibleItems.firstVisible
            val currentBottom = visibleItems.lastVisible

            // Rows cut off at an edge do not count: a partially visible top row at 5 gives 6, and
            // a partially visible bottom row at 9 gives 8.
            val currentTopPosition = when {
                currentTop == null -> -1
                currentTop.foundType == VisibleItem.FOUND_COMPLETELY -> currentTop.position
                else -> currentTop.position + 1
            }

            val currentBottomPosition = when {
                currentBottom == null -> -1
                currentBottom.foundType == VisibleItem.FOUND_COMPLETELY -> currentBottom.position
                else -> currentBottom.position - 1
            }

            if (isScrollDown) {
                // If the previous top row had only its top edge in view, the range starts at that
                // row's own position and not at currentTopPosition, so that row is still checked.
                val startPosition = if (previousTopItem?.foundType == VisibleItem.FOUND_PARTIALLY_BOTTOM) {
                    previousTopItem?.position ?: -1
                } else {
                    currentTopPosition
                }
                trackRange(startPosition, currentBottomPosition, false)
            } else {
                // This is the mirror case for a dy of zero or less: a previous bottom row with
                // only its bottom edge in view becomes the end of the range.
                val startPosition = if (previousBottomItem?.foundType == VisibleItem.FOUND_PARTIALLY_TOP) {
                    previousBottomItem?.position ?: -1
                } else {
                    currentBottomPosition
                }
                trackRange(currentTopPosition, startPosition, true)
            }

            previousTopItem = currentTop
            previousBottomItem = currentBottom
        }

    }

    fun logPlayedItems(recyclerView: RecyclerView) {
        val visibleItems = findVisibleItems(recyclerView)
        val firstCompletelyVisibleItem = visibleItems.firstCompletelyVisible?.position ?: -1
        val lastCompletelyVisibleItem = visibleItems.lastCompletelyVisible?.position ?: -1
        if (firstCompletelyVisibleItem != -1 && firstCompletelyVisibleItem <= lastCompletelyVisibleItem) {
            for (i in firstCompletelyVisibleItem..lastCompletelyVisibleItem) {
                // The adapter's view type is used as an index into CreationKind.values(). Rows
                // with no adapter or a type outside that range are skipped, and only collage and
                // animated-clip rows are queued.
                val viewType = recyclerView.adapter?.getItemViewType(i) ?: continue
                if (viewType < 0 || viewType >= CreationKind.values().size) continue
                val kind = CreationKind.values()[viewType]

                when (kind) {
                    CreationKind.ANIMATED_CLIP, CreationKind.COLLAGE -> {
                        (feedAdapter?.getRow(i) as? BaseProperty)?.let { story ->
                            PlayStatTracker.logger.queuePlay(story)
                        }
                    }

                    else -> continue
                }
            }
        }
    }

    fun flushPlayLogs() {
        PlayStatTracker.logger.flushPendingPlays()
    }
}
