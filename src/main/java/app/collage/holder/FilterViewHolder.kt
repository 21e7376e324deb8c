/*
 * Holds the thumbnail, name and check views of one filter row. The adapter sets filter and
 * listener on each bind, and a tap on the row passes the currently bound filter to that listener.
 */
package app.collage.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.filter2.FilterFactory
import com.skt.prod.cloud.R

class FilterViewHolder(val rootView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(rootView) {

    val thumbnail: ImageView = rootView.findViewById(R.id.iv_filter)
    val nameView: TextView = rootView.findViewById(R.id.tv_name)
    val checkView: ImageView = rootView.findViewById(R.id.iv_check)
    var selected: Boolean = false
    var listener: FilterSelectListener? = null
    var filter: FilterFactory? = null

    init {
        itemView.setOnClickListener {
            listener?.onFilterSelected(filter!!)
        }
    }
}
