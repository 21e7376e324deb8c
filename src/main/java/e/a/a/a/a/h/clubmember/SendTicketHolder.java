/*
 * Row holder for a sent invitation ticket in the member management list. The check view is hidden
 * and the profile image is shown. The reinvite and reset buttons share one click listener, which
 * tells them apart by view identity and hands the bound ticket to the listener's onReinvite or
 * onReset.
 */
package e.a.a.a.a.h.clubmember;

import android.view.View;

import com.skt.prod.cloud.activities.club.ClubMemberManageActivity;
import com.skt.prod.cloud.model.ClubSendTicketData;
import com.skt.prod.cloud.model.ClubUserData;

import app.share.folder.holder.MemberViewHolder;

public class SendTicketHolder extends MemberViewHolder {

    public interface TicketActionListener {

    }

    public final ClubUserData userData;
    public TicketActionListener listener;
    /**
     * Bound ticket for this row; it is read at click time, so rebinding it changes which ticket
     * the buttons act on.
     */
    public ClubSendTicketData ticket;

    public SendTicketHolder(View v, ClubUserData userData, TicketActionListener listener) {
        super(v);
        this.userData = userData;
        this.listener = listener;
        this.checkView.setVisibility(View.GONE);
        this.profileImage.setVisibility(View.VISIBLE);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SendTicketHolder.this.listener != null) {
                    if (view == SendTicketHolder.this.reinviteButton) {
                        ((ClubMemberManageActivity.MemberAdapter.TicketHandler) SendTicketHolder.this.listener).onReinvite(SendTicketHolder.this.ticket);
                    } else if (view == SendTicketHolder.this.resetButton) {
                        ((ClubMemberManageActivity.MemberAdapter.TicketHandler) SendTicketHolder.this.listener).onReset(SendTicketHolder.this.ticket);
                    }
                }
            }
        };
        this.reinviteButton.setOnClickListener(onClickListener);
        this.resetButton.setOnClickListener(onClickListener);
    }
}
