/*
 * Stores the row, then picks one of the item view's two style methods from the row's locked flag.
 * With a null view, only the row is stored.
 */
package app.cloud.filelist.footer

import app.base.activity.SelectableItem
import app.club.ui.holder.RowViewHolder
import com.skt.prod.cloud.activities.folder.fragment.HiddenFolderData
import com.skt.prod.cloud.activities.folder.fragment.HiddenFolderItemView

class HiddenFolderViewHolder(val mView: HiddenFolderItemView?) : RowViewHolder<HiddenFolderData,SelectableItem<HiddenFolderData>>(mView)  {
  override fun setRow(row: SelectableItem<HiddenFolderData>) {
    this.row = row
    if (row.data.locked) {
      mView?.applyUnlockedStyle()
    } else {
      mView?.applyLockedStyle()
    }
  }
}
