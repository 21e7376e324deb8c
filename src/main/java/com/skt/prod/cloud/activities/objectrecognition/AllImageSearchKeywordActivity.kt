/*
 * Shows image-search keywords as a three-column grid, where each KeywordGroup is a full-width
 * title row followed by one cell per ImageSuggestKeyword. onCreate builds the views and registers
 * the presenter in CloudLabelImageManager's shared categoryCallbacks list. The presenter then
 * reports back through the KeywordListView methods. showItems flattens the groups into the
 * adapter's single items list. The adapter, SpanSizeLookup and ItemDecoration all hold that same
 * list by reference, so they agree on every position. onDestroy unregisters the presenter and lets
 * the manager release its worker once no listener remains.
 */
package com.skt.prod.cloud.activities.objectrecognition

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.AppContext
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.search.SearchActivity
import com.skt.prod.cloud.activities.search.SearchImageListActivity
import app.startup.BaseCloudApplication
import com.skt.prod.cloud.application.CloudApplication
import image.loader.ImageManager
import app.thumbnail.ThumbnailKey
import app.label.cache.CloudLabelImageManager
import app.network.NetworkStatusManager
import app.content.model.ImageSuggestKeyword
import app.content.model.KeywordGroup
import app.media.type.ContentTier as CloudListContentType
import app.image.source.ServerImageSource
import app.base.activity.ToolbarBaseActivity
import list.view.KeywordListView
import list.presenter.ListPresenter
import app.toast.CloudToast
import app.util.CloudUtils
import com.skt.prod.lib.stat.StatManager
import java.util.ArrayList

class AllImageSearchKeywordActivity : ToolbarBaseActivity(), KeywordListView {

    companion object {
        /**
         * Uses a plain explicit intent with no extras, so the screen always starts with no
         * arguments.
         */
        fun startLogged(context: Context) {
            context.startActivity(Intent(context, AllImageSearchKeywordActivity::class.java))
        }
    }

    override fun getScreenName(): String {
        return "gallery.classify.all"
    }

    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var refreshListView: RecyclerView
    lateinit var errorView: View
    lateinit var emptyView: View

    lateinit var adapter: Adapter

    /**
     * Read later in onCreate, so it must be assigned before presenter.view is set; the only call
     * before that point here is CloudUtils.injectActivity.
     */
    lateinit var presenter: ListPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        CloudUtils.injectActivity(this)
        super.onCreate(savedInstanceState)

        actionBar.setTitleText(getString(R.string.common_show_all))
        actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.white))
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.gray_12))
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, View.OnClickListener { finish() })

        // The layout is inflated into contentLayout, so every findViewById below searches
        // contentLayout rather than the activity root.
        layoutInflater.inflate(R.layout.activity_all_label_category, contentLayout)

        refreshLayout = contentLayout.findViewById(R.id.refresh_layout)
        refreshListView = contentLayout.findViewById(R.id.thumbnail_list)

        // The adapter keeps the RecyclerView so that cell sizes can be computed from its current
        // width at bind time.
        adapter = Adapter(layoutInflater, refreshListView)

        // Called with the keyword behind the tapped cell; the else branch opens the image list for
        // that keyword with the TTL content type, then logs a tap event and the keyword's
        // logParams.
        adapter.onItemClickListener = { item ->
            if (NetworkStatusManager.getInstance().isSupported) {
                CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            } else {
                SearchImageListActivity.openLogged(this,
                        SearchActivity.SearchKeywordModel(
                                item.name,
                                item.value,
                                null,
                                CloudListContentType.TTL,
                                null
                        ),
                        null,
                        "gallery.classify.class"
                )

                ((AppContext.application as BaseCloudApplication).getStatApi() as StatManager).logEvent(getScreenName(), "class", "tap")
                ((AppContext.application as BaseCloudApplication).getStatApi() as StatManager).logParams("gallery.classify.all", item.logParams)
            }

        }

        // Three spans per row; spanSizeLookup gives title rows all 3 spans, so each group starts
        // on a new row.
        refreshListView.layoutManager = GridLayoutManager(this, 3).apply {
            spanSizeLookup = adapter.spanSizeLookup
        }
        refreshListView.addItemDecoration(adapter.itemDecoration)
        refreshListView.adapter = adapter

        errorView = contentLayout.findViewById(R.id.error_view)

        emptyView = contentLayout.findViewById(R.id.empty_view)
        emptyView.findViewById<TextView>(R.id.tv_view_file_empty_title).setText(R.string.gallery_none_photo_desc)

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.orange))
        refreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this, R.color.white))

        // A pull-to-refresh asks the presenter to reload; every view callback below resets
        // isRefreshing when a result arrives.
        refreshLayout.setOnRefreshListener {
            presenter.refresh()
        }

        // Must be attached before registering below, because the cached branch calls onSuccess
        // synchronously and the presenter reports to this view at once.
        presenter.view = this

        hideContent()

        // The first listener starts a load; later ones get the result already held.
        CloudLabelImageManager.instance.run {
            // needRefresh is true only if no listener was registered before this one. The first
            // open screen posts loadCategoriesTask; a second screen opened while the first is
            // alive gets cachedImages straight away.
            var needRefresh = !categoryCallbacks.isNotEmpty()
            categoryCallbacks.add(presenter)
            if (needRefresh) {
                post(loadCategoriesTask)
            } else {
                presenter.onSuccess(cachedImages)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        refreshListView.removeItemDecoration(adapter.itemDecoration)

        refreshLayout.isRefreshing = false

        // Detaching the view stops a late result from touching the destroyed views.
        presenter.view = null

        CloudLabelImageManager.instance.run {
            categoryCallbacks.remove(presenter)
            // Runs only after this presenter is removed, so the worker can be seen as idle when
            // this was the last listener.
            releaseWorkerIfIdle()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinding recomputes cell sizes from the RecyclerView width after a rotation or a size
        // change.
        adapter.notifyDataSetChanged()
    }

    override fun showItems(items: List<KeywordGroup>?) {
        // Flattens each group into its title followed by its labels: group A with labels a1 and a2
        // and group B with b1 become [A, a1, a2, B, b1]. A null list leaves the grid empty, and
        // labels!! throws if a group has no labels list.
        adapter.items.clear()

        items?.forEach {
            adapter.items.add(it)
            adapter.items.addAll(it.labels!!)
        }

        adapter.notifyDataSetChanged()

        refreshLayout.isRefreshing = false
    }

    /**
     * Shows the error view in place of the empty view.
     */
    override fun showEmptyMessage(textId: Int) {
        errorView.visibility = View.VISIBLE
        emptyView.visibility = View.GONE

        refreshLayout.isRefreshing = false
    }

    override fun showEmpty() {
        errorView.visibility = View.GONE
        emptyView.visibility = View.VISIBLE

        refreshLayout.isRefreshing = false
    }

    override fun showLoading() {
        dismissBlocking(this)
    }

    override fun hideContent() {
        showBlocking(this)
    }

    override fun showContent() {
        errorView.visibility = View.GONE
        emptyView.visibility = View.GONE

        refreshLayout.isRefreshing = false
    }

    class TitleViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val titleView = v.findViewById<TextView>(R.id.tv_title)
        val countView = v.findViewById<TextView>(R.id.tv_count)
    }

    class ItemViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val thumbnailView = v.findViewById<ImageView>(R.id.iv_thumbnail)
        val nameView = v.findViewById<TextView>(R.id.tv_name)

        /**
         * The keyword whose thumbnail this holder last requested; rebinding the same keyword skips
         * reloading the image.
         */
        var boundItem: ImageSuggestKeyword? = null
    }

    class Adapter(val layoutInflater: LayoutInflater,
                  val parentView: RecyclerView): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Mixed list of KeywordGroup titles and ImageSuggestKeyword cells, in display order.
         */
        val items = ArrayList<Any>()
        val itemMargin = CloudApplication.getInstance().resources.getDimensionPixelSize(R.dimen.all_label_category_decoration_margin)

        val spanSizeLookup = SpanSizeLookup(items)
        val itemDecoration = ItemDecoration(items)

        var onItemClickListener: ((ImageSuggestKeyword) -> Unit)? = null

        init {
            // With stable ids, notifyDataSetChanged can match rows across refreshes.
            setHasStableIds(true)
        }

        override fun getItemId(position: Int): Long {
            // Keyword ids are the hash of value, group ids are the hash of name shifted left by 32
            // bits, and any other type gets NO_ID.
            return when (val item = items[position]) {
                is ImageSuggestKeyword -> item.value.hashCode().toLong()
                is KeywordGroup -> item.name.hashCode().toLong() shl 32
                else -> RecyclerView.NO_ID
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Type 1 is a group title, as set by getItemViewType; every other type is a keyword
            // cell.
            return if (viewType == 1) {
                val view = layoutInflater.inflate(R.layout.view_all_image_keyword_title, parent, false)
                TitleViewHolder(view)

            } else {
                val view = layoutInflater.inflate(R.layout.view_all_image_keyword_item, parent, false)

                // A single listener per view reads the keyword from view.tag, which
                // onBindViewHolder sets, so it always reports the currently bound item.
                view.setOnClickListener { _ ->
                    onItemClickListener?.let { onItemClickListener ->
                        onItemClickListener(view.tag as ImageSuggestKeyword)
                    }
                }

                ItemViewHolder(view)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is KeywordGroup -> 1
                else -> 0
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val item = items[position]) {
                is KeywordGroup -> {
                    (holder as TitleViewHolder).run {
                        titleView.text = item.name
                        countView.text = String.format(CloudApplication.getInstance().getString(R.string.search_result_format), item.labels!!.size)
                    }
                }
                is ImageSuggestKeyword -> {
                    (holder as ItemViewHolder).run {
                        // Cells are square and sized to fill three columns. With a margin of 8 and
                        // a width of 1080: spacing is 16, so the size is (1080 - 48) / 3 = 344.
                        // The decoration adds 8 on each side, giving 3 × (344 + 16) = 1080.
                        val spacing = itemMargin * 2
                        val containerWidth = parentView.width
                        val imageSize = (containerWidth - spacing * 3) / 3

                        itemView.layoutParams = ViewGroup.LayoutParams(imageSize, imageSize)
                        itemView.tag = item

                        nameView.text = item.name

                        // Compared with equals. On a change, the old bitmap is cleared and its
                        // pending load cancelled so that a recycled view never shows the previous
                        // keyword's image.
                        if (boundItem != item) {
                            thumbnailView.setImageBitmap(null)
                            ImageManager.cancelLoad(thumbnailView)
                            val request = ImageManager.builderFor(ServerImageSource(item))
                            // Requests the small thumbnail variant for grid cells.
                            request.options.memoryPolicy = ThumbnailKey.smallThumbnail
                            request.into(thumbnailView)
                            boundItem = item
                        }
                    }
                }
            }
        }

        /**
         * Takes the same list instance as the adapter, so span sizes always follow the adapter's
         * positions.
         */
        class SpanSizeLookup(val items: List<Any>): GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (items[position]) {
                    is KeywordGroup -> 3
                    else -> 1
                }
            }
        }

        class ItemDecoration(val items: List<Any>): RecyclerView.ItemDecoration() {
            /**
             * Uses the same dimension as the adapter's itemMargin; the adapter's size formula
             * relies on this decoration adding exactly that margin on each side.
             */
            val margin = CloudApplication.getInstance().resources.getDimensionPixelSize(R.dimen.all_label_category_decoration_margin)

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)

                // A view that has no adapter position, for example one being removed, gets no
                // offsets.
                if (position == RecyclerView.NO_POSITION)
                    return

                // Title rows get no offsets and span the full width.
                if (items[position] is KeywordGroup)
                    return

                // Items in the row right below a title get no top margin.
                val start = Math.max(0, position - 3)
                var titleFound = false
                for (titlePosition in position downTo start) {
                    if (items[titlePosition] is KeywordGroup) {
                        titleFound = true
                        break
                    }
                }

                outRect.run {
                    top = if (titleFound) 0 else margin
                    left = margin
                    right = margin
                    bottom = margin
                }
            }
        }
    }
}
