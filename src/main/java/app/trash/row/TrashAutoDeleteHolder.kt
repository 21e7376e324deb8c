/*
 * Binds a detailed trash file row with the auto-deletion countdown. A positive
 * remainAutoDeletionDay shows dateView with the day format applied, and any other value hides it.
 * Rows are never selectable, while whether a row is enabled follows the row's own enabled flag.
 */
package app.trash.row

import android.view.View
import app.base.activity.SelectableItem
import app.cloud.filelist.footer.DetailedFileViewHolder
import app.base.AppContext
import app.startup.BaseCloudApplication
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData

class TrashAutoDeleteHolder(itemView: View, showRadioButton: Boolean) : DetailedFileViewHolder(itemView, showRadioButton) {

    private val dayFormat: String = (AppContext.getInstance() as BaseCloudApplication)
        .getString(R.string.trash_auto_delete_day_format_and)

    override fun bindRow(row: SelectableItem<FileData>) {
        super.bindRow(row)
        val fileData = row.data
        // If data is null, dateView stays as the base binding left it.
        fileData?.let {
            val remainDay = fileData.remainAutoDeletionDay
            if (remainDay > 0) {
                dateView.visibility = View.VISIBLE
                with(dateView) {
                    text = String.format(dayFormat, remainDay)
                }
            } else {
                dateView.visibility = View.GONE
            }
        }
    }

    /**
     * Returns false for every row, whatever its state.
     */
    override fun isRowSelectable(row: SelectableItem<FileData>): Boolean {
        return false
    }

    override fun isRowEnabled(row: SelectableItem<FileData>): Boolean {
        return row.enabled
    }
}
