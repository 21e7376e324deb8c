/*
 * Removes an invite from the create screen's invite list after a background call for the invite's
 * ticket succeeds, with a cancellable blocking dialog shown during the call. On success the invite
 * is taken out of the adapter's backing list and the adapter is told of that single removal; when
 * the list becomes empty the whole invite section is hidden. Error statuses only show a toast and
 * leave the list as it was.
 */
package e.a.a.a.a.clubhandlers;

import android.content.DialogInterface;
import android.view.View;

import com.skt.prod.cloud.activities.club.ClubCreateActivity;

import app.club.api.ClubServiceImpl;
import app.api.request.OperationResult;
import app.toast.CloudToast;
import app.util.ResultTask;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import app.net.task.ApiResult;

/**
 * 클럽 초대 취소 리스너.
 */
public class ClubInviteRemoveClickListener implements View.OnClickListener {

	public final ClubCreateActivity.InviteViewHolder entry;
	
	public ClubInviteRemoveClickListener(ClubCreateActivity.InviteViewHolder delegate){
		this.entry = delegate;
	}
	
	@Override
	public void onClick(View v) {

		final TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this.entry.activity);
		
		CancelableTask<Void, Void, OperationResult> task = new ResultTask<OperationResult>() {
			
			@Override
			public OperationResult doInBackground(Void... params) {
				return ((ClubServiceImpl) entry.activity.inviteDataSource).getClubContent(entry.invite.ticketId);
			}
			
			@Override
			public void onSuccess(final OperationResult result) {
				final ClubCreateActivity.InviteAdapter adapter = entry.activity.inviteAdapter;
				// The index is looked up at success time from the invite itself, so it matches the
				// list as it stands after any earlier removals.
				final int index = adapter.invites.indexOf(entry.invite);
				adapter.invites.remove(index);
				adapter.notifyItemRemoved(index);
				
				// Hiding the container when the last invite is removed leaves no empty invite
				// section on screen.
				if(adapter.invites.isEmpty()==true){
					entry.activity.inviteListContainer.setVisibility(View.GONE);
				}
				
			}
			
			@Override
			public void onStatus(ApiResult status) {
				CloudToast.showErrorCode(status.code, status.message);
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
				entry.activity.dismissBlocking(entry.activity);
				super.onPostExecute(result);
			}
		};
		task.executeDefault();
		
		taskGroup.addTask(task);
	}

}
