/*
 * Saves edits on the club edit screen when its save view is clicked. The click compares the cover
 * view's name with the joined club's title and checks for a cropped image path. If neither
 * changed, it finishes with result 1. Otherwise it starts a cancelable task and registers it with
 * the activity's task group; the task renames the club and then uploads the image, in that order.
 * The task builds its result code as a bit set in resultFlags and its extras in resultIntent, and
 * onPostExecute uses them to set the activity result and then finish, go to the club home screen,
 * or stay.
 */
package e.a.a.a.a.clubhandlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.skt.prod.cloud.activities.club.ClubEditActivity;
import com.skt.prod.cloud.activities.main.HomeGMActivity;
import com.skt.prod.cloud.application.CloudApplication;

import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import app.di.activities.AppComponent;
import app.club.ClubMediaManager;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.api.request.OperationResult;
import app.toast.CloudToast;
import app.util2.Logger;
import app.net.task.ApiResult;

public class ClubEditSaveListener implements View.OnClickListener {
    public final ClubEditActivity activity;

    public ClubEditSaveListener(ClubEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String clubName = this.activity.coverView.getClubNameText();
        // A name equal to the current title counts as unchanged, so an untouched name skips the
        // rename call.
        final boolean nameChanged = !this.activity.joinedClubData.title.equals(clubName);
        final boolean uploadImage = this.activity.cropImagePath != null;
        if (nameChanged || uploadImage) {
            TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(activity);
            CancelableTask<Void, Void, ApiResult> saveTask = new CancelableTask<Void, Void, ApiResult>() {
                public final Intent resultIntent = new Intent();
                // Shadows the outer local of the same name; the background code reads this field,
                // which onPreExecute fills from the cover view.
                public String clubName;
                // Set when a step fails with 63301 or 63304, and also after a successful upload;
                // onPostExecute acts on it only when a failure bit is set.
                public boolean needsHomeRedirect = false;
                // Bit set returned as the activity result code: 0x1 is set at the start, 0x2 means
                // the rename succeeded, 0x4 the image was uploaded, 0x8 the rename failed and 0x10
                // the upload failed. For example, a successful rename plus upload gives
                // 0x1|0x2|0x4 = 7, and a failed rename gives 0x1|0x8 = 9.
                public int resultFlags;

                @Override
                public void onCancelled() {
                    // The dialog shown in onPreExecute is also dismissed on cancellation, so
                    // cancelling does not leave it on screen.
                    activity.dismissBlocking(activity);
                    super.onCancelled();
                }

                @Override
                public ApiResult doInBackground(Void... voids) {
                    ApiResult apiResult = null;
                    resultFlags = 0x1;
                    if (nameChanged) {
                        ClubMediaManager clubMediaManager = ClubMediaManager.Holder.INSTANCE;
                        OperationResult createResult = ((ClubServiceImpl) clubMediaManager.clubService).createClub(
                                activity.joinedClubData.clubId, clubName
                        );
                        if (createResult.result.code == 0) {
                            ClubMediaManager.sendClubChangedBroadcast();
                        }
                        apiResult = createResult.result;
                        if (apiResult.code == 0) {
                            resultIntent.putExtra("result_value_user_nickname", clubName);
                            resultFlags |= 0b10;
                        } else {
                            // These two codes mark the failure as one that sends the user back to
                            // the club home screen instead of leaving them on the edit screen.
                            if (apiResult.code == 63301 || apiResult.code == 63304) {
                                needsHomeRedirect = true;
                            }
                            resultFlags |= 0b1000;
                            CloudToast.showErrorCode(apiResult.code, apiResult.message);
                        }
                    }
                    // The upload runs only if no rename was attempted (apiResult still null) or
                    // the rename succeeded. A failed rename skips it, so at most one failure bit
                    // is ever set.
                    if (apiResult == null || apiResult.code == 0) {
                        if (uploadImage) {
                            final ClubService clubRepository = ((AppComponent) CloudApplication.getInstance()
                                    .getPreferences()).getSystemBridge();
                            // An upload URL for the club is requested first; the file is sent to
                            // that URL only when this request succeeds.
                            final ClubService.MediaUrlResult urlResult = ((ClubServiceImpl) clubRepository).getMediaUrl(
                                    activity.joinedClubData.clubId, 0
                            );
                            apiResult = urlResult.result;
                            if (apiResult.code == 0) {
                                if (urlResult.getMediaUrl() == null) {
                                    if (Logger.isLoggable(Log.ERROR)) {
                                        Logger.error("ClubEditActivity", "Check upload success, but upload url is empty");
                                    }
                                    // A success with no URL is turned into a failure result with
                                    // code 101, so it takes the upload-failure branch below and
                                    // toasts that code.
                                    apiResult = new ApiResult(101, null);
                                } else {
                                    apiResult = ((ClubServiceImpl) activity.clubService).uploadClubFileDirect(
                                            activity.joinedClubData.clubId, urlResult.getMediaUrl(), ClubEditActivity.getCropImagePath(activity)
                                    ).result;
                                }
                            }
                            if (apiResult.code == 0) {
                                resultFlags |= 0x4;
                                needsHomeRedirect = true;
                            } else {
                                if (apiResult.code == 63301 || apiResult.code == 63304) {
                                    needsHomeRedirect = true;
                                }
                                resultFlags |= 0b10000;
                                CloudToast.showErrorCode(apiResult.code, apiResult.message);
                            }
                        }
                    }
                    // Not null here, because the click only starts this task when at least one of
                    // the two steps applies.
                    return apiResult;
                }

                @Override
                public void onPostExecute(ApiResult result) {
                    activity.dismissBlocking(activity);

                    // The result is set before any navigation, so the caller receives the flags
                    // whether the screen finishes or redirects.
                    activity.setResult(resultFlags, resultIntent);
                    // Example: flags 9 from a failed rename with code 63301 open the club home
                    // screen and finish; flags 9 with another code leave the edit screen open;
                    // flags 7 simply finish.
                    if ((resultFlags & 0b1000) != 0 || (resultFlags & 0b10000) != 0) {
                        if (needsHomeRedirect) {
                            activity.startActivity(HomeGMActivity.createTargetIntent(activity, HomeGMActivity.TargetActivity.CLUB, null));
                            activity.finish();
                        }
                    } else {
                        activity.finish();
                    }

                    super.onPostExecute(result);
                }

                @Override
                public void onPreExecute() {
                    super.onPreExecute();
                    activity.showBlockingDialogInternal(
                            true, false, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    cancel(true);
                                }
                            }, activity
                    );
                    // Ensure clubName gets accessed on the UI thread
                    clubName = activity.coverView.getClubNameText();
                }
            };
            saveTask.executeDefault();
            taskGroup.addTask(saveTask);
        } else {
            // Nothing to do, flag as complete
            activity.setResult(1);
            activity.finish();
        }
    }
}
