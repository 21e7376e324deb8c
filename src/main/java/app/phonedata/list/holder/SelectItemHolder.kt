/*
 * Base holder for select list rows. It looks up the check, icon, name, size, count and go views
 * once at construction, and !! fails immediately if any of them is missing. Subclasses share these
 * fields and add their own setup in init.
 */
package app.phonedata.list.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.skt.prod.baseLib.view.CheckableImageView
import com.skt.prod.cloud.R

abstract class SelectItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val checkView: CheckableImageView = itemView.findViewById<CheckableImageView>(R.id.civ_phonedata_select_list_item_check)!!
    @JvmField val iconView: ImageView = itemView.findViewById<ImageView>(R.id.iv_phonedata_select_list_item_icon)!!
    @JvmField val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_phonedata_select_list_item_name)!!
    @JvmField val sizeView: TextView = itemView.findViewById<TextView>(R.id.tv_phonedata_select_list_item_size)!!
    @JvmField val countView: TextView = itemView.findViewById<TextView>(R.id.tv_phonedata_select_list_item_count)!!
    @JvmField val goView: View = itemView.findViewById<View>(R.id.iv_phonedata_select_list_item_go)!!

    /**
     * Single-method callback that SelectCheckClickListener, SelectGoClickListener and
     * SelectItemClickListener invoke on tap.
     */
    interface SelectActionListener {
        fun onAction()
    }
}
