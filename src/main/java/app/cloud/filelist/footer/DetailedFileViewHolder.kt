/*
 * Binds a FileData row into the detailed layout on top of FileDetailViewHolder. After the base
 * bind it sets the favorite star, badge, name, formatted modified date and formatted size. It then
 * hands the thumbnail and video icon to ImageManager, and derives selectability and enablement
 * from fileStatus.
 */
package app.cloud.filelist.footer

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.cloud.filelist.footer.mode.FileDetailViewHolder
import app.base.activity.SelectableItem
import app.util.CloudUtils
import app.util.Utilities
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData
import image.loader.ImageManager

/**
 * Detailed 파일 항목 뷰 홀더
 *
 * 썸네일 미리보기와 함께 파일 세부 정보를 표시하는 상세 파일 표시 레이아웃을 위한 뷰 홀더입니다.
 *
 * @property videoIcon 동영상 파일 아이콘
 */
open class DetailedFileViewHolder(itemView: View, isSelectable: Boolean) : FileDetailViewHolder(itemView, isSelectable, true) {
  val videoIcon: ImageView = itemView.findViewById(R.id.iv_video_icon)
  /**
   * True only for fileStatus 0, while isRowEnabled requires a non-zero status, so no row is both
   * selectable and enabled.
   */
  override fun isRowSelectable(item: SelectableItem<FileData>): Boolean {
    return item.data.fileStatus == 0
  }

  override fun isRowEnabled(item: SelectableItem<FileData>): Boolean {
    // fileStatus 가 0 이 아닐 때만 활성화
    return item.enabled && item.data.fileStatus != 0
  }
  override fun bindRow( item : SelectableItem<FileData>) {
    super.bindRow( item )
    val data = item.data
    // 즐겨찾기 아이콘을 파일명 앞에 표시
    if (data.favoriteYn) {
      titleView.setCompoundDrawablesWithIntrinsicBounds(
        ContextCompat.getDrawable(itemView.context, R.drawable.icon_14_badge_favorites),
        null, null, null
      )
    } else {
      // Clearing the drawables explicitly stops a star set for an earlier item from staying when
      // this holder is bound again.
      titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }
    val drawBadge = CloudUtils.getBadgeIcon( data )
    // getBadgeIcon returns a drawable resource id, and any value of 0 or less hides the badge.
    if (drawBadge > 0) {
      badgeIconView.setImageResource(drawBadge)
      badgeIconView.visibility = View.VISIBLE
    } else {
      badgeIconView.visibility = View.GONE
    }
    titleView.text = data.fileName
    dateView.text = formatDate(data.modifiedYmdt)
    val fileSize = data.fileSize
    sizeView.text = Utilities.formatFileSize(fileSize)
    // The video icon is reset to GONE on every bind before loadFileThumbnail receives it, so state
    // from a previous item does not carry over.
    videoIcon.visibility = View.GONE
    ImageManager.loadFileThumbnail(thumbnailView, videoIcon, data)
  }

}
