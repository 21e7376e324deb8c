/*
 * Handles the accept button on a pending club invite by fetching that club's settings for the
 * invite's ticket in a background task, with a cancellable blocking dialog shown meanwhile. On
 * success it opens the member profile edit screen for the invited club. Error statuses are split
 * by code: dialogs for two codes, a launcher redirect for one, an expiry message that reloads
 * pending invites for two more, and a toast with the server's code and message for the rest.
 */
package e.a.a.a.a.clubhandlers;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.ClubCreateActivity;
import com.skt.prod.cloud.activities.club.ClubLauncherActivity;
import com.skt.prod.cloud.activities.club.ClubUserProfileEditActivity;
import com.skt.prod.cloud.application.CloudApplication;

import app.club.ClubMediaManager;
import app.club.api.ClubServiceImpl;
import app.api.request.OperationResult;
import app.ui.dialog.CloudDialog;
import app.toast.CloudToast;
import app.util.ResultTask;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.ProgressCallback;
import app.util3.TaskRegistry;
import app.net.task.ApiResult;
import app.common.CollectionUtil;

import java.util.ArrayList;

/**
 * 클럽초대 수락 클릭 리스너.
 */
public class ClubInviteAcceptClickListener implements View.OnClickListener {

	public final ClubCreateActivity.InviteViewHolder entry;
	
	public ClubInviteAcceptClickListener(ClubCreateActivity.InviteViewHolder delegate){
		this.entry = delegate;
	}
	
	@Override
	public void onClick(View v) {

		// The task is added to this activity's group after it starts; the expiry dialog below is
		// added to the same activity's group.
		final TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this.entry.activity);
		
		CancelableTask<Void, Void, OperationResult> task = new ResultTask<OperationResult>() {
			
			@Override
			public OperationResult doInBackground(Void... params) {
				return ((ClubServiceImpl) ClubMediaManager.Holder.instance.clubService).getClubSettings(entry.invite.ticketId);
			}
			
			@Override
			public void onSuccess(final OperationResult result) {
				// The settings result itself is not read; a successful call only opens the profile
				// edit screen for the invite's club.
				ClubUserProfileEditActivity.startForResult(entry.activity, 
						1, 
						entry.invite.clubId, 
						null);
			}
			
			@Override
			public void onStatus(ApiResult status) {
				if (status.code == 63406){
					CollectionUtil.showClubNotExistDialog(entry.activity);
				}else if (status.code == 63408){
					CollectionUtil.showClubMemberLimitDialog(entry.activity);
				}
				else if (status.code == 63407){
					// 이미 처리된 초대이므로 클럽런처를 실행.
					CloudToast.showResource(R.string.club_invite_already_desc, Toast.LENGTH_SHORT);
					// 클럽 런처 실행.
					ClubLauncherActivity.start(entry.activity, (ArrayList) entry.activity.getIntent().getSerializableExtra("extra_file_list"));
					// The launcher is started with the file list this screen received under
					// "extra_file_list", and then this screen finishes.
					entry.activity.finish();
				}else if (status.code == 63402 || status.code == 63401){
					// 만료에 대해서 처리함.
					final TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(entry.activity);
					final CancelableDialog dialog = CloudDialog.showTextMessage(
							entry.activity, "", 
							CloudApplication.getInstance().getString(R.string.club_invite_invalid_desc), 
							new ProgressCallback() {
								@Override
								public void onProgress(int result) {
									// Closing the expiry message reloads the pending invite list
									// for this activity.
									ClubCreateActivity.loadPendingInvites(ClubInviteAcceptClickListener.this.entry.activity);
								}
							});
					taskGroup.addTask(dialog);
					dialog.showDialog();
				}else{
					// Any other status code shows the server's code and message as a toast.
					CloudToast.showErrorCode(status.code, status.message);
				}
			}
			
			@Override
			public void onPreExecute() {
				super.onPreExecute();
				entry.activity.showBlockingDialogInternal(
						true, 
						false, 
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								cancel(true);
							}
						}, 
						entry.activity);
			}
			
			@Override
			public void onPostExecute(OperationResult result) {
				// The blocking dialog is closed before the superclass handles the result.
				entry.activity.dismissBlocking(entry.activity);
				super.onPostExecute(result);
			}
		};
		task.executeDefault();
		
		taskGroup.addTask(task);
	}

}
