/*
 * Binds a trash grid row that shows how many days remain before auto-deletion. When
 * remainAutoDeletionDay is above zero, the description group is shown and the date line is filled
 * from the day format. Zero or less hides the group, and null data leaves it as the base binding
 * set it.
 */
package app.trash.row

import android.view.View
import app.base.activity.SelectableItem
import app.cloud.filelist.footer.GridItemViewHolder
import app.base.AppContext
import app.startup.BaseCloudApplication
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData

class TrashAutoDeleteGridHolder(itemView: View, showRadioButton: Boolean) : GridItemViewHolder(itemView, showRadioButton) {

    private val dayFormat: String = (AppContext.getInstance() as BaseCloudApplication)
        .getString(R.string.trash_auto_delete_day_format_and)

    override fun bindRow(row: SelectableItem<FileData>) {
        super.bindRow(row)
        row.data?.let {
            val remainDay = it.remainAutoDeletionDay
            if (remainDay > 0) {
                descriptionGroup.visibility = View.VISIBLE
                with(dateView) {
                    // For remainDay 3, String.format puts 3 into the format's placeholder.
                    text = String.format(dayFormat, remainDay)
                }
            } else {
                descriptionGroup.visibility = View.GONE
            }
        }
    }
}
