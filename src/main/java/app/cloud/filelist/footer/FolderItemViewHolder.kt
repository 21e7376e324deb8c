package app.cloud.filelist.footer

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.cloud.filelist.footer.mode.FileViewHolder
import app.base.activity.SelectableItem
import app.util.CloudUtils
import app.util.Utilities
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData

/**
 * 폴더 항목 뷰 홀더
 *
 * 표준 폴더 표시 레이아웃을 위한 뷰 홀더입니다.
 * 폴더 아이콘, 배지, 신규 표시, 폴더명을 표시합니다.
 *
 * @property newIcon 최근 생성된 폴더용 새 표시기
 * @property iconView 기본 폴더 타입 아이콘
 * @property mShowTypeBadge 유형 배지 가시성을 제어하는 플래그
 * @property mShowNewBadge 신규 배지 항목 가시성을 제어하는 플래그
 */
open class FolderItemViewHolder(itemView: View, isSelectable:Boolean) :  FileViewHolder(itemView, isSelectable, true) {
  val iconView: ImageView = itemView.findViewById(R.id.iv_default_icon)
  val newIcon: ImageView = itemView.findViewById(R.id.iv_new_badge)

  /**
   * Both flags default to true; the badges are only shown when their flag is still set at bind
   * time.
   */
  var mShowTypeBadge: Boolean = true
  var mShowNewBadge: Boolean = true

  override fun bindRow(item: SelectableItem<FileData>) {
    super.bindRow(item)
    val data = item.data
    titleView.text = data.fileName
    // Folders never load a thumbnail; the icon view always replaces it.
    thumbnailView.visibility = View.INVISIBLE
    iconView.visibility = View.VISIBLE
    val defaultType = data.defaultType
    // 폴더 기본 유형별 아이콘
    val folderIconResId = when( defaultType){
      1-> R.drawable.icon_50_folder_pictures
      2-> R.drawable.icon_50_folder_audio
      3-> R.drawable.icon_50_folder_documents
      else -> R.drawable.icon_50_folder_default
    }
    iconView.setImageResource( folderIconResId )
    val background = iconView.getBackground()
    background.setColorFilter(
      ContextCompat.getColor(
        itemView.getContext(),
        R.color.gray_15
      ), PorterDuff.Mode.SRC_IN
    )
    // With the flag off, the badge is hidden even if the folder has one.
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
    if (data.favoriteYn) {
      titleView.setCompoundDrawablesWithIntrinsicBounds(
        ContextCompat.getDrawable(
          itemView.context,
          R.drawable.icon_14_badge_favorites
        ), null, null, null
      )
    } else {
      // Cleared explicitly so a reused holder drops a previous row's favorite star.
      titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }
    // 86,400,000 ms is 24 hours (24 × 60 × 60 × 1000); folders under that threshold get the new
    // badge.
    if (mShowNewBadge && Utilities.getRemainingTime(data.createdYmdt) < 86400000L) {
      newIcon.visibility = View.VISIBLE
    } else {
      newIcon.visibility = View.GONE
    }
  }
}
