/*
 * Binds a shared-folder grid row: after the base binding it shows the read badge for
 * sharePermission 2, shows the edit badge otherwise, and writes createdYmdt to the date line.
 * ShareFolderDateHolder calls this first and then overwrites both the badge and the date. With
 * @JvmOverloads, showRightDecorGroup defaults to true.
 */
package app.share.folder.holder

import android.view.View
import app.base.activity.SelectableItem
import app.cloud.filelist.footer.GridItemViewHolder
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData

open class ShareFolderHolder @JvmOverloads constructor(itemView: View, showRadioButton: Boolean, showRightDecorGroup: Boolean = true) : GridItemViewHolder(itemView, showRadioButton, showRightDecorGroup) {

    override fun bindRow(row: SelectableItem<FileData>) {
        super.bindRow(row)

        val folder = row.data

        badgeIconView.visibility = View.VISIBLE
        if (folder.sharePermission == 2) {
            badgeIconView.setImageResource(R.drawable.icon_20_badge_read_selector)
        } else {
            badgeIconView.setImageResource(R.drawable.icon_20_badge_edit_selector)
        }

        dateView.text = formatDate(folder.createdYmdt)
    }
}
