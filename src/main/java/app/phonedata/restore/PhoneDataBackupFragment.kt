/*
 * Lists backed-up phone data under a backup header and lets the user restore or delete each
 * backup. onAttach injects the fragment, onActivityCreated builds the view model and observes its
 * phone list and last-backup data, and onViewCreated adds the title and backup headers.
 * updatePhonedDataList turns each phone list result into rows: a count row, one PhoneDataHolder
 * per phone, then a load-more footer. getRowType, getLayoutRes, createRowViewHolder and bindRow
 * must agree on row types 0, 1 and 2. A row's context menu stores its item in pendingDelete, the
 * menu's delete choice opens a confirm dialog, and DeleteConfirmListener performs the deletion.
 */
package app.phonedata.restore

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.NetworkStatusManager
import app.phonedata.list.holder.BackupHeaderHolder
import app.phonedata.list.holder.LoadMoreHolder
import app.phonedata.list.holder.PhoneDataItemHolder
import app.recycler.decor.ListDividerDecoration
import app.toast.CloudToast
import app.ui.base.list.RecyclerListFragment
import app.ui.dialog.CloudDialog
import app.ui.dialog.OptionBottomSheet
import app.fileoption.FileOptionHelper
import app.util.CloudUtils
import app.util2.CommonUtils
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.base.GNBHeaderView
import com.skt.prod.cloud.activities.main.HomeGMActivity
import com.skt.prod.cloud.activities.phone.PhoneDataBackupActivity
import com.skt.prod.cloud.activities.phone.PhoneDataRestoreActivity
import com.skt.prod.cloud.activities.phone.holder.PhoneDataBackupHeaderView
import app.backup.phone.LastBackupData
import app.backup.phone.PhoneDataHolder
import app.backup.phone.PhoneDataViewModel as PhoneDataListViewModel
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.PhoneData
import app.cloud.phone.PhoneApi
import com.skt.prod.lib.stat.StatManager
import javax.inject.Inject

class PhoneDataBackupFragment : RecyclerListFragment<Any, RecyclerView.ViewHolder>() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Created in onActivityCreated, so it must not be read before that call.
     */
    lateinit var viewModel: PhoneDataListViewModel
    /**
     * Set only when onViewCreated shows the title header; without a title it stays unset, and
     * reading it then throws UninitializedPropertyAccessException.
     */
    lateinit var gnbHeaderView: GNBHeaderView
    /**
     * Null until onViewCreated inflates it. Every use goes through ?.let, so work done earlier
     * simply skips the header.
     */
    var backupHeaderView: PhoneDataBackupHeaderView? = null
    /**
     * Read from the EXTRA_PAGE_CODE argument and returned as the stat name and the page for the
     * delete tap event; it stays null without that argument.
     */
    var pageCode: String? = null
    /**
     * Set by a row's context menu and cleared once the delete dialog is shown, so each menu
     * opening allows at most one delete confirmation.
     */
    var pendingDelete: PhoneData? = null

    /**
     * Row carrying the number of backups shown above the items; its row type is 1.
     */
    class PhoneDataCountRow(val count: Int)

    /**
     * Marker row for the load-more footer at the end of the list; its row type is 2.
     */
    class LoadMoreFooterRow

    override fun onRefresh() {
        // No rows are set here, because they arrive only through the phoneDataLiveData observer.
        // The callback just stops refreshing and rebinds the header from the current last-backup
        // value.
        viewModel.loadPhoneData {
            stopRefreshing()
            updateBackupDataInfo(viewModel.petNameLiveData.getValue())
        }
    }

    override fun getStatName(): String? {
        return pageCode
    }

    private fun updatePhonedDataList(result: PhoneApi.PhoneListResult?) {
        // A null result changes nothing. A non-zero result code adds the error footer and returns
        // before setRows, so the old rows stay.
        if (result == null) return
        if (result.result.code != 0) {
            addFooterView()
            return
        }
        val rows = mutableListOf<Any>()
        val phones = result.phones
        if (phones != null) {
            // A count row goes in only when there is at least one phone. For example, three phones
            // give the count row, three items and the footer, five rows in all.
            if (phones.isNotEmpty()) {
                rows.add(PhoneDataCountRow(phones.size))
            } else {
                // An empty phone list calls setPreventRefresh(false), as the error footer does in
                // onFooterInflated.
                refreshLayout.setPreventRefresh(false)
            }
            for (data in phones) {
                rows.add(PhoneDataHolder(data))
            }
        }
        // The footer row is always added, even when phones is null, so a list with no phones has
        // just this one row, which isEmpty treats as empty.
        rows.add(LoadMoreFooterRow())
        setRows(rows, true)

        // The header is put back at its own place and the list is moved down by the header's
        // bottom edge, so the first row starts below the header instead of behind it.
        backupHeaderView?.let { header ->
            header.translationY = 0.0f
            recyclerView.translationY = header.bottom.toFloat()
        }
    }

    override fun isEmpty(rows: List<Any>): Boolean {
        // Fewer than two rows means only the footer row is present, since any phone also brings
        // the count row.
        return rows.size < 2
    }

    override fun getRowType(row: Any): Int {
        // These numbers must match getLayoutRes and createRowViewHolder. bindRow casts each row by
        // its holder type, so any mismatch throws ClassCastException.
        return when (row) {
            is PhoneDataCountRow -> 1
            is LoadMoreFooterRow -> 2
            else -> 0
        }
    }

    override fun onFocused() {
        super.onFocused()
        // Rebinds the backup header with the latest value each time the fragment gains focus, not
        // only when the LiveData changes.
        updateBackupDataInfo(viewModel.petNameLiveData.getValue())
    }

    override fun onLayoutReady() {
        recyclerView.scrollToPosition(0)
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns on the base class header, whose layout is the view_file_empty layout from
        // getHeaderLayoutRes.
        useHeader = true
    }

    override fun onFooterInflated(v: View) {
        super.onFooterInflated(v)
        // The error layout hides its icon and keeps only its title, which is set to the
        // loading-failure text.
        val icon = v.findViewById<ImageView>(R.id.iv_file_error_icon)
        icon.setVisibility(View.GONE)
        val title = v.findViewById<TextView>(R.id.tv_view_file_error_title)
        title.setText(R.string.phonedata_backup_fail_loading_desc)

        // Top padding equal to the header's height keeps the message clear of the backup header
        // that overlays the list; before that header exists, no padding is added.
        backupHeaderView?.let { header ->
            v.setPadding(0, header.height, 0, 0)
        }

        refreshLayout.setPreventRefresh(false)
    }

    override fun onHeaderInflated(v: View) {
        val icon = v.findViewById<ImageView>(R.id.iv_file_empty_icon)
        icon.setVisibility(View.GONE)
        val title = v.findViewById<TextView>(R.id.tv_view_file_empty_title)
        title.setText(R.string.phonedata_backup_none_desc)
        // Same padding as the error footer, for the same reason.
        backupHeaderView?.let { header ->
            v.setPadding(0, header.height, 0, 0)
        }
    }

    override fun onDialogItemSelected(code: Int) {
        // Only the delete option, code 6, is handled, and nothing happens once the view is
        // destroyed. The tap is logged even when no item is pending.
        if (code == 6 && !isViewDestroyed) {
            (CloudApplication.getInstance().getNetworkService() as StatManager).logEvent(
                pageCode,
                "more.delete",
                "tap"
            )
            val data = pendingDelete
            // pendingDelete is null when no row menu set it, and then no dialog is shown.
            if (data != null) {
                val builder = CloudDialog.DialogBuilder(requireContext())
                builder.setBodyMode(100)
                builder.setTitleRes(R.string.phonedata_storage_clear_question)
                val messageBuilder = builder.setMessageRes(R.string.phonedata_storage_clear_desc)
                // The yes button hands the item to DeleteConfirmListener, which performs the
                // deletion; the no button gets no listener.
                messageBuilder.setPositiveButtonRes(R.string.common_yes, DeleteConfirmListener(this, data))
                messageBuilder.setNegativeButton(R.string.common_no, null)
                messageBuilder.build().show()
                // Cleared right after showing, because the dialog's listener already holds the
                // item. A repeated selection then finds nothing to delete.
                pendingDelete = null
            }
        }
    }

    override fun getLayoutRes(viewType: Int): Int {
        return when (viewType) {
            1 -> R.layout.view_phonedata_list_header
            2 -> R.layout.view_list_load_more_footer
            else -> R.layout.view_phonedata_list_item
        }
    }

    override fun getHeaderLayoutRes(): Int {
        return R.layout.view_file_empty
    }

    override fun getFooterLayoutRes(): Int {
        return R.layout.view_file_error
    }

    /**
     * The row's more menu: its one option, delete (code 6), comes back in onDialogItemSelected.
     */
    private fun showMoreMenu() {
        val builder = OptionBottomSheet.Builder(requireContext())
        builder.addCustomItem(6, FileOptionHelper.getOptionIcon(6, null), FileOptionHelper.getOptionTitle(6, null))
        attachActionTask(builder)
    }

    fun startRestore(data: PhoneData) {
        if (!NetworkStatusManager.getInstance().isSupported()) {
            PhoneDataRestoreActivity.start(this, data)
        } else {
            CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel needs viewModelFactory, which is injected in onAttach.
        viewModel = ViewModelProviders.of(this, viewModelFactory)[PhoneDataListViewModel::class.java]

        val phoneDataLiveData = viewModel.phoneDataLiveData
        // Both observers use this fragment as their lifecycle owner and reach their handlers
        // through ObserverAdapter.
        phoneDataLiveData.observe(this, ObserverAdapter(::updatePhonedDataList))

        val backupDataLiveData = viewModel.petNameLiveData
        backupDataLiveData.observe(this, ObserverAdapter(::updateBackupDataInfo))
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so viewModelFactory is already set when
        // onActivityCreated reads it.
        CloudUtils.injectAndroidFragment(this)
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = getArguments()
        // The title header is added only when arguments exist and EXTRA_SHOW_TITLE is true. The
        // key defaults to true, but a missing bundle means no title.
        if (bundle != null && bundle.getBoolean("EXTRA_SHOW_TITLE", true)) {
            val headerView = View.inflate(requireContext(), R.layout.view_phonedata_header, null)
            gnbHeaderView = headerView.findViewById<GNBHeaderView>(R.id.gnb_header_view) as GNBHeaderView
            val headerContainer = this.headerContainer
            // Without a header container, the GNB header is inflated but never added.
            if (headerContainer != null) {
                headerContainer.addView(gnbHeaderView)
            }
        }
        // The backup header sits over the list, which updatePhonedDataList moves below it. Its
        // button starts a manual backup; the auto-off notice opens the auto-save setting.
        val header = LayoutInflater.from(requireContext())
            .inflate(R.layout.view_phonedata_backup_header, recyclerContainer, false) as PhoneDataBackupHeaderView
        recyclerContainer.addView(header)
        header.onBackupButtonClicked = {
            startActivity(Intent(requireContext(), PhoneDataBackupActivity::class.java))
        }
        header.onAutoSettingOffButtonClicked = {
            startActivity(HomeGMActivity.createTargetIntent(requireContext(), HomeGMActivity.TargetActivity.PHONE_DATA_AUTO_SAVE_SETTING, null))
        }
        backupHeaderView = header
        pageCode = getArguments()?.getString("EXTRA_PAGE_CODE")
    }

    override fun createRowViewHolder(v: View, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> BackupHeaderHolder(v)
            2 -> LoadMoreHolder(v)
            else -> PhoneDataItemHolder(v)
        }
    }

    override fun bindRow(viewHolder: RecyclerView.ViewHolder, row: Any) {
        val itemView: View
        when (viewHolder) {
            is LoadMoreHolder -> {
                itemView = viewHolder.itemView
                // The load-more row gets a 45 dp bottom margin, converted to pixels, and shows its
                // end state.
                val layoutParams = itemView.getLayoutParams() as RecyclerView.LayoutParams
                layoutParams.bottomMargin = CommonUtils.dpToPx(45.0f)
                itemView.setLayoutParams(layoutParams)
                viewHolder.footerView.showEnd()
            }
            is PhoneDataItemHolder -> {
                val item = row as PhoneDataHolder
                // Row callbacks do nothing once the view is destroyed. The context menu stores the
                // item for onDialogItemSelected before showing the menu.
                val callback = object : PhoneDataItemHolder.ItemCallback {
                    override fun onClick(data: PhoneData) {
                        if (!isViewDestroyed) {
                            startRestore(data)
                        }
                    }

                    override fun showContextMenu(data: PhoneData, anchorView: View) {
                        if (!isViewDestroyed) {
                            pendingDelete = data
                            showMoreMenu()
                        }
                    }
                }
                viewHolder.bind(item, callback)
            }
            is BackupHeaderHolder -> {
                val headerHolder = viewHolder
                // The count is formatted into the header text; for 3 backups the format string
                // receives 3.
                val countRow = row as PhoneDataCountRow
                headerHolder.headerView.setText(
                    resources.getString(R.string.phonedata_backup_data_format_and, countRow.count)
                )
            }
        }
    }

    override fun setupRecyclerView(rv: RecyclerView) {
        // Gives the list a gray background and a transparent divider decoration.
        rv.setBackgroundColor(ContextCompat.getColor(rv.getContext(), R.color.gray_1))
        rv.addItemDecoration(
            ListDividerDecoration(
                R.drawable.phonedata_list_transparent_divider,
                1,
                intArrayOf(0, -2, -1)
            )
        )
    }

    private fun updateBackupDataInfo(backupData: LastBackupData?) {
        // Skips a null value and any call after the view is destroyed. It is called from the
        // LiveData observer, from onFocused and from the refresh callback.
        if (!isViewDestroyed && backupData != null) {
            backupHeaderView?.bind(resources, backupData)
        }
    }

    override fun isRefreshEnabled(): Boolean {
        // Always true, so this override never turns refresh off.
        return true
    }

    companion object {
        /**
         * The argument keys must match those read in onViewCreated.
         */
        fun newInstance(showTitle: Boolean, pageCode: String): PhoneDataBackupFragment {
            // With showTitle false no GNB title header is added, and pageCode becomes the stat
            // name and the page for the delete event.
            val fragment = PhoneDataBackupFragment()
            val bundle = Bundle()
            bundle.putBoolean("EXTRA_SHOW_TITLE", showTitle)
            bundle.putString("EXTRA_PAGE_CODE", pageCode)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
