/*
 * Callback receiving the ContactItem that a list row reports as clicked.
 */
package app.contact;

import com.skt.prod.cloud.model.ContactItem;

public interface OnContactClickListener {
    void onItemClick(ContactItem contact);
}
