/*
 * Loads the user's joined club for the club edit screen in the background, then shows its title
 * and starts a cover image task when the club is present. A blocking dialog covers the load from
 * onPreExecute until onPostExecute or cancellation, and cancelling that dialog cancels the task.
 * Both failure paths, a missing club in onSuccess and an error status, end by finishing the edit
 * activity.
 */
package e.a.a.a.a.clubhandlers;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.skt.prod.cloud.activities.club.ClubEditActivity;

import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.api.request.OperationResult;
import app.toast.CloudToast;
import app.util.ResultTask;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import app.net.task.ApiResult;

/**
 * 클럽 수정 접속시 데이타/커버 로드 태스크.
 */
public class ClubEditLoadTask extends ResultTask<OperationResult> {

	public final ClubEditActivity activity;
	
	public ClubEditLoadTask(ClubEditActivity activity){
		super();
		this.activity = activity;
	}
	
	@Override
	public OperationResult doInBackground(Void... params) {
		ClubService.JoinedClubResult jr = ((ClubServiceImpl) this.activity.clubService).getJoinedClub();
		// A missing joined club gets status code 63304 on the result; onSuccess still checks for a
		// null club on its own.
		if(jr.getJoinedClub()==null){
			jr.result.code = 63304;
		}
		return jr;
	}
	
	@Override
	public void onSuccess(OperationResult or) {
		ClubService.JoinedClubResult jr = (ClubService.JoinedClubResult)or;
		this.activity.joinedClubData = jr.getJoinedClub();
		if (this.activity.joinedClubData != null) {
			// 클럽이 있는 경우 서버에서 리턴한 클럽명을 표시함.
			this.activity.coverView.setClubNameText(this.activity.joinedClubData.title);
			// 커버를 보여줌.
			final TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this.activity);
			// Passing this task as owner lets the cover task reach the activity's cover view once
			// its image is loaded.
			CancelableTask<Void, Void, Bitmap> task = new ClubEditCoverImageTask(this, 
					this.activity.coverView.getCoverImageView(), this.activity.joinedClubData);
			task.executeDefault();
			taskGroup.addTask(task);
		} else {
			// 클럽 정보를 가져오지 못한 경우
			this.activity.finish();
		}
	}
	
	@Override
	public void onStatus(ApiResult status) {
		// 클럽 정보 조회 중 오류가 난 경우
		CloudToast.showErrorCode(status.code, status.message);
		this.activity.finish();
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
		this.activity.showBlockingDialogInternal(
				true, 
				false, 
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the blocking dialog cancels this load with interruption
						// allowed.
						ClubEditLoadTask.this.cancel(true);
					}
				}, 
				this.activity);
	}
	
	@Override
	public void onCancelled() {
		super.onCancelled();
		this.activity.dismissBlocking(this.activity);
	}
	
	@Override
	public void onPostExecute(OperationResult result) {
		this.activity.dismissBlocking(this.activity);
		super.onPostExecute(result);
	}
	
}
