/*
 * Reworks ShareFolderBadgeHolder for recent shared folders. The permission badge that the parent
 * sets is hidden again, and newIcon shows only while Utilities.getRemainingTime on createdYmdt is
 * below 172800000 ms.
 */
package app.share.folder.holder

import android.view.View
import app.base.activity.SelectableItem
import app.util.Utilities
import com.skt.prod.cloud.model.FileData

class ShareRecentFolderHolder(itemView: View, showRadioButton: Boolean) : ShareFolderBadgeHolder(itemView, showRadioButton) {

    override fun bindRow(row: SelectableItem<FileData>) {
        super.bindRow(row)

        val folder = row.data
        badgeIconView.visibility = View.GONE

        val remainingTime = Utilities.getRemainingTime(folder.createdYmdt)
        // 172800000 ms = two days
        if (remainingTime < 172800000L) {
            newIcon.visibility = View.VISIBLE
        } else {
            newIcon.visibility = View.GONE
        }
    }
}
