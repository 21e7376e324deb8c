/*
 * Holds the member adapter of the club leader delegation screen as a delegate listener for
 * delegatable user rows, keeping the reference given at construction.
 */
package e.a.a.a.a.clubhandlers;

import com.skt.prod.cloud.activities.club.ClubLeaderDelegateActivity;

import e.a.a.a.a.h.clubmember.DelegatableUserHolder;

public class ClubDelegateCallback implements DelegatableUserHolder.DelegateListener {
    public final ClubLeaderDelegateActivity.MemberAdapter delegate;

    public ClubDelegateCallback(ClubLeaderDelegateActivity.MemberAdapter delegate) {
        this.delegate = delegate;
    }
}
