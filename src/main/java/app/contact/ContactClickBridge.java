/*
 * Forwards contact clicks to the search adapter's current clickListener. It looks the listener up
 * on each click, so it may be set later; with no listener, clicks are ignored.
 */
package app.contact;

import com.skt.prod.cloud.model.ContactItem;

public class ContactClickBridge implements OnContactClickListener {
    public final ContactSearchView.ContactSearchAdapter adapter;

    public ContactClickBridge(ContactSearchView.ContactSearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(ContactItem contact) {
        if(adapter.clickListener != null) {
            adapter.clickListener.onItemClick(contact);
        }
    }
}
