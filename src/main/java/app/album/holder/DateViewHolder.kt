/*
 * Row holder that looks up the date TextView once, when it is created.
 */
package app.album.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.skt.prod.cloud.R

class DateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val dateView = view.findViewById<TextView>(R.id.date)
}
