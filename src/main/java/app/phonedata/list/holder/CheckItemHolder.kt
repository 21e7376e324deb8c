/*
 * Holds an app row's icon, name, check mark and installed marker, each found once at construction.
 * @JvmField exposes them to Java as plain fields, and !! makes a missing view fail at once.
 */
package app.phonedata.list.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.skt.prod.baseLib.view.CheckableImageView
import com.skt.prod.cloud.R

class CheckItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val iconView: ImageView = itemView.findViewById<ImageView>(R.id.iv_phonedata_onestore_list_item_icon)!!
    @JvmField val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_phonedata_onestore_list_item_name)!!
    @JvmField val checkView: CheckableImageView = itemView.findViewById<CheckableImageView>(R.id.civ_phonedata_onestore_list_item_check)!!
    @JvmField val installedView: View = itemView.findViewById<View>(R.id.tv_phonedata_onestore_list_item_installed)!!

    /**
     * Has no methods. CheckClickListener casts it to AppItemClickListener to reach the item and
     * its owner.
     */
    interface CheckCallback
}
