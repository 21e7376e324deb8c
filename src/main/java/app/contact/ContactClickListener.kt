/*
 * Forwards a view click to the adapter's listener, if set, passing the bound contact.
 */
package app.contact

import android.view.View
import com.skt.prod.cloud.model.ContactItem

class ContactClickListener(val adapter: ContactBubbleAdapter, val contact: ContactItem) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.listener?.onItemClick(contact)
    }
}
