/*
 * Binds a detailed file row in shared-folder lists: after the base binding it hides the badge icon
 * and enables the delete icon, when one exists, only if sharePermission is 1.
 */
package app.share.folder.holder

import android.view.View
import app.base.activity.SelectableItem
import app.cloud.filelist.footer.DetailedFileViewHolder
import com.skt.prod.cloud.model.FileData

class ShareFileBadgeHolder(itemView: View, showRadioButton: Boolean) : DetailedFileViewHolder(itemView, showRadioButton) {
    override fun bindRow(row: SelectableItem<FileData>) {
        super.bindRow(row)

        val file = row.data
        badgeIconView.visibility = View.GONE
        deleteIconView?.isEnabled = 1 == file.sharePermission
    }
}
