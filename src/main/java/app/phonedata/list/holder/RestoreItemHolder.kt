/*
 * Shows one data item's restore state: its icon and name from CollectionUtil, the progress bar,
 * and a status text whose wording and color depend on the state. Every listed branch sets
 * completeView, the status color and the text, because a recycled row may still show an earlier
 * state.
 */
package app.phonedata.list.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.backup.phone.PhoneDataItem
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.view.ProgressView
import app.common.CollectionUtil

class RestoreItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val iconView: ImageView = itemView.findViewById(R.id.iv_phonedata_restore_list_item_icon)
    val nameView: TextView = itemView.findViewById(R.id.tv_phonedata_restore_list_item_name)
    val completeView: View = itemView.findViewById(R.id.tv_phonedata_restore_list_item_complete)
    val statusView: TextView = itemView.findViewById(R.id.tv_phonedata_restore_list_item_status)
    val progressView: ProgressView = itemView.findViewById(R.id.pv_phonedata_restore_list_item_progress)

    fun bind(item: PhoneDataItem) {
        iconView.setImageResource(CollectionUtil.getIconRes(item.data))
        nameView.text = CollectionUtil.getName(item.data)
        // The bar is set from progress in every state, including COMPLETE and FAILURE.
        progressView.setCurrentProgress(item.progress)
        when (item.state) {
            PhoneDataItem.State.WAIT -> {
                completeView.visibility = View.INVISIBLE
                statusView.setTextColor(ContextCompat.getColor(itemView.context, R.color.gray_16))
                // Shows the raw progress as a percent, so progress 40 reads "40%".
                statusView.text = "${item.progress}%"
            }

            // UPLOAD and DOWNLOAD look the same: gray "preparing" text with no progress number.
            PhoneDataItem.State.UPLOAD -> {
                completeView.visibility = View.INVISIBLE
                statusView.setTextColor(ContextCompat.getColor(itemView.context, R.color.gray_16))
                statusView.setText(R.string.phonedata_preparing)
            }

            PhoneDataItem.State.DOWNLOAD -> {
                completeView.visibility = View.INVISIBLE
                statusView.setTextColor(ContextCompat.getColor(itemView.context, R.color.gray_16))
                statusView.setText(R.string.phonedata_preparing)
            }

            PhoneDataItem.State.PROGRESS -> {
                completeView.visibility = View.INVISIBLE
                statusView.setTextColor(ContextCompat.getColor(itemView.context, R.color.gray_16))
                statusView.text = "${item.progress}%"
            }

            // COMPLETE is the only state that shows completeView and uses the point color.
            PhoneDataItem.State.COMPLETE -> {
                completeView.visibility = View.VISIBLE
                statusView.setTextColor(ContextCompat.getColor(itemView.context, R.color.point))
                statusView.setText(R.string.common_complete)
            }

            // FAILURE uses red. A state not listed here changes only the icon, name and bar, and
            // leaves the rest as the previous bind set it.
            PhoneDataItem.State.FAILURE -> {
                completeView.visibility = View.INVISIBLE
                statusView.setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
                statusView.setText(R.string.common_fail)
            }

            else -> {}
        }
    }
}
