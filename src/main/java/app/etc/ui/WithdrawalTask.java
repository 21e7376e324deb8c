/*
 * Background task started by the withdrawal tap: it loads the user's joined club, records the club
 * id, and then either asks a club leader with other members to hand off leadership or opens the
 * leave-service page. A blocking dialog covers the fragment while the request runs, and cancelling
 * that dialog cancels the task.
 */
package app.etc.ui;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.ClubLeaderDelegateActivity;
import com.skt.prod.cloud.model.ClubJoinedClubData;

import app.club.api.ClubService.JoinedClubResult;
import app.club.api.ClubServiceImpl;
import app.club.ClubMediaManager;
import app.net.task.ApiResult;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;
import app.ui.dialog.CloudDialog;
import app.util.ResultTask;

public class WithdrawalTask extends ResultTask<JoinedClubResult> {
    public final EtcFragment owner;

    public WithdrawalTask(EtcFragment owner) {
        this.owner = owner;
    }

    @Override
    public JoinedClubResult doInBackground(Void... voids) {
        return ((ClubServiceImpl) owner.cloudRepo).getJoinedClub();
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        owner.showBlockingDialog(true, (dialog) -> {
            // Cancelling the dialog cancels the task with interruption allowed.
            cancel(true);
        });
    }

    @Override
    public void onPostExecute(JoinedClubResult result) {
        // Runs before the base class handles the result.
        owner.unregisterFromActivity();
        super.onPostExecute(result);
    }

    @Override
    public void onSuccess(JoinedClubResult result) {
        ClubJoinedClubData joinedClub = result.getJoinedClub();
        if (joinedClub != null) {
            ClubMediaManager.Holder.instance.updateClubId(joinedClub.clubId);
        } else {
            // -1 records that no club is joined.
            ClubMediaManager.Holder.instance.updateClubId(-1L);
        }

        // 리더이면서 멤버가 2명 이상이면 아래 다이얼로그를 띄운다.
        ClubJoinedClubData clubData = result.getJoinedClub();
        // Hand-off is asked only of a leader when another member remains, e.g. totalMemberCount 2;
        // a leader alone (count 1) or a plain member goes straight to the leave-service page. Yes
        // opens the delegate screen with request code 2, which EtcFragment.onActivityResult turns
        // into the leave-service page on result 1.
        if (clubData != null && clubData.leader && clubData.totalMemberCount > 1) {
            TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(owner);
            CancelableDialog leaveDialog = CloudDialog.showTwoChoiceResDialog(owner.getContext(),
                    R.string.user_leave_question, R.string.club_leader_delegate_other_leave_desc,
                    R.string.common_yes, R.string.common_no, (dialogInterface, i) -> {
                        // 위임 페이지 이동
                        ClubLeaderDelegateActivity.startFromFragment(owner,
                                2, clubData.clubId);
                    }, null);

            // The dialog joins the owner's task group before it is shown.
            taskGroup.addTask(leaveDialog);
            leaveDialog.showDialog();
        } else {
            EtcFragment.openSettingPage(owner);
        }
    }

    @Override
    public void onStatus(ApiResult result) {
        int code = result.code;
        // Any status code still continues to the leave-service page.
        EtcFragment.openSettingPage(owner);
    }
}
