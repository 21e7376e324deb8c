/*
 * Binds a shared item grid row and always passes true for showRadioButton. The share badge is
 * shown only when the inherited mShowTypeBadge flag is set and is hidden otherwise. The date line
 * shows createdYmdt.
 */
package app.share.folder.holder

import android.view.View
import app.base.activity.SelectableItem
import app.cloud.filelist.footer.GridItemViewHolder
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData

class ShareRowHolder(itemView: View) : GridItemViewHolder(itemView, true) {

    override fun bindRow(row: SelectableItem<FileData>) {
        super.bindRow(row)

        if (mShowTypeBadge) {
            badgeIconView.setImageResource(R.drawable.icon_20_badge_share_selector)
            badgeIconView.visibility = View.VISIBLE
        } else {
            badgeIconView.visibility = View.GONE
        }

        val fileData = row.data
        dateView.text = formatDate(fileData.createdYmdt)
    }
}
