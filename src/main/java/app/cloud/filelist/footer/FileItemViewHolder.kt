/*
 * Binds a FileData row into the standard file layout. After the base bind it sets the favorite
 * star and badge, resets the thumbnail, type icon and video label, then picks how the preview
 * appears. Encrypted files get a protected icon. Video, image and music files (music only with a
 * usable thumbnailUri) start an ImageManager load with a per-type FetchCallback. Those callbacks
 * hide the type icon on a result or fall back to showTypeIcon on cancel, and every other category
 * shows the type icon directly.
 */
package app.cloud.filelist.footer

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.cloud.filelist.footer.mode.FileViewHolder
import app.content.model.MediaCategory
import app.thumbnail.ThumbnailKey
import app.util.CloudUtils
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData
import app.base.activity.SelectableItem
import image.loader.ImageManager

/**
 * 파일 항목 뷰 홀더
 *
 * 표준 파일 표시 레이아웃을 위한 뷰 홀더입니다.
 * 썸네일, 파일 타입 아이콘, 배지, 파일명을 표시합니다.
 *
 * @property videoIcon 동영상 재생 시간 라벨
 * @property iconView 기본 파일 타입 아이콘
 * @property deleteIcon 삭제 작업 버튼
 */
open class FileItemViewHolder(itemView: View, isSelectable: Boolean) : FileViewHolder(itemView, isSelectable, true) {
  /**
   * This label is where VideoThumbnailCallback writes the formatted duration.
   */
  val videoIcon : TextView = itemView.findViewById(R.id.iv_video_icon)
  val iconView: ImageView = itemView.findViewById(R.id.iv_default_icon)
  /**
   * This is nullable because findViewById returns null when the layout has no delete icon; the
   * init block and setDeleteIconVisibility both handle that case.
   */
  val deleteIcon : View? = itemView.findViewById(R.id.v_delete_icon)
  override fun isRowSelectable(item : SelectableItem<FileData>) :Boolean = item.data.fileStatus == 0
  override fun isRowEnabled(item : SelectableItem<FileData>) :Boolean = item.enabled && item.data.fileStatus != 0


  /**
   * Taps on the delete icon go to the same rowClickListener as the row itself.
   */
  init {
    if (deleteIcon != null) {
      deleteIcon.setOnClickListener(this.rowClickListener)
    }
  }

  /** 삭제 아이콘 가시성 설정 */
  override fun setDeleteIconVisibility( visible:Int ) { deleteIcon?.visibility = visible }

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
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
      }
      val type = data.fileType
      val drawBadge = CloudUtils.getBadgeIcon( data )
      if (drawBadge > 0) {
        badgeIconView.setImageResource(drawBadge)
        badgeIconView.visibility = View.VISIBLE
      } else {
        badgeIconView.visibility = View.GONE
      }

      // 이전 썸네일 로드를 취소
      ImageManager.cancelLoad(thumbnailView)

      // These three views go back to a known default on every bind, and each branch below only
      // changes what it needs.
      thumbnailView.visibility = View.VISIBLE
      videoIcon.visibility = View.GONE
      iconView.visibility = View.GONE

      // 파일 유형별 썸네일 설정 전에 이전 이미지를 비움
      thumbnailView.setImageResource(0)

      // 암호화 파일은 보호 아이콘 표시
      if (data.encryptedYn) {
        // INVISIBLE rather than GONE keeps the thumbnail's layout space while the icon is drawn in
        // its place.
        thumbnailView.visibility = View.INVISIBLE
        iconView.visibility = View.VISIBLE
        iconView.setImageResource(R.drawable.icon_50_file_protected)

        val background = iconView.getBackground()
        // SRC_IN tints the icon's background drawable with gray_15, the same color that
        // FolderItemViewHolder uses.
        background.setColorFilter(
          ContextCompat.getColor(
            itemView.getContext(),
            R.color.gray_15
          ), PorterDuff.Mode.SRC_IN
        )
      } else {
        if (type == MediaCategory.VIDEO) {
          ImageManager.loadImage(thumbnailView, data, R.color.gray_11,VideoThumbnailCallback(this, data, type),ThumbnailKey.largeThumbnail)
        } else if (type == MediaCategory.IMAGE) {
          ImageManager.loadImage(thumbnailView, data,R.color.gray_11, DefaultThumbnailCallback(this, type),ThumbnailKey.largeThumbnail)
        } else if (type == MediaCategory.MUSIC) {
          // Music loads a thumbnail only when thumbnailUri is non-empty and not "N/A"; otherwise,
          // for example with "N/A", it shows the type icon with no load.
          if(data.thumbnailUri.isNotEmpty() && data.thumbnailUri != "N/A") {
            ImageManager.loadImage(thumbnailView, data, R.color.gray_11, MusicThumbnailCallback(this, type),ThumbnailKey.largeThumbnail)
          } else {
            showTypeIcon(type)
          }
        } else showTypeIcon(type)
      }

    // The title is set last, after the preview branch, and the same way in every case.
    titleView.text = data.fileName
  }

  /**
   * This is the shared fallback: it hides the thumbnail but keeps its space, then shows the
   * category's icon with a background tinted by getFileTypeColor. The thumbnail callbacks reach it
   * through applyTypeIcon on cancel.
   */
  fun showTypeIcon(type: MediaCategory) {
    thumbnailView.visibility = View.INVISIBLE
    iconView.visibility = View.VISIBLE
    iconView.setImageResource( CloudUtils.getFileTypeIcon(type) )
    val background = iconView.getBackground()
    background.setColorFilter(
      ContextCompat.getColor(
        itemView.getContext(),
        CloudUtils.getFileTypeColor(type)
      ), PorterDuff.Mode.SRC_IN
    )
  }

  companion object {
    @JvmStatic
    fun applyTypeIcon(holder: FileItemViewHolder, type: MediaCategory) {
      holder.showTypeIcon(type)
    }
  }
}
