/*
 * Binds a member row that shows a profile image, an optional name and an optional contact line,
 * plus reinvite, reset and check views. The constructor looks up each child view by id once. Each
 * text setter then sets the visibility of its part and calls updateMarginVisibility, so the spacer
 * between name and contact follows both. Name visibility is never stored; it is read back from the
 * name container, so updateTextStyle reflects only the last setName call made before it.
 */
package app.share.folder.holder;

import androidx.core.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.baseLib.view.CheckableImageView;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.imageview.CircleImageView;

import app.util2.CharSequenceUtil;

/**
 * Holds one member item view with profile image, name and contact.<br>
 * Sub classes define their own behaviour.
 */
public abstract class MemberViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView profileImage;
    public TextView nameText;
    public TextView contactText;
    public ImageView reinviteButton;
    public ImageView resetButton;
    public CheckableImageView checkView;
    /**
     * Spacer that is visible only while both the name container and the contact text are visible.
     */
    public View marginDummy;

    /**
     * Layout whose child ids the constructor expects; any id the layout lacks leaves that field
     * null.
     */
    public static int getLayoutResId() {
        return R.layout.view_contact_item;
    }

    public MemberViewHolder(View itemView) {
        super(itemView);

        profileImage = (CircleImageView) itemView.findViewById(R.id.civ_member_profile_image);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        contactText = (TextView) itemView.findViewById(R.id.tv_contact);
        reinviteButton = (ImageView) itemView.findViewById(R.id.btn_reinvite);
        resetButton = (ImageView) itemView.findViewById(R.id.btn_reset);
        checkView = (CheckableImageView) itemView.findViewById(R.id.civ_view_contact_item);
        marginDummy = itemView.findViewById(R.id.view_margin_dummy);
    }

    /**
     * An empty contact hides the text view and keeps its old text; in both branches the spacer is
     * recomputed afterwards.
     */
    public void setContact(final CharSequence contact) {
        // Shown first so that a recycled row whose contact was hidden becomes visible again when a
        // value arrives.
        contactText.setVisibility(View.VISIBLE);
        if (CharSequenceUtil.isEmpty(contact)) {
            contactText.setVisibility(View.GONE);
        } else {
            contactText.setText(contact);
        }
        updateMarginVisibility();
    }

    public void setName(final CharSequence name) {
        if (CharSequenceUtil.isEmpty(name)) {
            // The whole name container is hidden, not just nameText, and isNameVisible reads that
            // container's state.
            itemView.findViewById(R.id.ll_name_container).setVisibility(View.GONE);
        } else {
            nameText.setText(name);
            itemView.findViewById(R.id.ll_name_container).setVisibility(View.VISIBLE);
        }
        updateMarginVisibility();
    }

    /**
     * With no name visible, the contact becomes the main line at 16dp in the dialog answer color;
     * next to a name it shrinks to 11dp in the phone contact color. Call it after setName.
     */
    public void updateTextStyle() {
        if (!isNameVisible()) {
            contactText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            contactText.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.dialog_answer_dialogs));
        } else {
            contactText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            contactText.setTextColor(ContextCompat.getColorStateList(itemView.getContext(), R.color.phone_contact_color));
        }
    }

    public boolean isNameVisible() {
        return itemView.findViewById(R.id.ll_name_container).getVisibility() == View.VISIBLE;
    }


    /**
     * Final, so subclasses keep the rule. For example, a name that is set with an empty contact
     * gives GONE, and both present gives VISIBLE.
     */
    public final void updateMarginVisibility() {
        final boolean nameVisibility = isNameVisible();
        final boolean contactVisibility = contactText.getVisibility() == View.VISIBLE;
        if (nameVisibility && contactVisibility) {
            marginDummy.setVisibility(View.VISIBLE);
        } else {
            marginDummy.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the number if it is not empty, else the fallback, else hides the line. For example, an
     * empty number with the fallback "abc" shows "abc".
     */
    public void setContactOrFallback(final CharSequence number, final CharSequence fallback) {
        contactText.setVisibility(View.VISIBLE);
        if (!CharSequenceUtil.isEmpty(number)) {
            contactText.setText(number);
        } else if (!CharSequenceUtil.isEmpty(fallback)) {
            contactText.setText(fallback);
        } else {
            contactText.setVisibility(View.GONE);
        }
        updateMarginVisibility();
    }

    public void setImageSize(int dimenSizeResId, int dimenRightPaddingResId) {
        // The cast assumes the check view sits in a LinearLayout; when no params are set yet,
        // nothing changes.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) checkView.getLayoutParams();

        if (params != null) {
            // Width and height get the same pixel size, so the check view stays square.
            params.width = params.height = itemView.getContext().getResources().getDimensionPixelSize(dimenSizeResId);
            params.rightMargin = itemView.getContext().getResources().getDimensionPixelSize(dimenRightPaddingResId);

            checkView.setLayoutParams(params);
        }
    }

}
