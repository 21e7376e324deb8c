/*
 * Lists the files of one search type, largest first, for the user to delete outright or to
 * download and then delete. FileSearchPageLoader fetches each page through searchByType and passes
 * the rows to the base list. The action bar is built once with an "all" checkbox and a size
 * subtitle. updateSelectionTitle rewrites that bar whenever rows or the selection change. Menu
 * commands go through the ActionMenuController made in createFileOperator to onDialogItemSelected,
 * which asks for confirmation and then starts DeleteTrashTask or the download-delete helper.
 */
package app.filesearch.trash

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.activity.SelectableItem
import app.base.activity.SelectionMode
import app.ui.base.list.BaseFragment.BackHandler
import app.browse.main.FileListFragment
import app.cache.actions.ActionMenuController
import app.cloud.filelist.footer.DetailedFileViewHolder
import app.cloud.selection.menu.SelectionMenuBase
import app.club.ui.holder.RowViewHolder
import app.common.CollectionUtil
import app.cloud.files.api.TrashResults
import app.content.model.FileSearchType
import app.content.model.SortField
import app.content.model.SortOrder
import app.fileoption.FileOptionHelper
import app.overquota.FileListDeleteHelper
import app.ui.dialog.OptionBottomSheet
import app.util.CloudUtils
import app.util.StatusBarColorHelper
import app.util.Utilities
import app.util2.CommonUtils
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import app.base.activity.ToolbarBaseActivity as BaseAppCompatActivity
import com.skt.prod.cloud.activities.view.CloudCheckBox
import com.skt.prod.cloud.activities.view.actionbar.TActionBar
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.FileData
import com.skt.prod.lib.stat.StatManager
import javax.inject.Inject

class FileSearchFragment : FileListFragment() {

    companion object {

        /**
         * These keys are written by newInstance and read back in onCreate.
         */
        private const val ARG_FILE_SEARCH_TYPE = "ARG_FILE_SEARCH_TYPE"
        private const val ARG_PAGE_CODE = "ARG_PAGE_CODE"

        /**
         * The type is written with toString() and read back with FileSearchType.valueOf() in
         * onCreate, so this only works while toString() gives the constant's name.
         */
        fun newInstance(fileSearchType: FileSearchType, pageCode: String): FileSearchFragment {
            val arguments = Bundle().apply {
                putString(ARG_FILE_SEARCH_TYPE, fileSearchType.toString())
                putString(ARG_PAGE_CODE, pageCode)
            }
            return FileSearchFragment().apply {
                setArguments(arguments)
            }
        }
    }

    /** The folder API the size search goes through; set by the fragment's injector. */
    @Inject
    lateinit var fileRepository: TrashResults

    /** The injected preference manager, as the disk id and usage are read from it. */
    private val mPreferenceManager: CloudPreferenceManager
        get() = preferenceManager as CloudPreferenceManager

    /** Downloads, then deletes, the chosen files; made on first use, when the activity is set. */
    private val fileSelectionDialog: FileListDeleteHelper by lazy { FileListDeleteHelper(this) }

    /**
     * Both are set in onCreate from the arguments. If the fragment has no arguments they stay
     * uninitialized, and the first read throws.
     */
    private lateinit var fileSearchType: FileSearchType
    private lateinit var pageCode: String

    /**
     * Both views are created in setupActionBar, and updateSelectionTitle writes to both, so the
     * action bar must be set up before any title refresh.
     */
    private lateinit var allCheckboxView: CloudCheckBox
    private lateinit var subTextView: TextView
    /**
     * This is set by createFileOperator. setupActionBar dereferences it with !!, so the operator
     * must exist before the action bar is built.
     */
    private var selectionAdapter: ActionMenuController? = null
    /**
     * This makes setupActionBar build its views only once per fragment instance, so repeated calls
     * do not add a second subtitle or checkbox.
     */
    private var actionBarInitialized = false
    /**
     * Each successful page overwrites this with the response index.
     */
    private var totalCount = 0

    /**
     * firstPage is passed as both the starting page and the page size.
     */
    override fun createLoadTask(firstPage: Int, timestamp: Long): FileLoadTask {
        return FileSearchPageLoader(firstPage, firstPage)
    }


    /**
     * Each loadPage call asks for one slice, by skip and page size, sorted by size in descending
     * order. When the result code is non-zero, the code is stored in resultCode and response.files
     * is still returned.
     */
    private inner class FileSearchPageLoader(private val initialPage: Int, pageSize: Int) : FileLoadTask(pageSize, -1) {
        override fun loadPage(timestamp: Long, skip: Int, pageSize: Int): List<FileData> {
            val response = fileRepository.searchByType(
                mPreferenceManager.diskId,
                fileSearchType,
                skip,
                pageSize,
                SortField.SIZE,
                SortOrder.DESC
            )

            val result = response.result
            val code = result.code

            if (code != 0) {
                resultCode = code

            } else {
                // A zero index sets recursive to true, and the same index is stored as totalCount.
                recursive = response.index == 0
                totalCount = response.index
                val lastTimestamp = response.timestamp

            }

            return response.files
        }

        /**
         * No cache is used: this always sets resultCode to 2 and returns null.
         */
        override fun loadCached(timestamp: Long): ArrayList<FileData>? {
            resultCode = 2
            return null
        }

        /**
         * The page goes to the base list first, so the title refresh that follows counts the new
         * rows.
         */
        override fun onPageLoaded(files: List<FileData>, page: Int, isLastPage: Boolean) {
            onFilesLoaded(page, files, isLastPage)
            updateSelectionTitle()
        }

        /**
         * The footer is added only for a loader that started at page 0.
         */
        override fun onLoadComplete(page: Int) {
            if (initialPage == 0) {
                addFooterView()
                updateSelectionTitle()
            }
        }

        val isAsync: Boolean
            get() = false

        fun hasNextPage(): Boolean {
            return false
        }
    }


    /**
     * The title is left empty here because updateSelectionTitle sets the action bar title itself.
     * There is no footer, list header or floating button, and the page code doubles as the stat
     * name.
     */
    override fun getTitle(): String = ""

    override fun getPageSize(): Int = 1

    override fun isFooterEnabled(): Boolean = false

    override fun isRootFolder(): Boolean = true

    override fun isListHeaderEnabled(): Boolean = false

    override fun isFloatingButtonVisible(): Boolean = false

    override fun getStatName(): String = pageCode

    override fun createFileOperator(): SelectionMenuBase {
        // Menu taps reach this object as animateTo, which passes the command id on to
        // onDialogItemSelected. The object is kept so back presses and setupActionBar can reach
        // it.
        selectionAdapter = object : ActionMenuController(baseActivity as BaseAppCompatActivity) {
            override fun animateTo(id: Int) {
                this@FileSearchFragment.onDialogItemSelected(id)
            }
        }
        return selectionAdapter!!
    }

    override fun isSelectable(row: SelectableItem<FileData>): Boolean {
        return row.selected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Selection mode is switched on before the arguments are read, so the list opens ready for
        // selecting.
        setSelectionMode(SelectionMode.SELECTION)
        arguments?.let {
            fileSearchType = FileSearchType.valueOf(it.getString(ARG_FILE_SEARCH_TYPE, null))
            pageCode = it.getString(ARG_PAGE_CODE, null)
        }
    }

    override fun getHeaderInfo(): BackHandler {
        return object : BackHandler {
            /**
             * Back goes first to the interceptor, then to closing the open action menu. Returning
             * false lets the press go on to the activity.
             */
            override fun handleBack(): Boolean {
                if (handleBackInterceptor()) {
                    return true
                }
                val actionMenu = selectionAdapter
                return actionMenu != null && actionMenu.dismissCurrent()
            }
        }
    }

    override fun setupActionBar(actionBar: TActionBar?) {
        if (actionBar != null && !actionBarInitialized) {
            StatusBarColorHelper.instance.restoreWindowColor(baseActivity)
            actionBarInitialized = true

            actionBar.setBackgroundColors(ContextCompat.getColor(actionBar.context, R.color.orange))
            actionBar.setIconOverlayColorEnabled(false)

            actionBar.restoreTitle()
            val titleView = actionBar.titleView
            val context = titleView.context
            subTextView = TextView(context)

            // The subtitle fills the title's parent, shifted 72dp from the left with 33dp of top
            // padding, so it sits under the title, which is cut to 40dp high.
            val subTextParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            subTextParams.leftMargin = CommonUtils.dpToPx(72f)
            subTextView.setPadding(0, CommonUtils.dpToPx(33f), 0, 0)
            subTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            subTextView.setTextColor(ContextCompat.getColor(subTextView.context, R.color.white))

            actionBar.clearButtons()
            // .third takes the checkbox out of the returned triple. Its callback ignores changes
            // after the view is destroyed.
            allCheckboxView = actionBar.addTextCheckButtonFromResource(R.string.common_all) { _, isSelected ->
                if (!isViewDestroyed) {
                    setAllSelected(isSelected)
                }
            }.third
            val parent = actionBar.titleView.parent as FrameLayout
            actionBar.titleView.layoutParams.height = CommonUtils.dpToPx(40f)
            parent.addView(subTextView, subTextParams)
            actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_white_selector) {
                baseActivity.onBackPressed()

            }
            // Once the views exist, the current menu is attached and the selection and title are
            // redrawn, so the new bar matches the current selection.
            attachActionTask(selectionAdapter!!.current)
            refreshSelectionState()
            updateSelectionTitle()
        }
    }

    /**
     * Left empty because all action bar setup is done once in setupActionBar.
     */
    override fun configureActionBar(actionBar: TActionBar) {}

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so fileRepository and the preferences are set
        // before the base class uses them.
        CloudUtils.injectAndroidFragment(this)
        super.onAttach(context)
    }

    override fun onHeaderInflated(headerView: View) {
        val errorIcon = headerView.findViewById<ImageView>(R.id.iv_file_error_icon)
        errorIcon.setImageResource(R.drawable.empty_error)
        val errorTitle = headerView.findViewById<TextView>(R.id.tv_view_file_error_title)
        errorTitle.setText(R.string.common_list_fail_desc)
    }

    override fun onEmptyViewInflated(emptyView: View) {
        val noneIcon = emptyView.findViewById<ImageView>(R.id.iv_file_empty_icon)
        noneIcon.setImageResource(R.drawable.empty_file)
        val noneTitle = emptyView.findViewById<TextView>(R.id.tv_view_file_empty_title)
        noneTitle.text = super@FileSearchFragment.getString(R.string.overquota_file_not_exist_desc)
    }

    override fun updateSelectionTitle() {
        // With a selection, the title shows the count at 40dp high, the subtitle is shown and the
        // checkbox mirrors whether everything is selected. With no selection, the title is the
        // search type's own at full height, the subtitle is hidden and the checkbox is cleared.
        val selectedSize: Long = FileData.totalFileSize(getSelectedItems())
        val totalCount: Int = selectedCount
        // This is the usage above capacity, never negative. Example: usage 105 GB and capacity 100
        // GB give 5 GB; usage 80 GB gives 0.
        val totalUsed: Long = (mPreferenceManager.diskUsage - mPreferenceManager.diskCapacity).coerceAtLeast(0)
        if (totalCount > 0) {
            actionBarView.setTitleText(super@FileSearchFragment.getString(R.string.common_select_count_format_and, totalCount))
            actionBarView.titleView.layoutParams.height = CommonUtils.dpToPx(40f)
            subTextView.visibility = View.VISIBLE
            allCheckboxView.setCheckedProgrammatically(isAllSelected())
        } else {
            actionBarView.setTitleText(fileSearchType.getTitle(baseActivity))
            actionBarView.titleView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            subTextView.visibility = View.GONE
            allCheckboxView.setCheckedProgrammatically(false)
        }
        // The "all" checkbox is disabled while the list has no rows.
        allCheckboxView.isEnabled = !CollectionUtil.isEmpty((rows))
        selectionMenu?.updateMenu(getSelectedItems())
        actionBarView.invalidate()
        // Example subtitle: 12 MB selected and 5 GB over capacity give "12 MB / " followed by the
        // exceed text formatted with 5 GB.
        val message: String = String.format(
            "%s / %s",
            Utilities.formatFileSize(selectedSize),
            getString(R.string.overquota_title_exceed_format_and, Utilities.formatFileSize(totalUsed))
        )
        subTextView.text = message
    }

    override fun removeFiles(dataList: Collection<FileData>): Boolean {
        // The title is refreshed only when the base class reports that rows were actually removed.
        var changed: Boolean = super<FileListFragment>.removeFiles(dataList)
        if (changed) {
            updateSelectionTitle()
        }
        return changed
    }

    override fun onRowsUpdated() {
        // Row updates reach the base class only while firstLoad is set.
        if (firstLoad) super<FileListFragment>.onRowsUpdated()
    }

    override fun onDialogItemSelected(cmdId: Int) {
        // The selection is taken once, when the menu item is tapped. The dialog callbacks and the
        // task act on this list, not on a later selection.
        val deleteList = getSelectedItems()

        when (cmdId) {
            // Command 6 shows the forced-delete options with the count and total size. Option 20
            // logs the tap, closes the sheet, and runs DeleteTrashTask in parallel. The task is
            // registered in this fragment's group first, and it calls unregisterFromActivity when
            // done.
            6 -> {
                val count = deleteList.size
                val totalSize = FileData.totalFileSize(deleteList)
                val message = getString(R.string.overquota_delete_with_force_confirm_desc_format_and, count, Utilities.formatFileSize(totalSize))
                showListDialog(message, FileOptionHelper.deleteFullOptions, object : OptionBottomSheet.OptionClickListener {
                    override fun onItemSelected(view: View, optionId: Int) {
                        when (optionId) {
                            20 -> {
                                (CloudApplication.getInstance().networkService as StatManager).logEvent(pageCode, "delete", "tap")
                                dismissDialog()
                                val task = DeleteTrashTask(this@FileSearchFragment, deleteList)
                                TaskRegistry.getOrCreateGroup(this@FileSearchFragment).addTask(task)
                                task.executeParallel(null)
                            }
                        }
                    }
                })
            }
            52 -> {
                // Command 52 shows the download-then-delete options. Option 53 hands the list to
                // the helper.
                val message = getString(R.string.overquota_delete_with_download_confirm_desc_format_and, deleteList.size, Utilities.formatFileSize(FileData.totalFileSize(deleteList)))

                showListDialog(message, FileOptionHelper.downloadDeleteOptions, object : OptionBottomSheet.OptionClickListener {
                    override fun onItemSelected(view: View, optionId: Int) {
                        when (optionId) {
                            53 -> {
                                (CloudApplication.getInstance().networkService as StatManager).logEvent(pageCode, "downloaddel", "tap")
                                // The callback may run several times. Each call removes the files
                                // it reports, and only the call with completed set refreshes rows,
                                // title, selection state and load-more. Calls after the view is
                                // destroyed are ignored.
                                fileSelectionDialog.loadFiles(deleteList) { completed, fileData ->
                                    if (!isViewDestroyed) {
                                        removeFiles(fileData)
                                        if (completed) {
                                            onRowsUpdated()
                                            updateSelectionTitle()
                                            refreshSelectionState()
                                            checkLoadMore(recyclerView.layoutManager as LinearLayoutManager)
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Driven by the "all" checkbox: it selects or clears every row, then redraws the selection
     * state and the title.
     */
    private fun setAllSelected(checked: Boolean) {
        selectAll(checked)
        refreshSelectionState()
        updateSelectionTitle()
    }

    override fun createRowViewHolder(view: View, viewType: Int): RowViewHolder<*, *> {
        return when (viewType) {
            // View type 1 uses a detailed holder in which every row can be selected. All other
            // types fall back to the base holder.
            1 -> object : DetailedFileViewHolder(view, true) {
                override fun setRow(row: SelectableItem<FileData>) {
                    super.setRow(row)
                    // Status 0 marks a file whose upload did not complete
                    if (row.data.fileStatus == 0) {
                        // For such files, the date view shows an orange HTML label instead, and
                        // the size text is blanked.
                        val statusView = this.dateView
                        statusView.setText(
                            CollectionUtil.fromHtml(
                                String.format(
                                    "<font color='%d'>%s</font>",
                                    ContextCompat.getColor(statusView.context, R.color.orange),
                                    super@FileSearchFragment.getString(R.string.overquota_list_item_upload_incomplete)
                                )
                            )
                        )

                        sizeView.setText("")
                    }
                }

                override fun isRowSelectable(file: SelectableItem<FileData>): Boolean {
                    return true
                }

            }

            else -> super.createRowViewHolder(view, viewType)
        }
    }
}
