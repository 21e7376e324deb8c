/*
 * Shows one search's results in four sections, photos, stories, folders and files, each with its
 * own container, count label, RecyclerView and "more" button. Every section starts with an empty
 * adapter; clicks, "more" taps and file options go through the presenter, which is always cast to
 * SearchResultPresenter, and each tap is logged under getStatName(). Refreshing means handing the
 * hosting SearchActivity's keywordModel back to the presenter again. That happens on resume, after
 * most FileTransferTask callbacks and after some share results. File options from the bottom sheet
 * are dispatched by onFileAction to fileAction, and copy and move finish in onActivityResult.
 */
package app.search

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.animation.CloudFileImageProvider
import app.animation.NetworkThumbnailProvider
import app.base.activity.BaseActivity
import app.base.activity.SelectableItem
import app.browse.main.TagHolder
import app.club.ui.holder.RowViewHolder
import app.cloud.filelist.callback.FileLoadCallbacks
import app.cloud.filelist.callback.FileTransferTask
import app.content.model.MediaCategory
import app.evtano.FileOpener
import app.fileoption.FileOptionHelper
import app.image.source.ThumbnailSource
import app.overquota.OverQuotaDeleteController
import app.recycler.decor.ListDividerDecoration
import app.search.highlight.CaptionHighlightViewHolder
import app.search.highlight.GridHighlightViewHolder
import app.search.presenter.SearchResultPresenter
import app.thumbnail.ThumbnailKey
import app.ui.base.list.DialogHostFragment
import app.ui.dialog.OptionBottomSheet
import app.util.CloudUtils
import app.util.Utilities
import app.util2.DateTimeUtils
import app.util2.ValidatorUtil
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.main.FolderContentActivity
import com.skt.prod.cloud.activities.search.SearchActivity
import com.skt.prod.cloud.activities.share.ShareFolderSettingActivity
import com.skt.prod.cloud.activities.story.collage.view.CollageImageView
import com.skt.prod.cloud.activities.view.imageview.RoundedRectImageView
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.story.AlbumProperty
import com.skt.prod.cloud.model.story.AnimationProperty
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.model.story.CollageProperty
import com.skt.prod.cloud.model.story.MovieProperty
import com.skt.prod.lib.stat.StatManager
import image.loader.ImageManager
import app.common.CollectionUtil
import com.skt.prod.cloud.activities.share.LinkShareSettingActivity

/**
 * Acts both as the StoryView the presenter drives and as a DialogHostFragment, whose dialog slot
 * showFileOptions fills and dismissDialog clears.
 */
class SearchResultFragment() : StoryView, DialogHostFragment() {

    /**
     * Must be assigned before onResume, because onResume, bindSearchResult and every click handler
     * read it without a check; only onDestroy guards it with isInitialized.
     */
    lateinit var presenter: StoryPresenter
    /**
     * Each section keeps the same five views, and all are bound in onCreateView; only the inner
     * "more" buttons are private, since nothing outside this class needs their listeners.
     */
    lateinit var photoContainer: View
    lateinit var photoRecyclerView: RecyclerView
    lateinit var photoCount: TextView
    lateinit var photoMoreBtnView: View
    private lateinit var photoMoreBtn: View
    lateinit var storyContainer: View
    lateinit var storyRecyclerView: RecyclerView
    lateinit var storyCount: TextView
    lateinit var storyMoreBtnView: View
    private lateinit var storyMoreBtn: View
    lateinit var folderContainer: View
    lateinit var folderRecyclerView: RecyclerView
    lateinit var folderCount: TextView
    lateinit var folderMoreBtnView: View
    private lateinit var folderMoreBtn: View
    lateinit var fileContainer: View
    lateinit var fileRecyclerView: RecyclerView
    lateinit var fileCount: TextView
    lateinit var fileMoreBtnView: View
    private lateinit var fileMoreBtn: View
    lateinit var emptyView: View
    /**
     * Built at the end of onCreateView. Between a copy or move and its result, it holds the
     * selection in pendingFiles or pendingMoveFiles for onActivityResult.
     */
    lateinit var fileAction: FileTransferTask

    override fun onDestroy() {
        super.onDestroy()
        // A fragment destroyed before a presenter was set would throw on the uninitialized
        // lateinit without this check.
        if (::presenter.isInitialized) {
            presenter.onFinished()
        }
    }

    override fun onResume() {
        super.onResume()
        // The fragment is handed to the presenter before the keyword is pushed. The cast in the
        // next step assumes the host is a SearchActivity and throws ClassCastException for any
        // other activity.
        presenter.onItem(this)
        activity?.let {
            (presenter as SearchResultPresenter).setKeyword((it as SearchActivity).keywordModel)
        }
    }

    /**
     * Used as the screen argument of every logEvent call here and of
     * FileOptionHelper.logOptionStat.
     */
    override fun getStatName(): String? {
        return "search.result.main"
    }

    /**
     * Only delegates, so unregistering behaves exactly as in the base class; FileOpener's finish
     * callback in openMediaViewer calls it.
     */
    override fun unregisterFromActivity() {
        super.unregisterFromActivity()
    }

    /**
     * Builds a throwaway folder record. A folder (subType 2) opens itself under its own name; any
     * other item opens its parent folder, and only the folder branch fills fileName. For the root
     * folder the title is always R.string.common_folder. Example: a file whose parentFolderId
     * equals rootFolderId opens the root titled common_folder.
     */
    fun openFolder(data: FileData) {
        val folder = FileData()
        // sub type 2 is a folder
        folder.subType = 2
        if (data.subType == 2) {
            folder.folderId = data.folderId
            folder.fileName = data.fileName
        } else {
            folder.folderId = data.parentFolderId
        }
        FolderContentActivity.startFolder(
            activity,
            folder.folderId,
            if (folder.folderId == (CloudPreferenceManager.getInstance() as CloudPreferenceManager)
                    .rootFolderId
            ) getString(
                R.string.common_folder
            ) else folder.fileName, -1L, null
        )
    }

    /**
     * Holds no view references; onBindViewHolder looks up the thumbnail each time it binds.
     */
    private inner class PhotoViewHolder(v: View) :
        RecyclerView.ViewHolder(v)

    /**
     * items is a var so the list can be swapped. clickListener receives the item and the adapter
     * position captured when the row was bound.
     */
    inner class PhotoAdapter(
        var items: List<FileData>,
        private val clickListener: (FileData, Int) -> Unit
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return PhotoViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_search_photo_item, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Exposes the same list, so the click lambda in onCreateView can pass the whole result set
         * to the photo viewer rather than one photo.
         */
        val photoList: List<FileData>
            get() = items

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as PhotoViewHolder
            val item = items[position]
            val imageView = viewHolder.itemView.findViewById<RoundedRectImageView>(R.id.thumbnail)
            // A recycled holder may still have a load pending for its previous photo. Cancelling
            // it keeps a late result from landing on this item.
            ImageManager.cancelLoad(imageView)
            // gray_11 is the placeholder, and FileThumbnailCallback restores the same color when
            // the load fails.
            ImageManager.loadImage(
                imageView,
                item,
                R.color.gray_11,
                FileThumbnailCallback(viewHolder, item, clickListener, position),
                ThumbnailKey.largeThumbnail
            )
            // The listener is rebuilt on every bind, so the item and position it carries always
            // match the row now shown.
            viewHolder.itemView.setOnClickListener(
                FileItemClickListener(
                    viewHolder,
                    item,
                    clickListener,
                    position
                )
            )
        }
    }

    /**
     * Sizes the collage canvas once per holder to one of three grid columns: (screenWidth - 2 ×
     * side padding) / 3 - 2 × item margin, in integer division. Example: width 1080, padding 48,
     * margin 8 gives (1080 - 96) / 3 - 16 = 312 px.
     */
    private inner class CollageViewHolder(v: View) :
        RecyclerView.ViewHolder(v) {
        val thumbnail: CollageImageView

        init {
            thumbnail = v.findViewById(R.id.thumbnail)
            thumbnail.borderWidth = resources.getDimensionPixelSize(R.dimen.dp_1)
            val itemMargin =
                (CloudApplication.getInstance().resources.getDimensionPixelSize(R.dimen.search_result_item_margin) * 2)
            thumbnail.resetCanvas(
                ((CloudUtils.getScreenWidth(v.context) - (CloudApplication.getInstance().resources.getDimensionPixelSize(
                    R.dimen.search_result_side_padding
                ) * 2)) / 3) - itemMargin
            )
        }
    }

    /**
     * Holds no view references; bind looks up the thumbnail and badge each time.
     */
    private inner class CardViewHolder(v: View) :
        RecyclerView.ViewHolder(v)

    /**
     * Story cards of mixed property types, mapped to view types by getItemViewType.
     */
    inner class CardAdapter(var cards: List<BaseProperty>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Type 1 is an album or animation card and type 2 a collage. Any other type, including
            // the 0 that getItemViewType returns for movies and unknown properties, throws here,
            // so cards must hold only album, animation or collage properties.
            when (viewType) {
                1 -> return CardViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_search_card_item, parent, false)
                )

                2 -> return CollageViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_search_collage_item, parent, false)
                )

                else -> throw IllegalArgumentException("unknown view type.")
            }
        }

        override fun getItemCount(): Int {
            return cards.size
        }

        override fun getItemViewType(position: Int): Int {
            // An out-of-range position falls back to 0 instead of indexing past the list.
            if (position < 0 || position >= cards.size) {
                return 0
            }
            val property = cards[position]
            if (property is MovieProperty) {
                return 0
            }
            // Example: an AlbumProperty maps to 1, a CollageProperty to 2, anything else to 0.
            return if (property is AnimationProperty || property is AlbumProperty) 1 else if (property is CollageProperty) 2 else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Bind switches on the same mapping as creation, so the holder casts in each branch
            // match the holder that was created.
            when (getItemViewType(position)) {
                1 -> {
                    val viewHolder = holder as CardViewHolder
                    val property = cards[position]
                    val view = viewHolder.itemView
                    val imageView = view.findViewById<RoundedRectImageView>(R.id.thumbnail)
                    val badgeView = view.findViewById<ImageView>(R.id.icon)
                    // An album uses its first feed entry's file. An animation uses its own
                    // thumbnailUri if present, else its first animation's file. An empty list
                    // leaves source null.
                    var source: ThumbnailSource? = null
                    if (property is AlbumProperty) {
                        if (!property.albumFeedList.isEmpty()) {
                            val desc = property.albumFeedList[0]
                            source =
                                CloudFileImageProvider(desc.fileId, desc.thumbnailUri)
                        }
                        badgeView.setImageResource(R.drawable.icon_20_badge_album)
                    } else if (property is AnimationProperty) {
                        val thumbnailUri = property.thumbnailUri
                        if (thumbnailUri != null) {
                            source = NetworkThumbnailProvider(thumbnailUri)
                        } else {
                            val animationList = property.animationList
                            if (animationList != null && !animationList.isEmpty()) {
                                val firstAnimation = animationList[0]
                                source = CloudFileImageProvider(firstAnimation.fileId, firstAnimation.thumbnailUri)
                            }
                        }
                        badgeView.setImageResource(R.drawable.icon_20_badge_gif)
                    }
                    // The load is only started when a source was found.
                    if (source != null) {
                        ImageManager.loadImage(
                            imageView,
                            source,
                            R.color.gray_11,
                            StoryThumbnailCallback(imageView, source, viewHolder, property),
                            ThumbnailKey.largeThumbnail
                        )
                    }
                    // Without a source the image is cleared, so a recycled card does not keep the
                    // previous story's picture.
                    if (source == null) {
                        imageView.setImageDrawable(null)
                    }
                    // Rebound on every bind, so the listener always carries the card now shown.
                    view.setOnClickListener(StoryItemClickListener(viewHolder, property))
                }

                2 -> {
                    val h = holder as CollageViewHolder
                    // Type 2 is only returned for CollageProperty, so this cast holds.
                    val item = cards[position] as CollageProperty
                    (h.itemView.findViewById<View>(R.id.icon) as ImageView).setImageResource(R.drawable.icon_20_badge_collage)
                    h.thumbnail.setProperty(item, null)
                    h.itemView.setOnClickListener(StoryCardClickListener(h, item))
                }

                else -> {}
            }
        }
    }

    /**
     * Refreshes by re-pushing the host activity's keyword to the presenter. It does nothing while
     * detached and assumes the host is a SearchActivity.
     */
    fun bindSearchResult() {
        activity?.let {
            (presenter as SearchResultPresenter).setKeyword((it as SearchActivity).keywordModel)
        }
    }

    /**
     * Delegates to the base class's refresh.
     */
    override fun refreshFragment() {
        super.refresh()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base view is discarded; only fragment_search_result is returned.
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_search_result, container, false)
        photoContainer = rootView.findViewById(R.id.photoContainer)
        photoRecyclerView = rootView.findViewById(R.id.photoRecyclerView)
        photoCount = rootView.findViewById(R.id.photoCount)
        photoMoreBtnView = rootView.findViewById(R.id.photoMoreBtnView)
        photoMoreBtn = rootView.findViewById(R.id.photoMoreBtn)
        // Four columns for photos, against three for stories.
        photoRecyclerView.layoutManager =
            GridLayoutManager(
                photoRecyclerView.context,
                4
            )
        photoRecyclerView.setHasFixedSize(true)
        // The lambda passes the adapter's full photoList and the tapped position, so the viewer
        // can page through every result, then logs the tap. The photo's extraData is logged under
        // "img.detail" only when non-null. The trailing Unit matches the (FileData, Int) -> Unit
        // type.
        photoRecyclerView.setAdapter(
            PhotoAdapter(
                ArrayList<FileData>()
            ) { fileData: FileData, position: Int ->
                (presenter as SearchResultPresenter).openPhotoViewer(
                    (photoRecyclerView.adapter as PhotoAdapter).photoList,
                    fileData,
                    position
                )
                (CloudApplication.getInstance().getNetworkService() as StatManager).logEvent(
                    this.statName, "photo", "tap"
                )
                val map = fileData.extraData
                if (map != null) {
                    (CloudApplication.getInstance().getNetworkService() as StatManager).logParams(
                        "img.detail",
                        map
                    )
                }
                Unit
            })
        photoMoreBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View?) {
                // Taps arriving after the fragment is detached are ignored, along with their stat
                // event.
                if (activity != null) {
                    (presenter as SearchResultPresenter).openPhotoSearch()
                    (CloudApplication.getInstance().getNetworkService() as StatManager)
                        .logEvent(
                            this@SearchResultFragment.statName,
                            "photomore",
                            "tap"
                        )
                }
            }
        })
        storyContainer = rootView.findViewById(R.id.storyContainer)
        storyRecyclerView = rootView.findViewById(R.id.storyRecyclerView)
        storyCount = rootView.findViewById(R.id.storyCount)
        storyMoreBtnView = rootView.findViewById(R.id.storyMoreBtnView)
        storyMoreBtn = rootView.findViewById(R.id.storyMoreBtn)
        // Three columns, matching the width CollageViewHolder computes for its canvas.
        storyRecyclerView.layoutManager =
            GridLayoutManager(
                storyRecyclerView.context,
                3
            )
        storyRecyclerView.setHasFixedSize(true)
        storyRecyclerView.setAdapter(CardAdapter(ArrayList<BaseProperty>()))
        storyMoreBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View?) {
                if (activity != null) {
                    (presenter as SearchResultPresenter).openStorySearch()
                    (CloudApplication.getInstance().getNetworkService() as StatManager).logEvent(
                        this@SearchResultFragment.statName,
                        "storymore",
                        "tap"
                    )
                }
            }
        })
        folderContainer = rootView.findViewById(R.id.folderContainer)
        folderRecyclerView = rootView.findViewById(R.id.folderRecyclerView)
        folderCount = rootView.findViewById(R.id.folderCount)
        folderMoreBtnView = rootView.findViewById(R.id.folderMoreBtnView)
        folderMoreBtn = rootView.findViewById(R.id.folderMoreBtn)
        folderRecyclerView.layoutManager =
            LinearLayoutManager(folderRecyclerView.context)
        folderRecyclerView.setHasFixedSize(true)
        // Folders and files share FileAdapter; each row's holder is chosen from its subType, not
        // from which list it is in.
        folderRecyclerView.setAdapter(FileAdapter(ArrayList<FileData>()))
        // Same divider setup as the file list below.
        folderRecyclerView.addItemDecoration(
            ListDividerDecoration(
                R.drawable.list_divider_gray_12,
                1,
                intArrayOf(-0x1)
            )
        )
        folderMoreBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View?) {
                if (activity != null) {
                    (presenter as SearchResultPresenter).openFolderSearch()
                    (CloudApplication.getInstance().getNetworkService() as StatManager).logEvent(
                        this@SearchResultFragment.statName,
                        "foldermore",
                        "tap"
                    )
                }
            }
        })
        fileContainer = rootView.findViewById(R.id.fileContainer)
        fileRecyclerView = rootView.findViewById(R.id.fileRecyclerView)
        fileCount = rootView.findViewById(R.id.fileCount)
        fileMoreBtnView = rootView.findViewById(R.id.fileMoreBtnView)
        fileMoreBtn = rootView.findViewById(R.id.fileMoreBtn)
        this.fileRecyclerView.layoutManager =
            LinearLayoutManager(this.fileRecyclerView.context)
        this.fileRecyclerView.setHasFixedSize(true)
        this.fileRecyclerView.setAdapter(FileAdapter(ArrayList<FileData>()))
        this.fileRecyclerView.addItemDecoration(
            ListDividerDecoration(
                R.drawable.list_divider_gray_12,
                1,
                intArrayOf(-0x1)
            )
        )
        this.fileMoreBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View?) {
                if (this@SearchResultFragment.activity != null) {
                    (this@SearchResultFragment.presenter as SearchResultPresenter).openFileSearch()
                    (CloudApplication.getInstance().getNetworkService() as StatManager).logEvent(
                        this@SearchResultFragment.statName,
                        "filemore",
                        "tap"
                    )
                }
            }
        })
        emptyView = rootView.findViewById(R.id.emptyView)
        // Hidden at creation; this class never shows it again.
        emptyView.visibility = View.GONE

        // file operation
        fileAction = FileTransferTask(
            this,
            -1L,
            object : FileLoadCallbacks {
                override fun onLoaded() {
                }

                override fun onEmpty() {
                }

                override fun onError() {
                }

                override fun onRefreshRequested() {
                    bindSearchResult()
                }

                override fun onLoading() {
                    bindSearchResult()
                }

                override fun onFilesLoaded(seq: Long, fileList: List<FileData>) {
                    bindSearchResult()
                }

                override fun onFilesAdded(files: kotlin.collections.Collection<FileData?>) {
                    bindSearchResult()
                }

                override fun onItemChanged(callback: TagHolder?) {
                }

                override fun onFileUpdated(fileData: FileData) {
                    bindSearchResult()
                }

                override fun onFilesSet(list: List<FileData>) {
                    bindSearchResult()
                }
            }
        )
        return rootView
    }

    /**
     * keyword is read only in onCreateViewHolder, so changing it later affects only holders
     * created afterwards, not those already on screen.
     */
    inner class FileAdapter(
        var files: List<FileData>,
        var keyword: String = ""
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_default_file_list_item, parent, false)
            // subType 1 gets a caption holder and any other subType a grid holder.
            // onBindViewHolder splits on the same test, so its casts match.
            if (viewType == 1) {
                return CaptionHighlightViewHolder(v, keyword, true)
            }
            return GridHighlightViewHolder(v, keyword, true)
        }

        /**
         * subType is used directly as the view type; for example 2 for a folder falls into the
         * grid-holder branch.
         */
        override fun getItemViewType(position: Int): Int {
            return files[position].subType
        }

        override fun getItemCount(): Int {
            return files.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // sub type 1 is a file
            if (files[position].subType == 1) {
                // File rows: select opens the option menu and action opens the file.
                val captionHighlightViewHolder = holder as CaptionHighlightViewHolder?
                captionHighlightViewHolder!!.bindRow(
                    SelectableItem<FileData>(
                        files[position]
                    )
                )
                // Wraps the presenter call in a block given to
                // OverQuotaDeleteController.runIfUserOverDisk. It passes the whole files list with
                // the tapped item.
                captionHighlightViewHolder.selectListener =
                    object : RowViewHolder.RowSelectListener<Any?> {
                        override fun onRowSelect(row: Any?) {
                            val item: SelectableItem<*>? = row as SelectableItem<*>?
                            if (item!!.data != null) {
                                OverQuotaDeleteController.runIfUserOverDisk(activity) {
                                    presenter.onFileMoreClicked(item.data as FileData, files)
                                }
                            }
                        }
                    }
                // Opens the tapped file through the presenter, then logs the tap as
                // "listoption.main".
                captionHighlightViewHolder.actionListener =
                    object : RowViewHolder.RowSelectListener<Any?> {
                        override fun onRowSelect(row: Any?) {
                            val item: SelectableItem<*>? = row as SelectableItem<*>?
                            if (item!!.data != null) {
                                (presenter as SearchResultPresenter).onFileClicked(
                                    item.data as FileData
                                )
                                (CloudApplication.getInstance().getNetworkService() as StatManager).logEvent(
                                    this@SearchResultFragment.statName,
                                    "listoption.main",
                                    "tap"
                                )
                            }
                        }
                    }
            } else {
                // Folder rows and every other non-1 subType land here.
                val viewHolder = holder as GridHighlightViewHolder?
                viewHolder!!.bindRow(SelectableItem<FileData>(files[position]))
                viewHolder.selectListener =
                    object : RowViewHolder.RowSelectListener<Any?> {
                        override fun onRowSelect(row: Any?) {
                            val item: SelectableItem<*>? = row as SelectableItem<*>?
                            if (item!!.data != null) {
                                // Opens the folder through the presenter's view, not this
                                // instance. If the presenter has no view, the folder is not
                                // opened, but the stat below is still logged.
                                val resultView = (presenter as SearchResultPresenter).view
                                if (resultView != null) {
                                    (resultView as SearchResultFragment).openFolder(item.data as FileData)
                                }
                                (CloudApplication.getInstance().getNetworkService() as StatManager).logEvent(
                                    this@SearchResultFragment.statName,
                                    "folder",
                                    "tap"
                                )
                                // Folder details are logged under "fldr.detail" only when
                                // extraData is non-null.
                                val map = (item.data as FileData).extraData
                                if (map != null) {
                                    (CloudApplication.getInstance().getNetworkService() as StatManager).logParams(
                                        "fldr.detail",
                                        map
                                    )
                                }
                            }
                        }
                    }
                // Same behaviour as the file row's action listener.
                viewHolder.actionListener =
                    object : RowViewHolder.RowSelectListener<Any?> {
                        override fun onRowSelect(row: Any?) {
                            val item: SelectableItem<*>? = row as SelectableItem<*>?
                            if (item!!.data != null) {
                                (presenter as SearchResultPresenter).onFileClicked(
                                    item.data as FileData
                                )
                                (CloudApplication.getInstance().getNetworkService() as StatManager).logEvent(
                                    this@SearchResultFragment.statName,
                                    "listoption.main",
                                    "tap"
                                )
                            }
                        }
                    }
            }
        }

    }

    /**
     * Any open dialog is dismissed first, so only one option sheet is shown at a time.
     */
    fun showFileOptions(
        data: FileData,
        options: IntArray,
        itemClickListener: OptionBottomSheet.OptionClickListener
    ) {
        dismissDialog()
        // Folders show fileAction's count text as the subtitle and no size. Other items show the
        // modified date, plus a formatted size only for subType 1.
        if (data.subType == 2) {
            val context = getContext()
            val fileName = data.fileName
            val count = fileAction.getFileCountText(CloudApplication.getInstance()
                .applicationContext, data)
            dialog = OptionBottomSheet.create(
                context,
                fileName,
                count,
                null,
                true, options, data
            )
        } else {
            dialog = OptionBottomSheet.create(
                getContext(), data.fileName,
                DateTimeUtils.format(data.modifiedYmdt, getString(R.string.cal_yyyyMMdd_and)),
                if (data.subType == 1) Utilities.formatFileSize(data.fileSize) else null,
                true, options, data
            )
        }
        // Reads the dialog property once, for setting the listener and showing it.
        val dialog = this.dialog
        dialog.clickListener = itemClickListener
        dialog.show()
    }

    /**
     * Action 21 is logged and opens the containing folder. Every other action is logged first and
     * then dispatched, and codes matching no branch are only logged.
     */
    fun onFileAction(action: Int, data: FileData) {
        // 21 shows the file in its folder
        if (action == 21) {
            FileOptionHelper.logOptionStat(this.statName, action, data)
            openFolder(data)
            return
        }
        FileOptionHelper.logOptionStat(this.statName, action, data)
        when (action) {
            // Toggles by the current flag: remove if already a favorite, else add.
            2 -> if (data.favoriteYn) fileAction.removeFavorite(data) else fileAction.addFavorite(
                data
            )

            // Copy and move only pick a target here. onActivityResult finishes them from
            // fileAction.pendingFiles (request 1004) or pendingMoveFiles (1005).
            3 -> fileAction.pickCopyTarget(listOf(data))
            4 -> fileAction.pickMoveTarget(listOf(data))
            // 6 and 20 both delete this single item.
            6, 20 -> fileAction.deleteFiles(
                listOf(
                    data
                )
            )

            7 -> fileAction.hideFiles(0L, listOf(data))
            9 -> fileAction.renameFile(data)
            // Uses request code 1008, whose result onActivityResult checks for resultCode 2.
            10 -> ShareFolderSettingActivity.startSendSettingFromFragment(
                this,
                1008,
                data
            )

            // Same toggle as 2, but using removeFavorites and addFavoriteWithLimit.
            11 -> if (data.favoriteYn) fileAction.removeFavorites(
                data
            ) else fileAction.addFavoriteWithLimit(data)

            13 -> fileAction.downloadWithPermission(listOf(data))
            // Decrypts an encrypted item and encrypts any other.
            14 -> if (data.encryptedYn) fileAction.decryptFile(
                data
            ) else fileAction.encryptFile(data)

            // 15 and 22 both open link sharing for this single item.
            15, 22 -> LinkShareSettingActivity.startLinkShare(activity, arrayListOf(data))
            16 -> fileAction.refreshShortcuts(listOf(data))
            17, 18 -> CollectionUtil.handleFileAction(
                activity as BaseActivity?,
                data
            )

            19 -> fileAction.shareFolder(data)
            37 -> fileAction.checkStoragePermission(
                data
            )

            else -> {}
        }
    }

    /**
     * Does nothing without a base activity. Cancelling the blocking dialog cancels the signal
     * given to FileOpener, and FileOpener's finish callback unregisters the fragment.
     */
    fun openMediaViewer(data: FileData, fileList: List<FileData>) {
        baseActivity?.let {
            val task = androidx.core.os.CancellationSignal()
            showBlockingDialog(
                false,
                DialogInterface.OnCancelListener {
                    task.cancel()
                })

            val op = FileOpener(
                0L,
                it,
                object : FileOpener.FinishCallback {
                    override fun onFinished() {
                        this@SearchResultFragment.unregisterFromActivity()
                    }
                },
                task
            )
            // An encrypted file is opened alone, without a list to page through.
            if (data.encryptedYn) {
                op.open(data)
            } else {
                // The list is narrowed to the tapped item's media family. Example: tapping a video
                // in [image, document, video] gives [image, video]; other types open alone.
                val sourceList = when {
                    data.fileType === MediaCategory.IMAGE || data.fileType === MediaCategory.VIDEO ->
                        fileList.filter { it.fileType === MediaCategory.IMAGE || it.fileType === MediaCategory.VIDEO }
                            .toList()

                    data.fileType === MediaCategory.MUSIC || data.fileType === MediaCategory.RECORD ->
                        fileList.filter { it.fileType === MediaCategory.MUSIC || it.fileType === MediaCategory.RECORD }
                            .toList()

                    else -> listOf(data)
                }
                // The filter can be empty when fileList holds nothing of the tapped item's family,
                // and then nothing is opened.
                if (!ValidatorUtil.isEmptyList(sourceList)) {
                    op.openWithList(ArrayList(sourceList), data)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The folder comes from "extra_selected_folder_key". Copying runs only on RESULT_OK with
        // both a folder and pending files.
        if (requestCode == 1004) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                val folder = data.getParcelableExtra<FileData>("extra_selected_folder_key")
                if (folder != null) {
                    val files = fileAction.pendingFiles
                    if (files != null) {
                        fileAction.copyFiles(folder, files)
                    }
                }
            }
            // Cleared on every 1004 result, so a cancelled picker leaves no stale selection for
            // the next copy.
            fileAction.pendingFiles = null
        } else if (requestCode == 1005) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                val folder = data.getParcelableExtra<FileData>("extra_selected_folder_key")
                if (folder != null) {
                    val files = fileAction.pendingMoveFiles
                    if (files != null) {
                        // The pending list is copied into a new ArrayList before moving.
                        fileAction.moveFiles(folder, ArrayList(files))
                    }
                }
            }
            // Cleared on every 1005 result, as pendingFiles is for copy.
            fileAction.pendingMoveFiles = null
        } else if (requestCode == 1007) {
            // A RESULT_OK result carrying "extra_share_folder" refreshes the results.
            if (data != null && resultCode == Activity.RESULT_OK) {
                val extraData =
                    data.getParcelableExtra<FileData>("extra_share_folder")
                if (extraData != null) {
                    bindSearchResult()
                }
            }
        } else if (requestCode == 1008) {
            // 1008 is launched by action 10. It refreshes only for resultCode 2, not RESULT_OK
            // (-1), and only when "extra_share_folder_data" is present.
            if (data != null && resultCode == 2) {
                val extraData =
                    data.getParcelableExtra<FileData>("extra_share_folder_data")
                if (extraData != null) {
                    bindSearchResult()
                }
            }
        }
    }

    /** Keeps a failed photo thumbnail on its placeholder. */
    inner class FileThumbnailCallback(
        private val holder: RecyclerView.ViewHolder,
        private val item: FileData,
        private val clickListener: (FileData, Int) -> Unit,
        private val position: Int
    ) : e.a.a.a.b.v.callback.FetchCallback {
        /**
         * A null or invalid result resets the view to gray_11, the same placeholder given to
         * loadImage; holder, item, clickListener and position are not read here.
         */
        override fun onResult(result: app.animation.BitmapData?) {
            if (result == null || !result.isValid) {
                holder.itemView.findViewById<RoundedRectImageView>(R.id.thumbnail)?.setImageResource(R.color.gray_11)
            }
        }

        override fun onCancel() {
        }
    }

    /** A tap on a photo hands it and its position to the adapter's listener. */
    inner class FileItemClickListener(
        private val holder: RecyclerView.ViewHolder,
        private val item: FileData,
        private val clickListener: (FileData, Int) -> Unit,
        private val position: Int
    ) : View.OnClickListener {
        /**
         * Uses the item and position captured at bind time.
         */
        override fun onClick(v: View?) {
            clickListener(item, position)
        }
    }

    /** Clears a story card whose thumbnail failed, so no stale picture stays on a recycled card. */
    inner class StoryThumbnailCallback(
        private val imageView: ImageView,
        private val source: ThumbnailSource,
        private val holder: RecyclerView.ViewHolder,
        private val property: BaseProperty
    ) : e.a.a.a.b.v.callback.FetchCallback {
        /**
         * A null or invalid result leaves the card blank, as when no source was found at bind.
         */
        override fun onResult(result: app.animation.BitmapData?) {
            if (result == null || !result.isValid) {
                imageView.setImageDrawable(null)
            }
        }

        override fun onCancel() {
        }
    }

    /** A tap on a story card opens the story. */
    inner class StoryItemClickListener(
        private val holder: RecyclerView.ViewHolder,
        private val property: BaseProperty
    ) : View.OnClickListener {
        /**
         * Every story type reaches the presenter through openFeed.
         */
        override fun onClick(v: View?) {
            presenter.openFeed(property)
        }
    }

    /** A tap on a collage card opens the collage. */
    inner class StoryCardClickListener(
        private val holder: RecyclerView.ViewHolder,
        private val property: CollageProperty
    ) : View.OnClickListener {
        /**
         * Collages take the same openFeed path as the other story cards.
         */
        override fun onClick(v: View?) {
            presenter.openFeed(property)
        }
    }
}
