/*
 * Shows ContactItem entries from a public mutable list as bubbles in a RecyclerView. Each row's
 * text shows the contact's name or its fallback name. A ContactClickListener forwards taps on a
 * row to whatever listener the adapter holds at that moment.
 */
package app.contact

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.ContactItem

class ContactBubbleAdapter(context: Context) : RecyclerView.Adapter<ContactBubbleAdapter.ViewHolder>() {

    @JvmField val contacts = ArrayList<ContactItem>()

    private val context: Context = context

    @JvmField var listener: OnContactClickListener? = null

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val c = contacts[position]
        viewHolder.bubbleText.setText(if (c.getName().length == 0) c.getFallbackName() else c.getName())
        // Each bind creates a new listener tied to the contact at this position. That listener
        // reads the adapter's listener at click time, so assigning a listener later still takes
        // effect.
        viewHolder.itemView.setOnClickListener(ContactClickListener(this, c))
    }

    override fun getItemCount(): Int = contacts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_contact_bubble, parent, false))

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bubbleText: TextView = itemView.findViewById<TextView>(R.id.contact_bubble_text)!!
    }
}
