/*
 * Binds a FileData row into a grid cell on top of FileDetailViewHolder. The thumbnail always gets
 * a folder icon chosen from defaultType, with no image load. The badge, new marker and favorite
 * star each appear only when their flag allows it, and the cell shows the name and modified date
 * but never the size.
 */
package app.cloud.filelist.footer

import android.view.View
import androidx.core.content.ContextCompat
import app.cloud.filelist.footer.mode.FileDetailViewHolder
import app.base.activity.SelectableItem
import app.util.CloudUtils
import app.util.Utilities
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData

/**
 * 그리드 파일 항목 뷰 홀더
 *
 * 폴더 아이콘, 배지, 신규 표시, 수정일을 표시하는 뷰 홀더
 *
 * @property mShowTypeBadge 유형 배지 가시성을 제어하는 플래그
 * @property mShowNewBadge 신규 배지 항목 가시성을 제어하는 플래그
 * @property mShowFavoriteBadge 즐겨찾기 배지 항목 가시성을 제어하는 플래그
 */
open class GridItemViewHolder @JvmOverloads constructor(itemView: View, isSelectable: Boolean, hasSizeSort:Boolean = true) : FileDetailViewHolder(itemView, isSelectable, hasSizeSort) {

  /**
   * These public flags are read during bindRow, so a change only takes effect on the next bind.
   */
  var mShowTypeBadge: Boolean = true
  var mShowNewBadge: Boolean = true
  var mShowFavoriteBadge: Boolean = true

  override fun bindRow(item: SelectableItem<FileData>) {
    super.bindRow(item)
    val data = item.data
    thumbnailView.setImageResource(CloudUtils.getFolderIcon(data.defaultType))
    if (mShowTypeBadge) {
      val drawBadge = CloudUtils.getBadgeIcon( data )
      if (drawBadge > 0) {
        badgeIconView.setImageResource(drawBadge)
        badgeIconView.visibility = View.VISIBLE
      } else {
        badgeIconView.visibility = View.GONE
      }
    } else {
      badgeIconView.visibility = View.GONE
    }

    if (mShowNewBadge) {
      // The new marker shows when getRemainingTime(createdYmdt) is under 86400000 ms, which is 24
      // hours.
      if (Utilities.getRemainingTime(data.createdYmdt) < 86400000L) {
        newBadgeView.visibility = View.VISIBLE
      } else {
        newBadgeView.visibility = View.GONE
      }
    } else {
      newBadgeView.visibility = View.GONE
    }

    // Both favoriteYn and mShowFavoriteBadge must be true; otherwise the drawables are cleared so
    // a star from an earlier bind does not remain.
    if (data.favoriteYn && mShowFavoriteBadge) {
      titleView.setCompoundDrawablesWithIntrinsicBounds(
        ContextCompat.getDrawable(itemView.context, R.drawable.icon_14_badge_favorites),
        null, null, null
      )
    } else {
      titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    titleView.setText( data.fileName )
    dateView.text = formatDate(data.modifiedYmdt)
    // The size is hidden here no matter what hasSizeSort was passed to the constructor.
    sizeView.visibility = View.GONE
  }
}
