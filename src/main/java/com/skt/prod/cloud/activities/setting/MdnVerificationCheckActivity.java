/*
 * Fetches account settings from the server and forwards the result to the change-MDN page of
 * SettingActivity, then closes itself. onCreate reads the review-popup flag, builds the ApiClient
 * and arms checkPending. The first foreground onResume starts one VerificationTask in the
 * activity's task group. The task shows a cancelable blocking dialog, loads the config, stores the
 * enabled flag in PageStore and launches the settings page on success. It dismisses the dialog and
 * finishes the activity when it completes.
 */
package com.skt.prod.cloud.activities.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.skt.prod.cloud.application.CloudApplication;

import app.net.task.ApiResult;
import app.util2.ValidatorUtil;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import app.page.PageStore;
import app.api.PushApiProvider;
import app.network.api.ApiClient;
import app.network.api.ApiClientImpl;
import app.di.activities.AppComponent;
import app.util.ResultTask;
import app.base.activity.BaseActivity;
import app.toast.CloudToast;

public class MdnVerificationCheckActivity extends BaseActivity
{
   /** 심사결과 알림 팝업 표시 조건 유무 */
   public boolean showReviewPopup = false;

   public static void launch(Activity activity) {
      Intent intent = new Intent(activity, MdnVerificationCheckActivity.class);
      // This launcher always passes false, so the change-MDN page is opened without the review
      // popup.
      intent.putExtra("extra_show_review_popup_if_succeed", false);
      activity.startActivity(intent);
   }
   
   /**
    * The flag reaches ChangeMdnFragment through isShowReviewPopup when verification succeeds.
    */
   public static void launchWithReviewPopup(Activity activity, boolean showReviewPopup) {
      Intent intent = new Intent(activity, MdnVerificationCheckActivity.class);
      intent.putExtra("extra_show_review_popup_if_succeed", showReviewPopup);
      activity.startActivity(intent);
   }
   
   /**
    * Set in onCreate and cleared when the task starts, so each activity instance runs the check at
    * most once. Later resumes of the same instance skip it.
    */
   public boolean checkPending = false;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      checkPending = true;
      
      Intent intent = getIntent();
      if(intent != null) {
         // A missing extra leaves the flag false.
         showReviewPopup = intent.getBooleanExtra("extra_show_review_popup_if_succeed", false);
      }
      
      // doInBackground casts this to ApiClientImpl, so the provider must return that
      // implementation.
      mdnChecker = PushApiProvider.providePushApi(((AppComponent)CloudApplication.getInstance().getPreferences()).storageModule);
   }
   
   @Override
   public void onResume() {
      super.onResume();
      // When the activity is not in the foreground, checkPending stays true and the check is
      // retried on a later resume.
      if(isInForeground() && checkPending) {
         checkPending = false;
         
         TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
         CancelableTask task = new VerificationTask();
         task.stopAndReturn();
         group.addTask(task);
      }
   }
   
   public ApiClient mdnChecker;
   
   public class VerificationTask extends ResultTask<ApiClient.SettingsResult> {
      
      @Override
      public void onPreExecute() {
         super.onPreExecute();
         showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
               // Cancelling the dialog stops the task and also closes this screen, so backing out
               // does not leave it open.
               VerificationTask.this.cancel(true);
               finish();
            }
         }, this);
      }
      
      @Override
      public ApiClient.SettingsResult doInBackground(Void[] params) {
         return ((ApiClientImpl)mdnChecker).getConfig();
      }
      
      @Override
      public void onStatus(ApiResult result) {
         // Non-success results are shown as a toast carrying the server's error code and message.
         CloudToast.showErrorCode(result.code, result.message);
      }
      
      @Override
      public void onSuccess(ApiClient.SettingsResult result) {
         PageStore.Holder.instance.setEnabled(result.getEnabled());
         
         String mdn = result.getLabel();
         // A label is passed only when the feature is enabled and the label is non-empty. For
         // example, enabled=true with label "" gives null, and enabled=false with label "0101"
         // also gives null.
         if(!result.getEnabled() || ValidatorUtil.isEmpty(mdn)) {
            mdn = null;
         }
         
         SettingActivity.launchChangeMdn(MdnVerificationCheckActivity.this, mdn,
                     result.getCreatedAt(), result.getUpdatedAt(), result.getExpiresAt(),isShowReviewPopup(MdnVerificationCheckActivity.this));
      }

      
      @Override
      public void onPostExecute(ApiClient.SettingsResult result) {
         // Dismisses the dialog registered by onPreExecute under this task, then closes the screen
         // once the task completes.
         dismissBlocking(this);
         super.onPostExecute(result);
         finish();
      }
   }
   public static boolean isShowReviewPopup(MdnVerificationCheckActivity activity) {
      return activity.showReviewPopup;
   }
   
}
