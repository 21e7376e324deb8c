/*
 * An abstract list fragment that renders a story feed of creation cards (animated clips, collages,
 * movies, albums) mixed with a banner row, a load-more footer row and a movie status row.
 * getRowType turns each row object into a view type number, getLayoutRes and createRowViewHolder
 * turn that number into a layout and a holder, and bindRow fills the holder. For a clip, collage
 * or album card that already shows the same content, bindRow returns early without reloading.
 * statisticHelper and itemDecoration are lateinit and only assigned in setupRecyclerView, so
 * onFocused, onUnfocused, onPageLoaded and updateDividerInsets need it to have run first. Focus
 * changes attach and detach the tracker's scroll listener, and clip holders are tracked weakly so
 * onDestroy can detach their frame providers.
 */
package app.story.feed

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.story.animation.AnimationThumbnailSource
import app.recycler.decor.ListDividerDecoration
import app.webview.data.AdViewState
import app.webview.data.IntHolder
import app.story.feed.viewholder.AlbumHolder
import app.story.feed.viewholder.AnimatedClipHolder
import app.story.feed.viewholder.AnimationLoadAction
import app.story.feed.viewholder.AnimationLoadListener
import app.story.feed.viewholder.CollageHolder
import app.story.feed.viewholder.CollageRefreshAction
import app.story.feed.viewholder.DummyBannerHolder
import app.story.feed.viewholder.FeedActionListener
import app.story.feed.viewholder.FeedDeleteListener
import app.story.feed.viewholder.FeedHolder
import app.story.feed.viewholder.FrameListener
import app.story.feed.viewholder.LoadMoreHolder
import app.story.feed.viewholder.LoadMoreListener
import app.story.feed.viewholder.MovieActionListener
import app.story.feed.viewholder.MovieHolder
import app.story.feed.viewholder.MovieLoadListener
import app.story.feed.viewholder.MovieStatusHolder
import app.story.tracking.PlayStatTracker
import app.story.tracking.StoryFeedTracker
import app.story.util.StoryLayout as StoryLayoutUtils
import app.ui.base.list.RecyclerListFragment
import app.util2.Logger
import app.util2.ValidatorUtil
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.story.AlbumProperty
import com.skt.prod.cloud.model.story.AnimationProperty
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.model.story.CollageProperty
import com.skt.prod.cloud.model.story.CreationType
import com.skt.prod.cloud.model.story.MovieProperty
import app.util.CloudUtils
import app.animation.BitmapData
import app.animation.NetworkThumbnailProvider
import app.story.model.CreationKind
import java.lang.ref.WeakReference
import app.cloud.image.ImageType
import app.image.loader.cache.ImageCacheManager
import image.loader.CrossFadeDrawable
import image.loader.ImageManager
import app.thumbnail.ThumbnailKey
import util.ext.collageKey

/**
 * The fragment implements the holder callback interfaces itself, and bindRow assigns it as
 * listener on feed, footer and movie status holders so their events come back here.
 */
abstract class StoryFeedAdapter : RecyclerListFragment<Any, RecyclerView.ViewHolder>(), FeedDeleteListener, FeedActionListener, MovieActionListener, LoadMoreListener {
    /**
     * Created in setupRecyclerView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var statisticHelper: StoryFeedTracker
    /**
     * Assigned in setupRecyclerView with the skip list for the no-animation case;
     * updateDividerInsets later swaps that list.
     */
    lateinit var itemDecoration: ListDividerDecoration
    /**
     * Holders already collected yield null from get() and are skipped in onDestroy.
     */
    val animatedClipHolders = HashSet<WeakReference<AnimatedClipHolder>>()

    /** Rows in the list, read by the feed screens under the adapter's name. */
    val itemCount: Int
        get() = getRowCount()

    fun getItem(position: Int): Any? = rowAdapter.getRow(position)

    fun removeItem(position: Int): Any? = removeRowAt(position)

    /** The adapter position of this feed row, -1 when it is not in the list. */
    fun getFeedPosition(feed: Any?): Int = rowAdapter.indexOfRow(feed)

    /**
     * Forwards to the row adapter, so every visible row goes back through bindRow; the early
     * returns there keep unchanged clip, collage and album cards from reloading.
     */
    fun notifyDataSetChanged() {
        rowAdapter.notifyDataSetChanged()
    }

    /**
     * The base teardown runs first, then null is handed to replaceProvider on each clip holder
     * still reachable. The set itself is left as it is.
     */
    override fun onDestroy() {
        super.onDestroy()
        animatedClipHolders.forEach {
            it.get()?.replaceProvider(null)
        }
    }

    override fun isRefreshEnabled(): Boolean = true
    override fun isLoadMoreEnabled(): Boolean = true

    /**
     * Sets the background, installs the divider decoration and creates the tracker that the focus
     * callbacks rely on.
     */
    override fun setupRecyclerView(rv: RecyclerView) {
        rv.setBackgroundResource(R.color.gray_1)

        // The initial skip list comes from getDividerInsets(false), the same list
        // updateDividerInsets(false) would set.
        itemDecoration = ListDividerDecoration(R.drawable.list_divider_gray_12, 1, getDividerInsets(false))
        rv.addItemDecoration(itemDecoration)

        statisticHelper = StoryFeedTracker()
    }

    /**
     * Cards use cardId as their row id. For any other row the base result is discarded, so banner,
     * footer and status rows all report -1.
     */
    override fun getRowId(row: Any): Long {
        return when (row) {
            is BaseProperty -> row.cardId
            else -> {
                super.getRowId(row)
                -1L
            }
        }
    }

    /**
     * Types 0 to 3 are CreationKind ordinals (the exhaustive when in getLayoutRes shows the enum
     * has exactly four values), and 10, 11 and 12 are fixed numbers for non-card rows, so the two
     * ranges never overlap. Example: a MovieProperty with status FAIL gives 12, while a
     * MovieProperty with status COMPLETE gives CreationKind.MOVIE.ordinal. Rows of any other class
     * give -1.
     */
    override fun getRowType(row: Any?): Int {
        return when (row) {
            is BaseProperty -> {
                if (row is MovieProperty) {
                    if (row.status == MovieProperty.Status.CREATING
                            || row.status == MovieProperty.Status.FAIL
                            || row.status == MovieProperty.Status.POLLING_FAIL) {
                        // A movie that is still being created, or whose creation or polling
                        // failed, is shown as a status row rather than a movie card, whatever its
                        // creationKind.
                        return 12
                    }
                }
                row.creationKind().ordinal
            }
            is AdViewState -> 10
            is IntHolder -> 11
            else -> -1
        }
    }

    /**
     * The fixed numbers 10, 11 and 12 are checked first, and any other value is used as an index
     * into CreationKind.values().
     */
    override fun getLayoutRes(viewType: Int): Int {
        return when (viewType) {
            10 -> R.layout.view_story_feed_dummy_ad
            11 -> R.layout.view_list_load_more_footer
            12 -> R.layout.view_story_feed_item_movie_creating

            else -> when (CreationKind.values()[viewType]) {
                CreationKind.ANIMATED_CLIP -> R.layout.view_story_feed_item_animated_clip
                CreationKind.COLLAGE -> R.layout.view_story_feed_item_collage
                CreationKind.MOVIE -> R.layout.view_story_feed_item_movie
                CreationKind.ALBUM -> R.layout.view_story_feed_item_album
            }
        }
    }

    override fun onFocused() {
        super.onFocused()

        // Paired with the removal in onUnfocused, so the tracker only sees scrolls while focused
        // and drops its adapter reference afterwards.
        recyclerView.addOnScrollListener(statisticHelper.scrollListener)
        statisticHelper.feedAdapter = this
        statisticHelper.trackVisibleItems(recyclerView)
    }

    /**
     * Only holders whose views are attached right now (childCount) are changed. Rows bound later
     * take their state from setAnimating(userVisible) in bindRow instead.
     */
    fun updateVisibleAnimations(animating: Boolean) {
        val recyclerView = this.recyclerView
        val positions = 0 until recyclerView.childCount
        val views = positions.map {
            recyclerView.getChildAt(it)
        }
        val holders = views.map { recyclerView.getChildViewHolder(it) }
        val animatedClipHolders = holders.filterIsInstance<AnimatedClipHolder>()
        animatedClipHolders.forEach { it.setAnimating(animating) }
    }

    override fun onUnfocused() {
        super.onUnfocused()

        // Mirrors onFocused, so the tracker gets no scroll events and holds no adapter reference
        // while the fragment is unfocused. Play statistics still pending are flushed at this
        // point.
        recyclerView.removeOnScrollListener(statisticHelper.scrollListener)
        statisticHelper.feedAdapter = null
        PlayStatTracker.logger.flushPendingPlays()
    }

    /**
     * Open so subclasses can supply their own skip list. The base gives two entries when an
     * animation row is present and one entry otherwise.
     */
    open fun getDividerInsets(hasAnimation: Boolean): IntArray {
        return if (hasAnimation) intArrayOf(-2, -1) else intArrayOf(-1)
    }

    /**
     * Needs setupRecyclerView to have run, since itemDecoration is lateinit.
     */
    fun updateDividerInsets(hasAnimation: Boolean) {
        itemDecoration.setSkippedPositions(getDividerInsets(hasAnimation))
    }

    /**
     * Visible items are tracked only when the fragment is visible to the user. The check is posted
     * 100 ms later, so it reads whichever children are attached at that moment.
     */
    override fun onPageLoaded(pageNo: Int) {
        super.onPageLoaded(pageNo)

        if (userVisible) {
            recyclerView.postDelayed({ statisticHelper.trackVisibleItems(recyclerView) }, 100L)
        }
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    /**
     * Mirrors the mapping in getLayoutRes, so each view type gets the holder class that its layout
     * was built for.
     */
    override fun createRowViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            10 -> DummyBannerHolder(view)
            11 -> LoadMoreHolder(view)
            12 -> MovieStatusHolder(view)

            else -> when (CreationKind.values()[viewType]) {
                // Kept only weakly so recycled or dropped holders can still be collected.
                // onDestroy detaches the providers of those still alive.
                CreationKind.ANIMATED_CLIP -> AnimatedClipHolder(view).also { animatedClipHolders.add(WeakReference(it)) }
                CreationKind.COLLAGE -> CollageHolder(view)
                CreationKind.MOVIE -> MovieHolder(view)
                CreationKind.ALBUM -> AlbumHolder(view)
            }
        }
    }

    /**
     * Dispatches on the holder class first and then checks the row data class. A holder/data pair
     * that matches no branch is left untouched.
     */
    override fun bindRow(viewHolder: RecyclerView.ViewHolder, data: Any) {
        if (viewHolder is FeedHolder<*>) {
            // Listeners are set again on every bind, before any early return, so a recycled holder
            // always calls back into this fragment.
            viewHolder.deleteListener = this
            viewHolder.actionListener = this

            if (data is BaseProperty) {
                when (data.creationKind()) {
                    CreationKind.ANIMATED_CLIP -> {
                        val holder = viewHolder as AnimatedClipHolder
                        // Set before the skip checks, so even a clip that returns early follows
                        // the fragment's current visibility.
                        holder.setAnimating(userVisible)

                        val animationProperty = data as AnimationProperty
                        // The previous property is kept before being overwritten so the skip
                        // checks can compare old and new content for the same card.
                        val prevProperty = holder.property
                        holder.property = animationProperty

                        // Manual clips decide whether to skip from the holder's load state. Other
                        // clips decide by comparing the previous and new frame lists.
                        if (animationProperty.creationType == CreationType.MANUAL) {
                            if (holder.state.lastUpdated == animationProperty.cardId) {
                                // skip a manual animation whose load state for this card is 1 or 2
                                val s = holder.state.status
                                if (s == 1 || s == 2) {
                                    return
                                }
                            }
                        } else if (prevProperty != null) {
                            // skip if already loaded
                            if (prevProperty.cardId == animationProperty.cardId) {
                                val prevToken = prevProperty.animationList
                                val token = animationProperty.animationList
                                // For the same card, a missing frame list on either side also ends
                                // the bind without reloading.
                                if (prevToken == null || token == null) {
                                    return
                                }
                                // Lists of different lengths always reload. For equal lengths,
                                // all() removes each old fileId from the new set and stops at the
                                // first one missing. Example: old [a,b] and new [b,a] empties the
                                // set and skips the reload, while old [a,b] and new [a,c] fails on
                                // b and reloads.
                                if (prevToken.size == token.size) {
                                    val ids = prevToken.map { it.fileId }.toHashSet()
                                    val newIds = token.map { it.fileId }.toHashSet()
                                    val containsAll = ids.all {
                                        if (newIds.contains(it)) {
                                            newIds.remove(it)
                                            true
                                        } else {
                                            false
                                        }
                                    }
                                    if (containsAll && newIds.isEmpty()) {
                                        return
                                    }
                                }
                            }
                        }
                        // record the card being loaded and reset its load state
                        holder.state.lastUpdated = animationProperty.cardId
                        // Status 0 is neither 1 nor 2, so until a load moves it on, a rebind of
                        // the same manual card does not skip.
                        holder.state.status = 0

                        holder.missingImageView.visibility = View.GONE

                        // reset
                        holder.animateView.getInternalImageView()?.let { ImageManager.cancelLoad(it) }
                        // Cancels the previous background load task, if any, so it does not run on
                        // for a card this holder no longer shows.
                        holder.loadTask?.cancel(true)

                        val animations = animationProperty.animationList
                        // The first frame with positive width and height sets the view's aspect
                        // ratio. With no such frame, or a null list, the view is made square.
                        val firstOne = animations?.firstOrNull { it.width > 0 && it.height > 0 }
                        if (firstOne != null) {
                            val width: Int
                            val height: Int

                            // For a positive orientation, the two helpers decide which stored side
                            // becomes the displayed width and which the height.
                            if (firstOne.orientation > 0) {
                                width = StoryLayoutUtils.pickIfNotRotated(firstOne.width, firstOne.height, firstOne.orientation)
                                height = StoryLayoutUtils.pickIfRotated(firstOne.width, firstOne.height, firstOne.orientation)
                            } else {
                                width = firstOne.width
                                height = firstOne.height
                            }
                            StoryLayoutUtils.applyDimensionRatio(holder.animateView, width.toFloat(), height.toFloat())
                        } else {
                            StoryLayoutUtils.applyDimensionRatio(holder.animateView, 1.0f, 1.0f)
                        }

                        holder.bindDuration(animationProperty)
                        holder.animateView.clearFrameProvider()
                        // Actions are disabled for the new content before any loading starts.
                        holder.setActionsEnabled(false)

                        when (animationProperty.creationType) {
                            CreationType.AUTO -> {
                                // cellSize stays 0 unless timeRange has two positive values.
                                // holder.property was just set to animationProperty, so layout is
                                // that same object.
                                var cellSize = 0
                                val layout = holder.property
                                if (layout != null) {
                                    val pair = layout.timeRange
                                    if (pair.first > 0 && pair.second > 0) {
                                        val ratio = StoryLayoutUtils.calcAspectRatio(pair.first.toFloat(), pair.second.toFloat())
                                        val width = holder.animateView.width
                                        // The view width is multiplied by itself and by the ratio.
                                        // Example: width 500 and ratio 0.5 give 500 * 500 * 0.5 =
                                        // 125000. An unmeasured view (width 0) gives 0 and takes
                                        // the screen-width branch.
                                        cellSize = (holder.animateView.width * width * ratio).toInt()
                                        if (cellSize <= 0) {
                                            // fall back to the screen width when the view is not measured yet
                                            val screenWidth = CloudUtils.getScreenWidth(CloudApplication.getInstance().applicationContext)
                                            cellSize = (screenWidth * screenWidth * ratio).toInt()
                                        }
                                    } else if (Logger.isLoggable(Log.ERROR)) {
                                        Logger.error("AnimatedClipFeedViewHolder", "Failed to get size. Invalid size [$pair]")
                                    }
                                }

                                // The new source gets its observer before it is installed. The old
                                // provider is finished only after that, and then the new one is
                                // set on both the holder and the view.
                                val newProvider = AnimationThumbnailSource(animationProperty, 3, Bitmap.Config.RGB_565, cellSize)
                                newProvider.addObserver(FrameListener(holder))

                                holder.frameProvider?.finish()
                                holder.frameProvider = newProvider
                                holder.animateView.frameProvider = newProvider

                                // Playback starts only when the holder is marked as animating.
                                // Otherwise the provider is installed but the view stays still.
                                if (holder.animating) {
                                    holder.animateView.setPlaying(true)
                                }
                            }
                            CreationType.MANUAL -> {
                                val objectUri = animationProperty.objectUri
                                // Without an object URI the image is cleared and binding stops.
                                // Load state was just reset to 0, so the next bind of this card
                                // tries again.
                                if (objectUri == null) {
                                    if (Logger.isLoggable(Log.ERROR)) {
                                        Logger.error("AnimatedClipFeedViewHolder", "prepareManualImage(), Manual animation object uri is null")
                                    }
                                    holder.clearImage()
                                    return
                                }
                                val thumbnailUri = animationProperty.thumbnailUri
                                val action = AnimationLoadAction(holder, objectUri, animationProperty)
                                // With no thumbnail URI the animation load starts at once.
                                // Otherwise the thumbnail is looked up in the memory cache first.
                                if (thumbnailUri == null) {
                                    action.invoke()
                                } else {
                                    val thumbnailProvider = NetworkThumbnailProvider(thumbnailUri)
                                    val thumbnailKey = ImageCacheManager.getInstance().getThumbnailKey(thumbnailProvider, ImageType.THUMBNAIL, null, true)
                                    val thumbnailValue = ImageCacheManager.cache.memoryCache.get(thumbnailKey)
                                    val bitmap = thumbnailValue?.data
                                    // On a cache hit the cached bitmap is shown straight away and
                                    // the animation load starts. On a miss the image is blanked
                                    // and a thumbnail request is made whose listener receives the
                                    // same action.
                                    if (bitmap is Bitmap) {
                                        holder.animateView.getInternalImageView()?.setImageBitmap(bitmap)
                                        action.invoke()
                                    } else {
                                        val internalImageView = holder.animateView.getInternalImageView()
                                        // When the animate view has no internal image view, a
                                        // cache miss starts no thumbnail request and no animation
                                        // load.
                                        if (internalImageView != null) {
                                            internalImageView.setImageBitmap(null)
                                            val request = ImageManager.builderFor(thumbnailProvider)
                                            request.options.memoryPolicy = ThumbnailKey.original
                                            request.options.listener = AnimationLoadListener(holder, thumbnailProvider, action)
                                            request.into(internalImageView)
                                        }
                                    }
                                }
                            }
                            else -> {
                                // Any creation type other than AUTO or MANUAL leaves the clip with
                                // no frame provider and no image.
                                if (Logger.isLoggable(Log.ERROR)) {
                                    Logger.error("AnimatedClipFeedViewHolder", "Invalid creation type [${animationProperty.creationType}]")
                                }
                                holder.animateView.clearFrameProvider()
                                holder.clearImage()
                            }
                        }
                    }
                    CreationKind.COLLAGE -> {
                        val holder = viewHolder as CollageHolder

                        val collageProperty = data as CollageProperty
                        val prevProperty = holder.property
                        holder.property = collageProperty

                        // The card is skipped only when its id and its collage key both match what
                        // the holder showed before. A holder with no previous property compares as
                        // id -1L.
                        if ((prevProperty?.cardId ?: -1L) == collageProperty.cardId) {
                            val prevKey = prevProperty?.collageKey() ?: ""
                            val newKey = collageProperty.collageKey()
                            if (prevKey == newKey) {
                                return
                            }
                        }

                        // Actions are disabled before setProperty, and the view is given a
                        // CollageRefreshAction for this holder.
                        holder.setActionsEnabled(false)
                        holder.bindDuration(collageProperty)
                        holder.collageView.setProperty(collageProperty, CollageRefreshAction(holder))
                    }
                    CreationKind.MOVIE -> {
                        val holder = viewHolder as MovieHolder

                        // Movie cards have no skip check, so every bind resets actions, size and
                        // thumbnail. Actions are enabled only when the movie has an object URI.
                        val movieProperty = data as MovieProperty
                        holder.property = movieProperty

                        holder.setActionsEnabled(movieProperty.objectUri != null)
                        holder.missingImageView.visibility = View.GONE

                        holder.bindDuration(movieProperty)

                        // Positive dimensions give 16:9 or 3:4, depending on
                        // isWidthLargerOriented. Otherwise the thumbnail is made square.
                        if (movieProperty.width > 0 && movieProperty.height > 0) {
                            if (StoryLayoutUtils.isWidthLargerOriented(movieProperty.width, movieProperty.height, movieProperty.orientation)) {
                                StoryLayoutUtils.applyDimensionRatio(holder.thumbnail, 16.0f, 9.0f)
                            } else {
                                StoryLayoutUtils.applyDimensionRatio(holder.thumbnail, 3.0f, 4.0f)
                            }
                        } else {
                            StoryLayoutUtils.applyDimensionRatio(holder.thumbnail, 1.0f, 1.0f)
                        }

                        // Only NONE and COMPLETE touch the thumbnail. Any other status keeps
                        // whatever this view showed before.
                        when (movieProperty.status) {
                            MovieProperty.Status.NONE -> holder.clearThumbnail()
                            MovieProperty.Status.COMPLETE -> {
                                val thumbnailUri = movieProperty.thumbnailUri
                                if (thumbnailUri == null) {
                                    holder.clearThumbnail()
                                } else {
                                    val provider = NetworkThumbnailProvider(thumbnailUri)
                                    // Any pending load into this ImageView is cancelled before the
                                    // cache check, so an earlier card's request cannot land here
                                    // later.
                                    ImageManager.cancelLoad(holder.thumbnail)

                                    val bitmapData = ImageCacheManager.getInstance().getBitmapData(provider, null, true)
                                    // A usable cached bitmap is shown at once together with the
                                    // running time. On a miss the running time stays hidden, the
                                    // image is blanked, and a network request with a
                                    // MovieLoadListener for this holder is started.
                                    if (BitmapData.isUsable(bitmapData)) {
                                        CrossFadeDrawable.show(holder.thumbnail, bitmapData, false)
                                        holder.setRunningTimeVisible(true)
                                    } else {
                                        holder.setRunningTimeVisible(false)
                                        holder.thumbnail.setImageBitmap(null)
                                        val request = ImageManager.builderFor(provider)
                                        request.options.memoryPolicy = ThumbnailKey.screenailThumbnail
                                        request.options.listener = MovieLoadListener(holder)
                                        request.into(holder.thumbnail)
                                    }
                                }
                            }
                            else -> {
                                // do nothing
                            }
                        }

                    }
                    CreationKind.ALBUM -> {
                        val holder = viewHolder as AlbumHolder

                        val albumProperty = data as AlbumProperty
                        holder.property = albumProperty

                        // The new property is stored first, and the thumbnail decides whether the
                        // feed changed. If it did not, nothing else is rebound.
                        if (!holder.thumbnail.isFeedChanged(albumProperty)) {
                            return
                        }

                        // Actions are enabled only when the album holds at least one item.
                        holder.setActionsEnabled(albumProperty.albumCount > 0)
                        holder.iconView.setImageResource(R.drawable.icon_24_story_album)

                        val startTime = albumProperty.startTime
                        val endTime = albumProperty.endTime
                        val dateRange = StoryLayoutUtils.formatDateRange(startTime, endTime)
                        // A non-empty memo becomes the title, with the date range in a separate
                        // time line. Without a memo the date range is the title, enabled only when
                        // both start and end times exist, and the time line is hidden.
                        if (ValidatorUtil.isEmpty(albumProperty.memo).not()) {
                            holder.titleView.text = albumProperty.memo
                            holder.titleView.isEnabled = true
                            holder.timeView.text = dateRange
                            holder.timeView.visibility = View.VISIBLE
                        } else {
                            holder.titleView.text = dateRange
                            holder.titleView.isEnabled = startTime != null && endTime != null
                            holder.timeView.visibility = View.GONE
                        }

                        // Loaders left over from an earlier feed are cleared before the new one is
                        // shown.
                        holder.thumbnail.clearLoaders()
                        holder.thumbnail.showFeed(albumProperty)
                    }
                }
            }
        } else if (viewHolder is DummyBannerHolder) {
            if (data is AdViewState) {
                // The banner takes its height from the row data, and a height of 0 hides it. The
                // suggestion view follows the row's visible flag on its own.
                viewHolder.bannerView.layoutParams.height = data.data.height
                if (data.data.height == 0) {
                    viewHolder.bannerView.visibility = View.GONE
                } else {
                    viewHolder.bannerView.visibility = View.VISIBLE
                }
                viewHolder.autoSuggestionView.visibility = if (data.visible) View.VISIBLE else View.GONE
            }
        } else if (viewHolder is LoadMoreHolder) {
            if (data is IntHolder) {
                viewHolder.listener = this
                val footerViewHolder = viewHolder.footerView
                // 1 shows loading, 2 shows the load error and 3 hides everything. Any other value
                // leaves the footer as it was.
                when (data.value) {
                    1 -> footerViewHolder.showLoading()
                    2 -> footerViewHolder.showLoadError()
                    3 -> footerViewHolder.hideAll()
                }
            }
        } else if (viewHolder is MovieStatusHolder) {
            if (data is MovieProperty) {
                viewHolder.listener = this
                viewHolder.movie = data

                // Creation in progress shows a rotating loading view and hides the buttons. Both
                // failure states stop the rotation and show the button group with retry hidden,
                // and they differ only in the description text.
                when (data.status) {
                    MovieProperty.Status.CREATING -> {
                        viewHolder.loadingView.visibility = View.VISIBLE
                        viewHolder.loadingView.startRotation()

                        viewHolder.descriptionView.setText(R.string.story_movie_progress)
                        viewHolder.buttonGroup.visibility = View.GONE
                    }
                    MovieProperty.Status.FAIL -> {
                        viewHolder.loadingView.stopRotation()
                        viewHolder.loadingView.visibility = View.GONE

                        viewHolder.descriptionView.setText(R.string.story_movie_fail_create_desc)
                        viewHolder.buttonGroup.visibility = View.VISIBLE
                        viewHolder.retryButton.visibility = View.GONE
                    }
                    MovieProperty.Status.POLLING_FAIL -> {
                        viewHolder.loadingView.stopRotation()
                        viewHolder.loadingView.visibility = View.GONE

                        viewHolder.descriptionView.setText(R.string.story_movie_fail_loading_desc)
                        viewHolder.buttonGroup.visibility = View.VISIBLE
                        viewHolder.retryButton.visibility = View.GONE
                    }
                    else -> {
                        // do nothing
                    }
                }
            }
        }
    }
}
