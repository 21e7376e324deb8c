/*
 * Binds a folder row in shared-folder lists with a permission badge. A sharePermission of 2 gets
 * the read badge, and every other value gets the edit badge. The type badge flag is cleared in
 * init, and ShareRecentFolderHolder builds on this class.
 */
package app.share.folder.holder

import android.view.View
import app.base.activity.SelectableItem
import app.cloud.filelist.footer.FolderItemViewHolder
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData

open class ShareFolderBadgeHolder(itemView: View, showRadioButton: Boolean) : FolderItemViewHolder(itemView, showRadioButton) {

    init {
        mShowTypeBadge = false
    }

    override fun bindRow(row: SelectableItem<FileData>) {
        super.bindRow(row)

        val folder = row.data
        badgeIconView.visibility = View.VISIBLE
        if (folder.sharePermission == 2) {
            badgeIconView.setImageResource(R.drawable.icon_20_badge_read_selector)
        } else {
            badgeIconView.setImageResource(R.drawable.icon_20_badge_edit_selector)
        }
    }
}
