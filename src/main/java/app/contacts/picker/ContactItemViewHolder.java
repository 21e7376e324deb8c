/*
 * Shows one contact as a pickable row on a member row layout. It hides the reinvite and reset
 * buttons, shows a check image, and sends taps on the row or the check image to a single listener.
 * bind must run before taps matter, because that listener receives the item stored by bind.
 */
package app.contacts.picker;

import android.view.View;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.ContactItem;

import app.contact.OnContactClickListener;
import app.share.folder.holder.MemberViewHolder;
import app.util2.CharSequenceUtil;

public class ContactItemViewHolder extends MemberViewHolder {

    /**
     * Stays null until bind runs; handleClick forwards whatever value is here.
     */
    public ContactItem contactItem;
    public OnContactClickListener listener;

    public ContactItemViewHolder(View itemView, OnContactClickListener listener) {
        super(itemView);

        reinviteButton.setVisibility(View.GONE);
        resetButton.setVisibility(View.GONE);
        checkView.setVisibility(View.VISIBLE);

        checkView.setImageResource(R.drawable.list_btn_check_selector);

        setImageSize(R.dimen.contact_item_view_checkbox_size, R.dimen.contact_item_view_checkbox_marginRight);

        // The check image and the whole row both lead to the same handler, so tapping either one
        // gives one callback per tap.
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(ContactItemViewHolder.this);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(ContactItemViewHolder.this);
            }
        });

        this.listener = listener;
    }

    /**
     * A tap is ignored when checkView is disabled, which follows contactItem.enabled from bind, or
     * when no listener was passed.
     */
    public static void handleClick(ContactItemViewHolder holder) {
        if (holder.checkView.isEnabled() && holder.listener != null) {
            holder.listener.onItemClick(holder.contactItem);
        }
    }

    public void bind(ContactItem contactItem, String filter, boolean checked) {
        this.contactItem = contactItem;

        if (CharSequenceUtil.isEmpty(filter)) {
            setName(this.contactItem.name);
            setContact(this.contactItem.contact);
        } else {
            // While filtering, prefer the display texts when they are set
            setName(this.contactItem.highlightedName != null ? this.contactItem.highlightedName : this.contactItem.name);
            setContact(this.contactItem.highlightedValue != null ? this.contactItem.highlightedValue : this.contactItem.contact);
        }

        updateTextStyle();
        checkView.setChecked(checked);

        // One flag drives all four views, so a disabled item looks disabled and its taps are
        // ignored.
        boolean enabled = contactItem.enabled;
        profileImage.setEnabled(enabled);
        nameText.setEnabled(enabled);
        contactText.setEnabled(enabled);
        checkView.setEnabled(enabled);
    }
}
