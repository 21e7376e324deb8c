/*
 * Adds description, badge, date and size views and an optional delete icon to the file row holder,
 * and routes delete-icon taps through the shared row click listener.
 */
package app.cloud.filelist.footer.mode

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.skt.prod.cloud.R

abstract class FileDetailViewHolder(itemView: View, showDeleteIcon: Boolean, clickable: Boolean) : FileViewHolder(itemView, showDeleteIcon, clickable) {

    val descriptionGroup :View = itemView.findViewById(R.id.ll_description_group)
    val newBadgeView :ImageView = itemView.findViewById(R.id.iv_new_badge)
    val dateView :TextView = itemView.findViewById(R.id.tv_date)
    val sizeView :TextView = itemView.findViewById(R.id.tv_size)
    /**
     * This view is nullable because the layout may lack v_delete_icon, so every access uses a safe
     * call.
     */
    val deleteIconView: View? = itemView.findViewById(R.id.v_delete_icon)

    init {
        deleteIconView?.setOnClickListener(rowClickListener)
    }

    override fun setDeleteIconVisibility(visible: Int) {
        // Overrides the base no-op so that the delete-icon visibility set in bindRow reaches a
        // real view.
        deleteIconView?.setVisibility(visible)
    }
}
