/*
 * Folder row holder that binds as its base does, then always shows the badge icon with the shared
 * badge image. Unlike the grid version, it leaves the new badge as the base set it.
 */
package app.ui.picker.list

import android.view.View
import app.base.activity.SelectableItem
import app.cloud.filelist.footer.FolderItemViewHolder
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData

class SharedBadgeRowViewHolder(itemView: View, showExtension: Boolean) : FolderItemViewHolder(itemView, showExtension) {
    override fun bindRow(row: SelectableItem<FileData>) {
        super.bindRow(row)
        badgeIconView.visibility = View.VISIBLE
        badgeIconView.setImageResource(R.drawable.icon_20_badge_shared)
    }
}
