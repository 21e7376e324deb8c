/*
 * Row holder for a club member in the member management list. It shows the profile image, hides
 * the reinvite button and the check view, and reuses the inherited reset button as the leader
 * control. A click on that button, when a listener is set, passes the club id and the bound user
 * to onLeaderClick.
 */
package e.a.a.a.a.h.clubmember;

import android.view.View;
import android.widget.ImageView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.ClubMemberManageActivity;
import com.skt.prod.cloud.model.ClubUserData;

import e.a.a.a.a.h.clubimage.UserMediaImageTask;
import app.share.folder.holder.MemberViewHolder;

public class UserHolder extends MemberViewHolder {

    public interface UserActionListener {

    }

    public final ClubUserData userData;
    public final int profileImageSize;
    public ImageView leaderIcon;
    /**
     * Same view as resetButton, not the iv_leader icon held in leaderIcon; only this one gets a
     * click listener.
     */
    public ImageView leaderIconView;
    /**
     * Bound member read at click time, kept apart from the userData given to the constructor.
     */
    public ClubUserData user;
    public UserMediaImageTask imageTask;
    public UserActionListener listener;
    public final long clubId;

    public UserHolder(View v, long clubId, ClubUserData userData, UserActionListener listener) {
        super(v);
        this.clubId = clubId;
        this.userData = userData;
        this.listener = listener;
        this.profileImageSize = v.getResources().getDimensionPixelSize(R.dimen.club_user_view_holder_required_profile_image_size);
        this.leaderIcon = (ImageView) v.findViewById(R.id.iv_leader);
        this.leaderIconView = this.resetButton;
        this.profileImage.setVisibility(View.VISIBLE);
        this.reinviteButton.setVisibility(View.GONE);
        this.checkView.setVisibility(View.GONE);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((view == UserHolder.this.leaderIconView) && (UserHolder.this.listener != null)) {
                    ((ClubMemberManageActivity.MemberAdapter.UserHandler) UserHolder.this.listener).onLeaderClick(UserHolder.this.clubId, UserHolder.this.user);
                }
            }
        };
        this.leaderIconView.setOnClickListener(onClickListener);
    }
}
