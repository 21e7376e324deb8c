/*
 * Grid row holder that runs the base binding, then always hides the new badge and shows the shared
 * badge icon, whatever the row's data.
 */
package app.ui.picker.list

import android.view.View
import app.base.activity.SelectableItem
import app.cloud.filelist.footer.GridItemViewHolder
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData

class BadgeRowViewHolder(itemView: View, showDate: Boolean) : GridItemViewHolder(itemView, showDate) {

    override fun bindRow(row: SelectableItem<FileData>) {
        super.bindRow(row)
        newBadgeView.visibility = View.GONE
        badgeIconView.visibility = View.VISIBLE
        badgeIconView.setImageResource(R.drawable.icon_20_badge_shared)
    }

}
