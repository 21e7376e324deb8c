/*
 * Yes handler of the leader-withdrawal dialog. It starts the leader delegation screen for the
 * stored club with request code 1, and AccountStorageInfoFragment.onActivityResult checks that
 * request code.
 */
package app.settings.fragments;

import android.content.DialogInterface;

import com.skt.prod.cloud.activities.club.ClubLeaderDelegateActivity;
import com.skt.prod.cloud.model.ClubJoinedClubData;

public class ClubLeaderDelegateListener implements DialogInterface.OnClickListener {
	private final AccountStorageInfoFragment owner;
	private final ClubJoinedClubData clubData;

	public ClubLeaderDelegateListener(AccountStorageInfoFragment owner, ClubJoinedClubData joinedClub) {
		this.owner = owner;
		clubData = joinedClub;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ClubLeaderDelegateActivity.startFromFragment(owner, 1, clubData.clubId);
	}
}
