/*
 * Binds one file row and routes its taps according to the current selection mode. bindRow stores
 * the row and decides which of the delete icon, more icon and check box are visible. A single
 * click listener later reads that stored row and dispatches by view id and mode to listeners set
 * from outside. The checked state lives in the row's hidden flag: check box taps write it and
 * every bind reads it back. Disabled rows ignore taps except on the delete icon, which opens a
 * Yes/No trash dialog.
 */
package app.cloud.filelist.footer.mode

import android.content.Context
import android.os.Vibrator
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.base.activity.SelectableItem
import app.base.activity.SelectionMode
import app.browse.main.ActionCallbackHolder
import app.browse.main.DeleteConfirmListener
import app.club.ui.holder.RowViewHolder
import app.network.NetworkStatusManager
import app.ui.dialog.CloudDialog
import app.util2.DateTimeUtils
import app.util3.TaskRegistry
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.imageview.RoundedRectImageView
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.FileData

/**
 * showDeleteIcon decides whether bindRow manages the more and delete icons. clickable decides
 * whether the root view gets the click and long-click listeners.
 */
open class FileViewHolder(view: View, private var showDeleteIcon: Boolean, clickable: Boolean) : RowViewHolder<FileData, SelectableItem<FileData>>(view){

    @JvmField var fileClickListener: RowSelectListener<SelectableItem<FileData>>? = null
    private var moreClickListener: RowSelectListener<SelectableItem<FileData>>? = null
    private var fileLongClickListener: RowClickListener<SelectableItem<FileData>>? = null
    @JvmField var itemCheckedChangeListener: RowStateListener<SelectableItem<FileData>>? = null
    @JvmField var rowActionListener: ActionListener? = null

    /**
     * The date pattern is read from resources once per holder and used by formatDate.
     */
    private val fileDateFormat: String = CloudApplication.getInstance().getString(R.string.cal_yyyyMMdd_and)
    val thumbnailView: RoundedRectImageView = view.findViewById(R.id.iv_thumbnail)
    val titleView: TextView = view.findViewById(R.id.tv_title)
    val badgeIconView: ImageView = view.findViewById(R.id.iv_badge_icon)
    val rightDecorGroup: FrameLayout = view.findViewById(R.id.fl_right_decor_group)
    val checkBox: CheckBox = view.findViewById(R.id.cb_selection)
    val moreIconView: View = view.findViewById(R.id.iv_more_icon)

    /**
     * When false, a root tap in SELECTION mode goes to fileClickListener instead of toggling the
     * check box.
     */
    @JvmField var checkboxClickable = true

    /**
     * One listener serves the row root, check box, more icon and, in subclasses, the delete icon,
     * and branches on the clicked view id. Listeners read row, so bindRow must run before any
     * click.
     */
    val rowClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val row = this@FileViewHolder.row
            // Disabled rows only react to the delete icon
            if (!isRowEnabled(row)) {
                if (view.id == R.id.v_delete_icon) {
                    rowActionListener?.let {
                        val row = this@FileViewHolder.row
                        // rowActionListener must be an ActionCallbackHolder here; any other
                        // ActionListener throws ClassCastException.
                        val taskCallback = it as ActionCallbackHolder
                        val fileDeleteCancelTask = taskCallback.owner
                        // The dialog is added to the TaskRegistry group kept for the owner, the
                        // same registry FileTransferTask uses for its tasks.
                        val cancellationSignal = TaskRegistry.getOrCreateGroup(fileDeleteCancelTask)
                        val builder = CloudDialog.DialogBuilder(fileDeleteCancelTask.context)
                        builder.setBodyMode(100)
                        val messageBuilder = builder.setMessageRes(R.string.file_delete_move_trash_desc)
                        messageBuilder.setNegativeButton(R.string.common_no, null)
                        // Yes hands the holder and the tapped row to DeleteConfirmListener; No has
                        // no listener.
                        messageBuilder.setPositiveButtonRes(R.string.common_yes, DeleteConfirmListener(taskCallback, row))
                        val dialog = messageBuilder.build()
                        cancellationSignal.addTask(dialog)
                        dialog.showDialog()
                    }
                }
            } else when (view.id) {
                R.id.iv_more_icon -> moreClickListener?.onRowSelect(row)
                R.id.cb_selection -> {
                    // Check box taps count only in SELECTION mode. The checked state is kept in
                    // row.hidden, which bindRow writes back into the box on rebind.
                    if (mode == SelectionMode.SELECTION) {
                        val isChecked = checkBox.isChecked
                        val row = this@FileViewHolder.row
                        row.hidden = isChecked
                        itemCheckedChangeListener?.onStateChanged(row, isChecked)
                    }
                }
                // Root taps depend on mode: NORMAL opens the file, SELECTION toggles the box or
                // opens the file, and any other mode does nothing.
                R.id.cl_root -> when (mode) {
                    SelectionMode.NORMAL -> fileClickListener?.onRowSelect(row)
                    SelectionMode.SELECTION -> if (checkboxClickable) {
                        // Toggle the check box silently, the row click already made a sound
                        val isSoundEffectsEnabled = checkBox.isSoundEffectsEnabled
                        checkBox.isSoundEffectsEnabled = false
                        // performClick flips isChecked and then re-enters this listener under
                        // cb_selection. For example, an unchecked box becomes checked, row.hidden
                        // becomes true, and itemCheckedChangeListener receives true.
                        checkBox.performClick()
                        checkBox.isSoundEffectsEnabled = isSoundEffectsEnabled
                    } else fileClickListener?.onRowSelect(row)
                    else -> {
                    }
                }
            }
        }
    }

    init {
        if (clickable) {
            view.setOnClickListener(rowClickListener)
            view.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    val clickListener = fileLongClickListener
                    // A long click is consumed only when isSupported is false, the row is enabled
                    // and a long-click listener is set. In every other case it returns false and
                    // the event is not consumed.
                    val instance = NetworkStatusManager.InstanceHolder.instance
                    if (!instance.isSupported) {
                        val row = this@FileViewHolder.row
                        if (isRowEnabled(row) && clickListener != null) {
                            val vibrator = view.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                            // The phone vibrates for 50 ms before the listener runs.
                            vibrator.vibrate(50)
                            clickListener.onRowClick(row)
                            return true
                        }
                    }
                    return false
                }
            })
        }
        // The check box and more icon are wired even when clickable is false, so they respond in
        // either case.
        checkBox.setOnClickListener(rowClickListener)
        moreIconView.setOnClickListener(rowClickListener)
        // If showDeleteIcon is false, the more icon stays hidden for good, because bindRow changes
        // it only when showDeleteIcon is true.
        moreIconView.visibility = if (this.showDeleteIcon) View.VISIBLE else View.GONE
    }

    /**
     * This is a no-op here; only holders that have a delete icon override it.
     */
    open fun setDeleteIconVisibility(visible: Int) {

    }

    fun setFileClickListener(fileClickListener: RowSelectListener<SelectableItem<FileData>>) {
        this.fileClickListener = fileClickListener
    }

    fun setMoreClickListener(clickListener: RowSelectListener<SelectableItem<FileData>>) {
        this.moreClickListener = clickListener
    }

    fun setFileLongClickListener(longClickListener: RowClickListener<SelectableItem<FileData>>) {
        this.fileLongClickListener = longClickListener
    }

    fun setItemCheckedChangeListener(listener: RowStateListener<SelectableItem<FileData>>) {
        this.itemCheckedChangeListener = listener
    }

    /**
     * Because this returns false by default, NORMAL mode with showDeleteIcon shows the more icon
     * rather than the delete icon unless a subclass overrides it.
     */
    open fun isRowSelectable(row: SelectableItem<FileData>): Boolean {
        return false
    }

    /**
     * The enabled state gates clicks and long clicks, and bindRow mirrors it onto
     * itemView.isEnabled.
     */
    open fun isRowEnabled(row: SelectableItem<FileData>): Boolean {
        return row.enabled
    }

    /** The list binds rows through setRow; the holder binds them in bindRow. */
    override fun setRow(item: SelectableItem<FileData>) {
        bindRow(item)
    }

    /**
     * In NORMAL mode the delete and more icons are mutually exclusive and the box is hidden. In
     * SELECTION mode both icons are hidden, and the box is shown only when row.selected; otherwise
     * it is hidden and takes this row's state.
     */
    open fun bindRow(row: SelectableItem<FileData>) {
        // The row is stored first so that the click listeners act on this row after a rebind.
        this.row = row
        val rowEnabled = isRowEnabled(row)
        itemView.isEnabled = rowEnabled
        when (mode) {
            SelectionMode.NORMAL -> {
                if (showDeleteIcon) {
                    if (isRowSelectable(row)) {
                        this.setDeleteIconVisibility(View.VISIBLE)
                        moreIconView.visibility = View.GONE
                    } else {
                        this.setDeleteIconVisibility(View.GONE)
                        moreIconView.visibility = View.VISIBLE
                    }
                }
                checkBox.visibility = View.GONE
            }
            SelectionMode.SELECTION -> {
                if (showDeleteIcon) {
                    moreIconView.visibility = View.GONE
                }
                this.setDeleteIconVisibility(View.GONE)
                // For example, if selected is true, enabled is false and hidden is true, the box
                // is visible but disabled and shown unchecked, though hidden itself stays true.
                if (row.selected) {
                    checkBox.visibility = View.VISIBLE
                    if (rowEnabled) {
                        checkBox.setEnabled(true)
                        checkBox.isChecked = row.hidden
                    } else {
                        checkBox.setEnabled(false)
                        checkBox.isChecked = false
                    }
                } else {
                    checkBox.visibility = View.GONE
                    // A hidden box still takes row.hidden, so a recycled holder carries no checked
                    // state from its previous row.
                    checkBox.isChecked = row.hidden
                }
            }
            else -> {
            }
        }
    }

    /**
     * Formats epoch milliseconds with the pattern read at construction.
     */
    fun formatDate(timeMillis: Long): String {
        return DateTimeUtils.format(timeMillis, this.fileDateFormat)
    }

    /**
     * This is an empty marker type; the delete path casts rowActionListener to
     * ActionCallbackHolder to reach its owner.
     */
    interface ActionListener {

    }

}
