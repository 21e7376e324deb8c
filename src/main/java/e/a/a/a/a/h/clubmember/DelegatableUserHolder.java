/*
 * Row holder for choosing a new club leader, with a profile image and a radio-style check view; a
 * tap on the row or on the check view calls toggleChecked. When a listener is set, that method
 * also enables the activity's save button, clears the mark on every other user in the adapter's
 * list and refreshes the whole list, so each row's check view is redrawn from the shared data.
 */
package e.a.a.a.a.h.clubmember;

import android.view.View;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.ClubLeaderDelegateActivity;
import com.skt.prod.cloud.model.ClubDelegatableUserData;

import e.a.a.a.a.clubhandlers.ClubDelegateCallback;
import e.a.a.a.a.h.clubimage.UserMediaImageTask;
import app.share.folder.holder.MemberViewHolder;

public class DelegatableUserHolder extends MemberViewHolder {
    public final int profileImageSize;
    public DelegateListener listener;
    public UserMediaImageTask delegateHelper;
    public ClubDelegatableUserData user;

    public DelegatableUserHolder(View v, DelegateListener listener) {
        super(v);
        // Pixel size wanted for the profile image, read once from resources.
        this.profileImageSize = v.getResources().getDimensionPixelSize(R.dimen.club_leader_delegate_view_holder_required_profile_image_size);
        this.profileImage.setVisibility(View.VISIBLE);
        this.reinviteButton.setVisibility(View.GONE);
        this.resetButton.setVisibility(View.GONE);
        this.checkView.setVisibility(View.VISIBLE);
        this.checkView.setImageResource(R.drawable.list_btn_radio_selector);
        setImageSize(R.dimen.club_leader_delegate_view_checkbox_size, R.dimen.club_leader_delegate_view_checkbox_marginRight);
        this.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DelegatableUserHolder.toggleChecked(DelegatableUserHolder.this);
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DelegatableUserHolder.toggleChecked(DelegatableUserHolder.this);
            }
        });
        this.listener = listener;
    }

    /**
     * Acts only when the check view is enabled and the user is not yet marked, so tapping a marked
     * row does nothing, and a mark is cleared only by choosing another user. user must be bound
     * before any tap, since it is read without a null check.
     */
    public static void toggleChecked(DelegatableUserHolder holder) {
        if (holder.checkView.isEnabled() && !holder.user.delegatable) {
            holder.user.delegatable = !holder.user.delegatable;
            holder.checkView.setChecked(holder.user.delegatable);
            if (holder.listener != null) {
                ClubDelegatableUserData selected = holder.user;
                ClubLeaderDelegateActivity.MemberAdapter adapter = ((ClubDelegateCallback) holder.listener).delegate;
                adapter.activity.saveButton.setEnabled(selected.delegatable);
                // only one user can be chosen as the new leader
                if (selected.delegatable) {
                    for (ClubDelegatableUserData other : adapter.users) {
                        if (other != selected) {
                            other.delegatable = false;
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    public interface DelegateListener {}
}
