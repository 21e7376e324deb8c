/*
 * Holds a backup list header's text view, found once at construction. The !! throws if the layout
 * lacks that view.
 */
package app.phonedata.list.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.skt.prod.cloud.R

class BackupHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var headerView: TextView = itemView.findViewById<TextView>(R.id.tv_phonedata_backup_list_header)!!
}
