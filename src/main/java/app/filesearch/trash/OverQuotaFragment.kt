/*
 * Shows a date-grouped media grid for one file search type so the user can pick files to remove
 * when storage usage is over capacity, with a header showing how much is selected against how much
 * is over. newInstance stores the type and page code as arguments. onAttach injects the
 * dependencies, onCreate parses the arguments and builds the action menu, onCreateView builds the
 * grid, and onActivityCreated creates the DateGroupedMediaCache and starts loading the first page
 * in the background. Selection, page and policy changes all lead to updateSelectionUi, which needs
 * setupActionBar to have run first because the subtext view and the select-all checkbox are only
 * assigned there. Menu ids 6 and 52 open confirmation sheets whose choices DisposeAction turns
 * into either a download-then-delete pass or a permanent DeleteFilesTask.
 */
package app.filesearch.trash

import app.common.CollectionUtil
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.skt.prod.cloud.R
import app.base.activity.ToolbarBaseActivity as BaseAppCompatActivity
import com.skt.prod.cloud.activities.view.CloudCheckBox
import com.skt.prod.cloud.activities.view.actionbar.TActionBar
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.lib.stat.StatManager
import api.gallery.FileRepository
import app.cache.actions.ActionMenuController
import app.calendar.grid.DateGridPreset
import app.cloud.dao.MediaDao
import app.cloud.files.api.TrashResults
import app.cloud.folder.inject.CloudFolderManager
import app.base.AppContext
import app.content.model.FileSearchType
import app.fileoption.FileOptionHelper
import app.media.cache.DateGroupedMediaCache
import app.media.cache.PagedDataSource
import app.media.cache.TorvoTroMode
import app.network.NetworkStatusManager
import app.network.api.ApiClient
import app.overquota.MediaFileListHelper
import app.overquota.OverQuotaPolicy
import app.overquota.OverQuotaPolicyViewModel
import app.startup.BaseCloudApplication
import app.torvotro.listener.PageChangeListener
import app.toast.CloudToast
import app.ui.base.list.BaseFragment
import app.ui.base.list.DialogHostFragment
import app.ui.dialog.OptionBottomSheet
import app.util.StatusBarColorHelper
import app.util.CloudUtils
import app.util.Utilities as FileSizeUtils
import app.util2.CommonUtils
import app.util3.TaskRegistry
import app.widget.FolderEvents
import javax.inject.Inject
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class OverQuotaFragment : DialogHostFragment() {

    /**
     * Read once, on first access, from the injected preferences cast to CloudPreferenceManager;
     * onActivityCreated passes it to the cache as the disk to load from.
     */
    internal val diskId: Long by lazy {
        (preferenceManager as CloudPreferenceManager).diskId
    }

    companion object Factory {
        /**
         * The type is stored as a string and parsed back with FileSearchType.valueOf in onCreate.
         */
        fun newInstance(fileSearchType: FileSearchType, pageCode: String): OverQuotaFragment {
            // These keys must match the ones read back in onCreate, or the lateinit fields there
            // stay unset.
            val args = Bundle()
            args.putString("ARG_FILE_SEARCH_TYPE", fileSearchType.toString())
            args.putString("ARG_PAGE_CODE", pageCode)

            val fragment = OverQuotaFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Makes setupActionBar configure the bar only once, so later calls from the policy observer
     * leave the bar unchanged.
     */
    private var actionBarInitialized = false // actionbar initializing 완료 여부
    private lateinit var subTextView: TextView
    private lateinit var allCheckboxView: CloudCheckBox
    lateinit var fileSearchType: FileSearchType
    private lateinit var pageCode: String

    @Inject
    lateinit var folderApi: TrashResults
    @Inject
    lateinit var preferenceManager: FolderEvents
    @Inject
    lateinit var mediaDAO: MediaDao
    @Inject
    lateinit var uploadManager: FileRepository
    @Inject
    lateinit var itemRepository: CloudFolderManager
    @Inject
    lateinit var storageApi: ApiClient
    @Inject
    lateinit var overQuotaPolicy: OverQuotaPolicyViewModel
    /**
     * Created in onCreateView; runOverQuotaPolicy depends on it, so download-then-delete can only
     * run once the view exists.
     */
    private lateinit var overQuotaPolicyAction: MediaFileListHelper

    /**
     * Passed to DateGroupedMediaCache in onActivityCreated, so it must be set before then to have
     * any effect; it stays 0 otherwise.
     */
    var mediaType: Int = 0

    /**
     * Both are created in onActivityCreated; onSlotsChanged and runOverQuotaPolicy use slotLoader
     * and expect it to be assigned.
     */
    internal lateinit var dataSource: PagedDataSource
    internal lateinit var slotLoader: DateGroupedMediaCache
    lateinit var torvoTroView:TorvoTroView

    override fun getStatName(): String = pageCode

    /**
     * torvoTroView is a lateinit assigned in onCreateView, so the grid is released here only after
     * it was built.
     */
    override fun onDestroy() {
        super.onDestroy()
        torvoTroView.release()
    }

    override fun onPause() {
        super.onPause()
            torvoTroView.onStop()
    }

    override fun onResume() {
        super.onResume()
            torvoTroView.onResume()
    }

    /**
     * Back is consumed only when the thumbnail action menu had something open to dismiss;
     * returning false lets the normal back handling close the screen.
     */
    override fun getHeaderInfo(): BaseFragment.BackHandler? {
        return object : BaseFragment.BackHandler {
            override fun handleBack(): Boolean {
                if (thumbnailOption.dismissCurrent()) {
                    return true
                }
                return false
            }
        }
    }

    // --------------------------------------------------------------------------------------
    // fragment lifecycle 관련
    // --------------------------------------------------------------------------------------
    override fun onAttach(context: Context) {
        // Injection happens before super.onAttach, so the @Inject fields such as overQuotaPolicy
        // are already set when onCreate observes it.
        CloudUtils.injectAndroidFragment(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The menu controller is created before the view so the listeners set up in onCreateView
        // can call setMode on it.
        setupThumbnailOption()

        // If arguments are missing, fileSearchType and pageCode stay unset, and the first read of
        // either (getStatName, onCreateView, onActivityCreated) throws.
        arguments?.let {
            // The value must come from newInstance. FileSearchType.valueOf needs a matching constant
            // name and fails on a missing argument.
            it.getString("ARG_FILE_SEARCH_TYPE", null).let {
                fileSearchType = FileSearchType.valueOf(it)
            }
            // pageCode also becomes the stat name and is passed to TorvoTroView and to every
            // logEvent call.
            it.getString("ARG_PAGE_CODE", null).let {
                pageCode = it
            }
        }

        // Each emission replaces thumbnailOption with a fresh controller and sets its mode again
        // from whether anything is selected; the setupActionBar call here does nothing after the
        // first initialization.
        overQuotaPolicy.observe(this, Observer {
            setupThumbnailOption()

            setupActionBar(actionBarView)
            thumbnailOption.setMode(!CollectionUtil.isEmpty(torvoTroView.selectedMediaList))
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is vertical: a 32dp guide line on top, then the grid filling the rest through
        // zero height and weight 1.
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL

        val tv = TextView(context)
        tv.text = getString(R.string.overquota_guide_longpress)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        tv.setBackgroundColor(ContextCompat.getColor(context!!, R.color.gray_1))
        tv.setTextColor(ContextCompat.getColor(context!!, R.color.gray_custom_2))
        tv.gravity = Gravity.CENTER

        val hh = CommonUtils.dpToPx(32f)
        ll.addView(tv, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hh))

        torvoTroView = TorvoTroView(context, DateGridPreset(3), 1, true, pageCode, mediaDAO)
        ll.addView(torvoTroView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0).apply {
            weight = 1f
        })
        torvoTroView.setShowDateThumbnailCount(true)
        torvoTroView.setShowProgress(false)
        // On a long press the network check comes first, then a null item is ignored, and only
        // then is the stat logged and the preview laid over the activity's content frame.
        torvoTroView.setOnMediaLongPressedOnSelectionModeListener { rect, mediaData, idx ->
            //NW체크
            val networkManager = NetworkStatusManager.getInstance()
            if (networkManager.isSupported) {
                CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
                return@setOnMediaLongPressedOnSelectionModeListener
            }

            if (mediaData == null) return@setOnMediaLongPressedOnSelectionModeListener

            ((AppContext.application as BaseCloudApplication).networkService as StatManager).logEvent(pageCode, "thumbnail", "ltap")
            val layout = baseActivity.findViewById<View>(android.R.id.content) as FrameLayout
            torvoTroView.showMediaPreview(layout, mediaData, null, null)
        }
        // The menu is shown while at least one item is selected and hidden when the selection is
        // empty; then the header is refreshed.
        torvoTroView.setOnSelectionChangedListener {
            val selections = torvoTroView.selectedMediaList
            thumbnailOption.setMode(!CollectionUtil.isEmpty(selections))
            updateSelectionUi()
        }

        // Loading another page changes mediaCount, which decides whether the select-all checkbox
        // is enabled and checked, so the header is recomputed.
        torvoTroView.addOnPageChangeListener(object : PageChangeListener {
            override fun onPageChanged(page: Int) {
                updateSelectionUi()
            }
        })

        torvoTroView.setBrowserMode(TorvoTroMode.SELECTOR)
        torvoTroView.hideFooter()

        // Kept so showEmptyView can find the parent and replace the whole body.
        bodyContainer = ll

        overQuotaPolicyAction = MediaFileListHelper(baseActivity, mediaDAO)
        return ll
    }


    // --------------------------------------------------------------------------------------
    // init
    // --------------------------------------------------------------------------------------

    lateinit var thumbnailOption: ActionMenuController
    lateinit var bodyContainer: ViewGroup

    /**
     * Passes the selection to MediaFileListHelper. The callback ignores its Boolean and removes
     * only the returned completed items from the cache on a background thread, then asks the grid
     * on the UI thread to reload its count.
     */
    private fun runOverQuotaPolicy(list: ArrayList<MediaData>) {
        overQuotaPolicyAction.loadMediaList(list) { _: Boolean, completedList: List<MediaData> ->
            doAsync {
                 if (completedList != null) {
                    slotLoader.removeMediaList(completedList)
                }

                uiThread {
                    reloadBrowser()
                }
            }
        }
    }

    /**
     * Builds a new controller on each call; animateTo sends the chosen menu id to
     * onDialogItemSelected, which is how menu taps reach the delete flows.
     */
    private fun setupThumbnailOption() {
        val baseActivity = baseActivity as BaseAppCompatActivity
        thumbnailOption = object : ActionMenuController(baseActivity) {

            override fun animateTo(id: Int) {
                onDialogItemSelected(id)
            }
        }
    }

    /**
     * Removes every child of bodyContainer's parent, including the grid, and puts the empty
     * message in its place. The menu is then switched off and the header refreshed, so the
     * select-all checkbox can be disabled if mediaCount is zero.
     */
    fun showEmptyView() {
        val ct = bodyContainer.parent as ViewGroup
        ct.removeAllViews()
        ct.visibility = View.VISIBLE

        val inflater = layoutInflater
        // Inflating against bodyContainer without attaching gives the view LinearLayout params,
        // which the MarginLayoutParams cast below relies on.
        val emptyView = inflater.inflate(R.layout.view_file_empty, bodyContainer, false)

        (emptyView.findViewById<View>(R.id.tv_view_file_empty_title) as TextView).setText(R.string.overquota_file_not_exist_desc)
        (emptyView.findViewById<View>(R.id.iv_file_empty_icon) as ImageView).setImageResource(R.drawable.empty_file)

        val lp = emptyView.layoutParams as ViewGroup.MarginLayoutParams
        // The bottom margin equals the menu's content offset, so the menu does not cover the
        // message.
        lp.bottomMargin = thumbnailOption.contentOffset

        ct.setBackgroundColor(ContextCompat.getColor(baseActivity, R.color.gray_1))
        ct.addView(emptyView)

        thumbnailOption.setMode(false)
        updateSelectionUi()
    }

    /**
     * Sums the selected file sizes and compares usage with capacity, clamped at zero. For example,
     * 300 MB plus 200 MB selected with 10.5 GB used of 10 GB gives a subtext of the formatted 500
     * MB next to the formatted 0.5 GB over; usage below capacity shows 0 over.
     */
    fun updateSelectionUi() {
        val selections = torvoTroView.selectedMediaList
        var selectedSize = 0L
        for (mediaData in selections) {
            selectedSize += mediaData.fileSize
        }

        val allsize = (preferenceManager as CloudPreferenceManager).diskUsage
        val exceedSize = 0L.coerceAtLeast(allsize - (preferenceManager as CloudPreferenceManager).diskCapacity)
        // With a selection the title shows the count and is shortened to 40dp to leave room for
        // the subtext. The checkbox is checked only when the selection size equals mediaCount.
        // With no selection the type's title fills the bar and the subtext is hidden.
        if (selections.size > 0) {
            actionBarView.setTitleText(getString(R.string.common_select_count_format_and, selections.size))
            actionBarView.titleView.layoutParams.height = CommonUtils.dpToPx(40f)
            subTextView.visibility = View.VISIBLE
            allCheckboxView.setCheckedProgrammatically(torvoTroView.mediaCount == selections.size)
        } else {
            actionBarView.setTitleText(*arrayOf(fileSearchType.getTitle(baseActivity)))
            actionBarView.titleView.layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT
            subTextView.visibility = View.GONE
            allCheckboxView.setCheckedProgrammatically(false)
        }

        // Select-all is disabled while the grid has no media.
        allCheckboxView.isEnabled = torvoTroView.mediaCount > 0

        actionBarView.invalidate()

        val subText = String.format("%s / %s", FileSizeUtils.formatFileSize(selectedSize), getString(R.string.overquota_title_exceed_format_and, FileSizeUtils.formatFileSize(exceedSize)))
        subTextView.text = subText
    }

    /**
     * The empty view appears only when the loader has nothing left to fetch and has loaded zero
     * items; any other change does nothing here.
     */
    internal fun onSlotsChanged() {
        if (!slotLoader.hasRemaining()) {
            // 더 불러올 리스트가 없음
            if (slotLoader.getLoadedCount() == 0) {
                showEmptyView()
            }
        }
    }

    internal fun reloadBrowser() {
        torvoTroView.loadMediaCount()
    }
    // --------------------------------------------------------------------------------------
    // action bar
    // --------------------------------------------------------------------------------------

    override fun setupActionBar(bar: TActionBar?) {
        // Only the first call with a non-null bar applies the orange style, buttons and subtext,
        // so they are not added twice.
        if (bar != null && !actionBarInitialized) { // actionbar 최초 init 한번만 실행
            StatusBarColorHelper.instance.restoreWindowColor(baseActivity)

            actionBarInitialized = true
            bar.setBackgroundColors(ContextCompat.getColor(bar.context, R.color.orange))
            bar.setIconOverlayColorEnabled(false)
            bar.restoreTitle()

            subTextView = TextView(bar.titleView.context)
            subTextView.setPadding(0, CommonUtils.dpToPx(33f), 0, 0)
            subTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            subTextView.setTextColor(ContextCompat.getColor(subTextView.context, R.color.white))

            val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                leftMargin = CommonUtils.dpToPx(72f)
            }

            // Existing buttons are cleared before adding select-all; the third component of the
            // returned value is taken as the checkbox that updateSelectionUi later drives.
            bar.clearButtons()
            bar.addTextCheckButtonFromResource(R.string.common_all, CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (isViewDestroyed) return@OnCheckedChangeListener
                if (isChecked) {
                    torvoTroView.startPreparedSelection()
                } else {
                    torvoTroView.clearSelection()
                }
                updateSelectionUi()
            }).let {
                allCheckboxView = it.third as CloudCheckBox
            }

            // The subtext sits in the title's FrameLayout parent with a 72dp left margin and 33dp
            // top padding, so it shows below the 40dp title.
            val parent = bar.titleView.parent as FrameLayout
            parent.let {
                bar.titleView.layoutParams.height = CommonUtils.dpToPx(40f)
                it.addView(subTextView, lp)
            }
            bar.setLeftImageButton(R.drawable.icon_42_arrow_left_white_selector, View.OnClickListener {
                baseActivity.onBackPressed()
            })
            // Fills in the title, subtext and checkbox state as soon as the header views exist.
            updateSelectionUi()
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cache loads by disk, search type and media type, and the data source pages it 100
        // items at a time.
        slotLoader = DateGroupedMediaCache(diskId, fileSearchType, mediaType, folderApi)
        dataSource = PagedDataSource(100, slotLoader)

        // The listener is set before the first fetch starts, so the first result already reaches
        // onSlotsChanged and can show the empty view.
        slotLoader.onChangedListener = {
            onSlotsChanged()
        }

        showLoading()
        doAsync {
            // The first 100 items are fetched off the main thread after the loading indicator is
            // shown.
            slotLoader.getPageRange(0, 100)
        }
    }

    /**
     * Only ids 6 and 52 are handled; any other id does nothing. Each confirmation shows the
     * selection count and its total formatted size.
     */
    override fun onDialogItemSelected(ids: Int) {
        val list = torvoTroView.selectedMediaList
        when (ids) {
            6 -> {
                var all = 0L
                list.forEach { all += it.fileSize }
                val message = getString(R.string.overquota_delete_with_force_confirm_desc_format_and,
                        list.size, FileSizeUtils.formatFileSize(all))

                showListDialog(message, FileOptionHelper.deleteFullOptions, DisposeAction(1, this, list))
            }
            52 -> {
                var all = 0L
                var contains = false
                list.forEach {
                    all += it.fileSize
                    // If any selected item has fileStatus 0, one toast is shown, but the
                    // confirmation still counts the whole list and its total size.
                    if (it.toFileData().fileStatus == 0) {
                        contains = true
                    }
                }
                if (contains) {
                    CloudToast.showResource(R.string.overquota_delete_with_download_except_upload_incomplete_file_desc_format, Toast.LENGTH_SHORT)
                }
                val message = getString(R.string.overquota_delete_with_download_confirm_desc_format_and, list.size, FileSizeUtils.formatFileSize(all))
                showListDialog(message, FileOptionHelper.downloadDeleteOptions, DisposeAction(0, this, list))
            }
        }
    }


    /**
     * mode 를 0 -> 다운+삭제    1 -> 즉삭
     */
    internal class DisposeAction(private val mode: Int, private val fragment: OverQuotaFragment, private val list: ArrayList<MediaData>) : OptionBottomSheet.OptionClickListener {

        override fun onItemSelected(view: View, id: Int) {
            when (mode) {
                0 ->
                    // 다운로드 후 삭제
                    if (id == 53) {
                        (CloudApplication.getInstance().networkService as StatManager).logEvent(fragment.pageCode, "downloaddel", "tap")
                        fragment.runOverQuotaPolicy(list)
                    } else {
                    }
                1 ->
                    // 영구 삭제
                    if (id == 20) {
                        (CloudApplication.getInstance().networkService as StatManager).logEvent(fragment.pageCode, "delete", "tap")
                        // The loading indicator is shown first, then the task is registered in the
                        // fragment's task group before it starts running in parallel.
                        fragment.showLoading()
                        val task = DeleteFilesTask(fragment, list)
                        TaskRegistry.getOrCreateGroup(fragment).addTask(task)
                        task.executeParallel(null)
                    } else {
                    }
                else -> throw NullPointerException()
            }
        }
    }
}
