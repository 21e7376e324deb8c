/*
 * Reworks ShareFolderHolder's binding. The permission badge that the parent sets is hidden again,
 * and the date line shows modifiedYmdt instead of createdYmdt. The new badge shows only while the
 * remaining time computed from createdYmdt is under two days.
 */
package app.share.folder.holder

import android.view.View
import app.base.activity.SelectableItem
import app.util.Utilities
import com.skt.prod.cloud.model.FileData

class ShareFolderDateHolder(itemView: View, showRadioButton: Boolean) : ShareFolderHolder(itemView, showRadioButton) {

    override fun bindRow(row: SelectableItem<FileData>) {
        super.bindRow(row)

        val folder = row.data
        badgeIconView.visibility = View.GONE
        dateView.text = formatDate(folder.modifiedYmdt)

        val remainingTime = Utilities.getRemainingTime(folder.createdYmdt)
        // 172800000 ms = two days
        if (remainingTime < 172800000L) {
            newBadgeView.visibility = View.VISIBLE
        } else {
            newBadgeView.visibility = View.GONE
        }
    }
}
