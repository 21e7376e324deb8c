/*
 * Keeps one current search keyword and a nullable view, sends the combined search through the
 * repository, and spreads each response over four sections (photos, stories, folders, files) plus
 * an empty state on the fragment. setKeyword is the entry point: the same query reloads with
 * loadMore true, while a new non-empty query replaces the stored keyword and loads with loadMore
 * false, which may also record it as a recent keyword. The open*Search methods build a keyword
 * model marked MRE with a section display mode and start a dedicated screen. onItem must attach
 * the view before results can be drawn, and onFinished detaches it and resets the keyword. Click
 * handlers send files to an options sheet, an unzip dialog or a media viewer, and send stories to
 * their feed.
 */
package app.search.presenter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import unnamed.FileActionDialogListener
import app.common.CollectionUtil
import app.media.cursor.source.ArrayListMediaCursor
import app.media.type.ItemKind
import app.media.type.SearchType
import app.network.NetworkStatusManager
import app.overquota.OverQuotaDeleteController
import app.search.ImageViewerOpener
import app.search.MediaOptionClickListener
import app.search.SearchCallbacks
import app.search.SearchRepository
import app.search.SearchResultFragment
import app.search.SearchResultFragment.CardAdapter
import app.search.SearchResultFragment.FileAdapter
import app.search.SearchResultFragment.PhotoAdapter
import app.search.StoryPresenter
import app.search.StoryView
import app.cloud.search.model.SearchResults
import app.story.model.CreationKind
import app.toast.CloudToast
import app.ui.dialog.CloudDialog
import app.util3.FileUtils
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.search.FileSearchActivity
import com.skt.prod.cloud.activities.search.SearchActivity.SearchKeywordModel
import com.skt.prod.cloud.activities.search.SearchImageListActivity
import com.skt.prod.cloud.activities.story.search.StorySearchActivity
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.story.BaseProperty

class SearchResultPresenter(private val repository: SearchRepository) : StoryPresenter {
    /**
     * Set by onItem and cleared by onFinished; every method reaches the UI through a safe call on
     * it, so while it is null they do nothing.
     */
    var view: StoryView? = null
    /**
     * Replaced only by setKeyword with a different query and reset by onFinished.
     */
    private var keywordModel: SearchKeywordModel = SearchKeywordModel.createEmpty()

    override fun onItem(view: StoryView) {
        this.view = view
    }

    override fun openFileSearch() {
        // Built from the current model, this one carries the MRE source type and the file display
        // mode to the file search screen.
        val keywordModel = SearchKeywordModel(this.keywordModel)
        keywordModel.sourceType = SearchType.MRE
        keywordModel.displayMode = ItemKind.FILE
        (view as SearchResultFragment?)?.activity?.let {
            FileSearchActivity.startFileSearch(it, null, keywordModel, "search.result.file")
        }
    }

    override fun openFolderSearch() {
        val keywordModel = SearchKeywordModel(this.keywordModel)
        keywordModel.sourceType = SearchType.MRE
        keywordModel.displayMode = ItemKind.FLDR
        (view as SearchResultFragment?)?.activity?.let {
            FileSearchActivity.start(it, keywordModel, "search.result.folder")
        }
    }

    override fun openPhotoSearch() {
        val keywordModel = SearchKeywordModel(this.keywordModel)
        keywordModel.sourceType = SearchType.MRE
        keywordModel.displayMode = ItemKind.IMG
        (view as SearchResultFragment?)?.activity?.let {
            SearchImageListActivity.startWithKeyword(it, keywordModel, null, "search.result.photo")
        }
    }

    override fun openStorySearch() {
        val keywordModel = SearchKeywordModel(this.keywordModel)
        keywordModel.sourceType = SearchType.MRE
        keywordModel.displayMode = ItemKind.STRY
        (view as SearchResultFragment?)?.activity?.let {
            StorySearchActivity.launchSearch(it, keywordModel)
        }
    }

    /**
     * Starts the request and returns at once; the sections are filled later in the callback, and
     * the recent-keyword step below runs without waiting for the response.
     */
    fun loadSearchResults(loadMore: Boolean) {
        (view as SearchResultFragment?)?.refreshFragment()
        repository.loadSearchResult(keywordModel, object : SearchCallbacks.FileResultCallback {
            override fun onSearchResult(keyword: String, response: SearchResults?) {
                (view as SearchResultFragment?)?.apply {
                    // A response whose keyword differs from the current query leaves every section
                    // unchanged, so a slow answer to an earlier search cannot overwrite newer
                    // results.
                    if (keywordModel.queryKeyword == keyword) {
                        (photoRecyclerView.adapter as PhotoAdapter).apply {
                            // A null response yields an empty list, so a failed request clears the
                            // photo section instead of leaving the old items.
                            items = response?.imageResult?.images ?: arrayListOf()
                        }
                        if ((photoRecyclerView.adapter as PhotoAdapter).items.isNotEmpty()) {
                            photoContainer.visibility = View.VISIBLE
                            photoRecyclerView.adapter?.notifyDataSetChanged()
                            photoCount.text = String.format(CloudApplication.getInstance().getString(R.string.search_result_format), response?.imageResult?.totalCount ?: 0)
                        } else {
                            photoContainer.visibility = View.GONE
                        }
                        photoMoreBtnView.visibility = if (response?.imageResult?.nextCursorParams != null) View.VISIBLE else View.GONE
                        // An empty section still shows when more can be loaded: with no images but
                        // a next cursor, the more button is VISIBLE and the container takes that
                        // value; with neither, both are GONE.
                        photoContainer.visibility = if (photoContainer.visibility == View.GONE) photoMoreBtnView.visibility else View.VISIBLE

                        // Only album, collage and animated clip stories are listed
                        (storyRecyclerView.adapter as CardAdapter).apply {
                            // Other creation kinds are dropped here, so the count shown below
                            // comes from totalCount and can be larger than the number of cards.
                            cards = (response?.storyResult?.stories ?: arrayListOf<BaseProperty>()).filter { it.creationKind() == CreationKind.ALBUM || it.creationKind() == CreationKind.COLLAGE || it.creationKind() == CreationKind.ANIMATED_CLIP }
                        }
                        if ((storyRecyclerView.adapter as CardAdapter).cards.isNotEmpty()) {
                            storyContainer.visibility = View.VISIBLE
                            storyRecyclerView.adapter?.notifyDataSetChanged()
                            storyCount.text = String.format(CloudApplication.getInstance().getString(R.string.search_result_format), response?.storyResult?.totalCount ?: 0)
                        } else {
                            storyContainer.visibility = View.GONE
                        }
                        storyMoreBtnView.visibility = if (response?.storyResult?.nextCursorParams != null) View.VISIBLE else View.GONE
                        storyContainer.visibility = if (storyContainer.visibility == View.GONE) storyMoreBtnView.visibility else View.VISIBLE

                        (folderRecyclerView.adapter as FileAdapter).apply {
                            // The folder and file adapters receive the display keyword along with
                            // their lists.
                            this.keyword = keywordModel.displayKeyword
                            files = response?.folderResult?.folders ?: arrayListOf()
                        }
                        if ((folderRecyclerView.adapter as FileAdapter).files.isNotEmpty()) {
                            folderContainer.visibility = View.VISIBLE
                            folderRecyclerView.adapter?.notifyDataSetChanged()
                            folderCount.text = String.format(CloudApplication.getInstance().getString(R.string.search_result_format), response?.folderResult?.totalCount ?: 0)
                        } else {
                            folderContainer.visibility = View.GONE
                        }
                        folderMoreBtnView.visibility = if (response?.folderResult?.nextCursorParams != null) View.VISIBLE else View.GONE
                        folderContainer.visibility = if (folderContainer.visibility == View.GONE) folderMoreBtnView.visibility else View.VISIBLE

                        (fileRecyclerView.adapter as FileAdapter).apply {
                            this.keyword = keywordModel.displayKeyword
                            files = response?.fileResult?.files ?: arrayListOf()
                        }
                        if ((fileRecyclerView.adapter as FileAdapter).files.isNotEmpty()) {
                            fileContainer.visibility = View.VISIBLE
                            fileRecyclerView.adapter?.notifyDataSetChanged()
                            fileCount.text = String.format(CloudApplication.getInstance().getString(R.string.search_result_format), response?.fileResult?.totalCount ?: 0)
                        } else {
                            fileContainer.visibility = View.GONE
                        }
                        fileMoreBtnView.visibility = if (response?.fileResult?.nextCursorParams != null) View.VISIBLE else View.GONE
                        fileContainer.visibility = if (fileContainer.visibility == View.GONE) fileMoreBtnView.visibility else View.VISIBLE

                        // The empty view appears only when all four adapters hold nothing; it
                        // ignores whether any more button is showing.
                        if ((photoRecyclerView.adapter as PhotoAdapter).items.isEmpty() && (storyRecyclerView.adapter as CardAdapter).cards.isEmpty() && (folderRecyclerView.adapter as FileAdapter).files.isEmpty() && (fileRecyclerView.adapter as FileAdapter).files.isEmpty()) {
                            // A null response is treated as a failure and gets the error icon and
                            // text, while a non-null response with no hits gets the no-results
                            // message.
                            if (response == null) {
                                emptyView.findViewById<ImageView>(R.id.iv_file_empty_icon).setImageResource(R.drawable.empty_error)
                                emptyView.findViewById<TextView>(R.id.tv_view_file_empty_title).setText(R.string.common_list_fail_desc)
                            } else {
                                emptyView.findViewById<ImageView>(R.id.iv_file_empty_icon).setImageResource(R.drawable.empty_search)
                                emptyView.findViewById<TextView>(R.id.tv_view_file_empty_title).setText(R.string.search_empty_desc)
                            }
                            emptyView.visibility = View.VISIBLE
                        } else {
                            emptyView.visibility = View.GONE
                        }
                    }
                    // Runs after every callback that finds a view, including one whose keyword no
                    // longer matches.
                    unregisterFromActivity()
                }
            }
        })

        // Recent keywords are considered only for a fresh search, so reloading the same query
        // never adds an entry.
        if (!loadMore) {
            when (keywordModel.sourceType) {
                // Only these three source types are recorded; MRE, SUG_KWD and any other type
                // leave the recent list untouched.
                SearchType.AUT, SearchType.HST, SearchType.HTY -> repository.addRecentKeyword(keywordModel.displayKeyword)
                SearchType.MRE, SearchType.SUG_KWD -> {
                }
                else -> {

                }
            }
        }
    }

    /**
     * After this, a callback from a request still in flight finds no view and draws nothing.
     */
    override fun onFinished() {
        view = null
        keywordModel = SearchKeywordModel.createEmpty()
    }

    override fun setKeyword(keywordModel: SearchKeywordModel) {
        // The same query reloads with loadMore true and keeps the stored model, so a new model's
        // source type and display keyword are not adopted in this case.
        if (this.keywordModel.queryKeyword == keywordModel.queryKeyword) {
            loadSearchResults(true)
        } else {
            this.keywordModel = keywordModel
            // An empty query still replaces the stored model but sends no request and leaves the
            // sections as they are.
            if (!this.keywordModel.isQueryEmpty) loadSearchResults(false)
        }
    }

    override fun onFileClicked(file: FileData) {
        (view as SearchResultFragment?)?.let {
            // When the network manager reports isSupported, a short error toast is shown in place
            // of the options sheet.
            if (NetworkStatusManager.getInstance().isSupported) {
                CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            } else {
                it.showFileOptions(file, it.fileAction.getMenuOptions(file), MediaOptionClickListener(it, file))
            }
        }
    }

    override fun onFileMoreClicked(file: FileData, scrapsBook: List<FileData>) {
        // The extension test ignores case, so "ARCHIVE.ZIP" and "archive.zip" both open the unzip
        // dialog.
        if ("zip".equals(FileUtils.getFileExtension(file.fileName), ignoreCase = true)) {
            (view as SearchResultFragment?)?.let {
                // The two listeners are built with the codes 0 and 1 around the same fragment and
                // file, one per dialog action.
                val dialog = CloudDialog.buildUnzipDialog(it.baseActivity, FileActionDialogListener(0, it, file), FileActionDialogListener(1, it, file))
                // The dialog joins the activity's task group before it is shown.
                TaskRegistry.getOrCreateGroup(it.baseActivity).addTask(dialog)
                dialog.show()
            }
        } else {
            (view as SearchResultFragment?)?.openMediaViewer(file, scrapsBook)
        }
    }

    override fun openFeed(property: BaseProperty) {
        (view as SearchResultFragment?)?.apply {
            activity?.let {
                // The story action is built with the fragment's activity and invoked at once;
                // without an activity nothing opens.
                app.story.feed.OpenStoryAction(property, it).invoke()
            }
        }
    }

    override fun openPhotoViewer(files: List<FileData>, shownFile: FileData, sourceType: Int) {
        // The media list keeps the order of files, so the viewer pages through them in the same
        // order as the search results.
        val media = files.map { it.mediaData }
        (view as SearchResultFragment?)?.apply {
            activity?.let {
                // The cursor wraps a new ArrayList built from the mapped list.
                val cursor = ArrayListMediaCursor(ArrayList(media))
                val currentFile = shownFile.mediaData
                // The viewer's run is passed as a function reference, so whether and when it opens
                // is left to runIfUserOverDisk.
                OverQuotaDeleteController.runIfUserOverDisk(it,
                        ImageViewerOpener(it, cursor, sourceType, currentFile)::run)
            }
        }
    }
}
