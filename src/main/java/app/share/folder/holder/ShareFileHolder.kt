/*
 * Binds a file item row in shared-folder lists: after the base binding it hides the badge icon and
 * enables the delete icon, if present, only for sharePermission 1.
 */
package app.share.folder.holder

import android.view.View
import app.base.activity.SelectableItem
import app.cloud.filelist.footer.FileItemViewHolder
import com.skt.prod.cloud.model.FileData

class ShareFileHolder(itemView: View, showRadioButton: Boolean) : FileItemViewHolder(itemView, showRadioButton) {

    override fun bindRow(row: SelectableItem<FileData>) {
        super.bindRow(row)

        val file = row.data
        badgeIconView.visibility = View.GONE
        deleteIcon?.isEnabled = 1 == file.sharePermission
    }
}
