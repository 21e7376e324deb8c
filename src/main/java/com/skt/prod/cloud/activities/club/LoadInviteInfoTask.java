/*
 * Fetches a club's members and sent invitation tickets in the background for
 * ClubMemberInviteActivity, then hands the results to its picker. Members go in as contact data
 * under key 0 and tickets under key 1. The selection limit is set from what remains, and the owner
 * becomes currentUser. A cancellable blocking dialog covers the load.
 */
package com.skt.prod.cloud.activities.club;

import com.skt.prod.cloud.model.ClubUserData;
import com.skt.prod.cloud.model.share.BaseContactData;

import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.toast.CloudToast;
import app.util3.CancelableTask;

import java.util.HashSet;
import java.util.List;

public class LoadInviteInfoTask extends CancelableTask<Void, Void, Integer> {
    private final ClubMemberInviteActivity activity;
    public ClubService.UsersResult inviteInfo = null;
    public ClubService.SendTicketsResult invitedMembers = null;

    public LoadInviteInfoTask(ClubMemberInviteActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public Integer doInBackground(Void... voids) {
        inviteInfo = ((ClubServiceImpl) activity.clubRepository).getClubUsers(activity.clubId);
        int code = inviteInfo.result.code;
        // Stops at the first failure and leaves invitedMembers null; onPostExecute reads it only
        // when the code is 0.
        if (code != 0) return code;

        invitedMembers = ((ClubServiceImpl) activity.clubRepository).getSentTickets(activity.clubId);
        return invitedMembers.result.code;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        activity.showBlockingDialogInternal(true, true, new InviteTaskCancelListener(this), activity);
    }

    @Override
    public void onPostExecute(Integer integer) {
        super.onPostExecute(integer);

        if (integer.intValue() == 0) {
            List<?> members = inviteInfo.getUsers();
            List<?> invited = invitedMembers.getTickets();
            // The picker compares contacts: each member as its nickname, number and address.
            HashSet<BaseContactData> memberContacts = new HashSet<>();
            for (ClubUserData member : inviteInfo.getUsers()) {
                memberContacts.add(new BaseContactData(member.nickname, member.phoneNumber, member.email));
            }
            activity.setUniqueData(0, memberContacts);
            activity.setUniqueData(1, new HashSet(invited));
            // E.g. 3 members and 2 sent tickets give 11 - 3 - 2 = 6 more picks.
            activity.setSelectionLimit(11 - members.size() - invited.size());
            activity.currentUser = inviteInfo.getOwner();
        } else {
            // On failure no duplicate sets are given, and the limit falls back to 10.
            activity.setSelectionLimit(10);
            CloudToast.showErrorCode(integer.intValue(), null);
        }
        activity.dismissBlocking(activity);
    }
}
