/*
 * Shows the settings screen for one joined club, which arrives in the launching intent, and
 * reloads that club's users on every resume. From here the user can edit their profile, open
 * sub-screens, leave the club or delete it. Sub-screens are started for result with request codes
 * 1 to 6, and onActivityResult folds their outcomes into resultCode bits that go back to the
 * caller. Background work runs as ResultTask instances added to this activity's TaskRegistry
 * group. loadClubData fills members and myUser, which the withdraw and delegate handlers read
 * later, so those handlers depend on a finished load.
 */
package com.skt.prod.cloud.activities.club;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.imageview.CircleImageView;
import com.skt.prod.cloud.activities.view.setting.SettingItemView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubJoinedClubData;
import com.skt.prod.cloud.model.ClubUserData;
import com.skt.prod.lib.stat.StatManager;

import app.api.request.OperationResult;
import app.base.activity.ToolbarBaseActivity;
import e.a.a.a.a.clubhandlers.ClubSettingImageLoader;
import app.club.ClubMediaManager;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.cloud.serverscan.ServerScanScheduler;
import app.net.task.ApiResult;
import app.stat.api.StatApi;
import app.startup.BaseCloudApplication;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.util.ResultTask;
import app.util.Utilities;
import app.util2.ValidatorUtil;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;

import java.util.List;


public class ClubSettingActivity extends ToolbarBaseActivity {
  /**
   * Copied from joinedClub in onCreate; every server request here and in ExitClubTask reads it.
   */
  public long clubId;
  public View rootView;
  public CircleImageView profileImageView;
  public TextView nicknameView, contactView;
  public SettingItemView delegateLeaderItem, deleteItem;

  /**
   * Pixel size read from resources and passed to ClubSettingImageLoader when a new profile image
   * is fetched.
   */
  public int profileImageSize;

  public ClubService clubRepository;
  /**
   * Non-null only while a user load is running; loadClubData checks it so two loads never overlap.
   */
  public ResultTask<ClubService.UsersResult> loadTask;

  /**
   * Users of the club other than the current user, because onSuccess removes myUser; null until
   * the first load succeeds.
   */
  public List<ClubUserData> members;
  public ClubUserData myUser;
  /**
   * Last profile URL handled, so an unchanged URL does not start another image load; set to null
   * when the user has no image.
   */
  public String profileImageUrl;
  public ClubJoinedClubData joinedClub;

  /**
   * True until the first load posts its result, so only a failing first load shows an error and
   * closes the screen; later reload failures are silent.
   */
  public boolean finishOnFailure = true;

  /**
   * Bit flags returned to the caller: 1 after leaving, 2 after deleting, 0x10 from the my-content
   * screen, 0x20 and 0x40 from member management. For example, member management returning 1 and
   * then leaving gives 0x20 | 1 = 0x21.
   */
  public int resultCode = 0;
  /**
   * Empty intent sent only by the back and toolbar paths; finishWithExitResult and
   * finishWithDeleteResult set the code without it.
   */
  public final Intent resultIntent = new Intent();

  /**
   * Static entry points that let ExitClubTask and the dialog listeners trigger these instance
   * methods.
   */
  public static void finishAfterExit(ClubSettingActivity activity) {
    activity.finishWithExitResult();
  }

  public static void finishAfterDelete(ClubSettingActivity activity) {
    activity.finishWithDeleteResult();
  }

  public static void deleteClubConfirmed(ClubSettingActivity activity) {
    activity.deleteClub();
  }

  /**
   * Sets the media manager's club id to -1 before finishing; OR-ing keeps any bits earlier
   * sub-screens already set.
   */
  public final void finishWithExitResult() {
    ClubMediaManager.Holder.INSTANCE.updateClubId(-1L);
    resultCode |= 1;
    setResult(resultCode);
    finish();
  }

  /**
   * Same as finishWithExitResult but adds bit 2.
   */
  public final void finishWithDeleteResult() {
    ClubMediaManager.Holder.INSTANCE.updateClubId(-1L);
    resultCode |= 2;
    setResult(resultCode);
    finish();
  }

  /**
   * Starts a leave request; the blocking dialog, result handling and finish are all inside
   * ExitClubTask.
   */
  public final void exitClub() {
    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
    ExitClubTask task = new ExitClubTask(this);
    task.executeDefault();
    group.addTask(task);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Profile edit returns nothing used here; the reload in onResume shows any change.
      case 1:
        break;

      case 2:
        if ((resultCode & 0x64) != 0) this.resultCode |= 0x10;
        break;

      case 3:
        break;

      // Reached after a leader chose to leave and was sent to the delegate screen with its flag
      // true; a result of 1 there continues with the same leave request as exitClub.
      case 4:
        if (resultCode == 1) {
          TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
          ExitClubTask task = new ExitClubTask(this);
          task.executeDefault();
          group.addTask(task);
        }
        break;

      // Maps member management's bits into this screen's bits, e.g. a result of 3 adds 0x20 | 0x40
      // = 0x60.
      case 5:
        if ((resultCode & 1) != 0) this.resultCode |= 0x20;
        if ((resultCode & 2) != 0) this.resultCode |= 0x40;
        break;

      // Request code 6 from the club edit screen has no case and goes to the superclass.
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // Returns the accumulated bits even when the user leaves without acting, so sub-screen
    // outcomes still reach the caller.
    setResult(resultCode, resultIntent);
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Used only by loadClubData; leave and delete go through ClubMediaManager's service instead.
    clubRepository = CloudApplication.getInstance().getComponent().storageModule.createDataApi();

    TActionBar actionbar = getTActionBar();
    actionbar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.white));
    actionbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_7));
    actionbar.setTitleText(BaseCloudApplication.instance.getString(R.string.club_setting));
    actionbar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Same result as the back key.
        setResult(resultCode, resultIntent);
        finish();
      }
    });

    Resources res = getResources();
    profileImageSize = res.getDimensionPixelSize(R.dimen.club_setting_required_profile_size);

    // Without this extra there is no club to show, so the activity finishes before any view is
    // built; onResume then skips loading because the activity is finishing.
    ClubJoinedClubData data = getIntent().getParcelableExtra("extra_joined_club_data");
    if (data == null) {
      finish();
      return;
    }

    joinedClub = data;
    clubId = joinedClub.clubId;

    LayoutInflater inflater = LayoutInflater.from(this);
    rootView = inflater.inflate(R.layout.fragment_club_main_setting, null);
    // Hidden until the first successful load fills in the user data.
    rootView.setVisibility(View.GONE);

    LinearLayout profileLayout = (LinearLayout) rootView.findViewById(R.id.siv_fragment_club_setting_user_profile_edit);
    profileImageView = (CircleImageView) profileLayout.findViewById(R.id.civ_member_profile_image);
    nicknameView = (TextView) profileLayout.findViewById(R.id.tv_user_nickname);
    // The 20-character limit matches the truncation applied when the nickname is set after
    // loading.
    nicknameView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    contactView = (TextView) profileLayout.findViewById(R.id.tv_user_contact);
    profileLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        ClubUserProfileEditActivity.startForResult(ClubSettingActivity.this,
            1, clubId, myUser);
      }
    });

    SettingItemView shareUnitTypeItem = (SettingItemView) rootView.findViewById(R.id.siv_fragment_club_setting_my_content);
    shareUnitTypeItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ClubMyActivity.launch(ClubSettingActivity.this,
            2, clubId, joinedClub);
      }
    });

    delegateLeaderItem = (SettingItemView) rootView.findViewById(R.id.siv_fragment_club_setting_delegate_leader);
    delegateLeaderItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Reads members from the last load; an empty list means there is nobody to hand the leader
        // role to.
        if (members.isEmpty()) {
          CloudToast.showResource(R.string.club_member_delegate_none_exist_desc, Toast.LENGTH_SHORT);
          return;
        }

        // The false flag marks a plain delegation, as opposed to the flag true used when a leader
        // is leaving.
        ClubLeaderDelegateActivity.start(ClubSettingActivity.this, 3, clubId, false);
      }
    });

    SettingItemView withdraw = (SettingItemView) rootView.findViewById(R.id.siv_fragment_club_setting_withdraw);
    withdraw.setDividerResource(0);
    withdraw.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The tap is logged, then members are reloaded before asking. If a load is still running,
        // for example the one from onResume, loadClubData returns at once and this callback is
        // dropped, so no dialog appears. The callback also runs when the reload fails, and then it
        // uses the previous members.
        StatApi statApi = CloudApplication.getInstance().getStatApi();
        String screenName = getScreenName();
        ((StatManager) statApi).logEvent(screenName, "unshare", "tap");

        // 멤버 정보를 다시 불러온 후 탈퇴 확인 창을 띄운다.
        loadClubData(new Runnable() {

          @Override
          public void run() {
            // With nobody else in the club, leaving is handled as deleting it, so the Yes button
            // runs deleteClub.
            if (members.isEmpty()) { // 다른 멤버가 없다면...
              TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(ClubSettingActivity.this);
              CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(ClubSettingActivity.this);
              builder.setBodyMode(100);
              builder.setTitleRes(R.string.club_member_leave_question);
              CloudDialog.DialogBuilder messageBuilder = builder.setMessageRes(R.string.club_delete_leave_desc);
              messageBuilder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              });
              messageBuilder.setPositiveButtonRes(R.string.common_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  deleteClubConfirmed(ClubSettingActivity.this);
                  dialog.dismiss();
                }
              });
              CancelableDialog confirmDialog = messageBuilder.build();
              group.addTask(confirmDialog);
              confirmDialog.show();
            } else {
              int message;

              if (myUser.isLeader) { // 방장인 경우
                message = R.string.club_leader_delegate_clear_share_desc_and;
              } else {
                message = R.string.club_member_leave_cancel_share_file_desc;
              }

              TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(ClubSettingActivity.this);
              CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(ClubSettingActivity.this);
              builder.setBodyMode(100);
              builder.setTitleRes(R.string.club_member_leave_question);
              CloudDialog.DialogBuilder messageBuilder = builder.setMessageRes(message);
              messageBuilder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              });
              messageBuilder.setPositiveButtonRes(R.string.common_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // A leader must hand over the role before leaving, so Yes opens the delegate
                  // screen with request 4; its result decides whether the leave request runs.
                  if (myUser.isLeader) {
                    ClubLeaderDelegateActivity.start(ClubSettingActivity.this,
                        4, clubId, true);
                  } else {
                    exitClub();
                  }
                  dialog.dismiss();
                }
              });
              CancelableDialog confirmDialog = messageBuilder.build();
              group.addTask(confirmDialog);
              confirmDialog.show();
            }
          }
        });
      }
    });

    SettingItemView memberManagement = (SettingItemView) rootView.findViewById(R.id.siv_fragment_club_setting_member_management);
    memberManagement.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Result bits from this screen are mapped in onActivityResult case 5.
        ClubMemberManageActivity.start(ClubSettingActivity.this, 5, clubId);
      }
    });

    SettingItemView clubInfoEdit = (SettingItemView) rootView.findViewById(R.id.siv_fragment_club_setting_edit);
    clubInfoEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ClubEditActivity.start(ClubSettingActivity.this, 6, joinedClub);
      }
    });

    // Shown only to the leader; onSuccess toggles it together with delegateLeaderItem.
    deleteItem = (SettingItemView) rootView.findViewById(R.id.siv_fragment_club_setting_delete);
    deleteItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        StatApi statApi = CloudApplication.getInstance().getStatApi();
        String screenName = getScreenName();
        ((StatManager) statApi).logEvent(screenName, "delete", "tap");

        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(ClubSettingActivity.this);
        CloudDialog.DialogBuilder builder = new CloudDialog.DialogBuilder(ClubSettingActivity.this);
        builder.setBodyMode(100);
        builder.setTitleRes(R.string.club_member_leave_question);
        CloudDialog.DialogBuilder messageBuilder = builder.setMessageRes(R.string.club_member_leave_desc);
        messageBuilder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        messageBuilder.setPositiveButtonRes(R.string.common_yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Runs deleteClub, which shows its own blocking dialog while the request runs.
            deleteClubConfirmed(ClubSettingActivity.this);
            dialog.dismiss();
          }
        });
        CancelableDialog confirmDialog = messageBuilder.build();
        group.addTask(confirmDialog);
        confirmDialog.show();
      }
    });

    addContentViewDefault(rootView);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Skips loading when onCreate already finished the activity for lack of club data.
    if (isFinishingOrDestroyed()) return;
    loadClubData(null);
  }

  /**
   * Sends the club request through ClubMediaManager's service behind a blocking dialog. On success
   * it finishes with bit 2 and shows the completion message. Cancelling the dialog cancels the
   * task and leaves the screen open.
   */
  public final void deleteClub() {
    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
    ResultTask<OperationResult> task = new ResultTask<OperationResult>() {
      @Override
      public void onPreExecute() {
        super.onPreExecute();
        ClubSettingActivity.this.showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            cancel(true);
          }
        }, ClubSettingActivity.this);
      }

      @Override
      public void onCancelled() {
        super.onCancelled();
        ClubSettingActivity.this.dismissBlocking(ClubSettingActivity.this);
      }

      @Override
      public void onPostExecute(OperationResult result) {
        ClubSettingActivity.this.dismissBlocking(ClubSettingActivity.this);
        super.onPostExecute(result);
      }

      @Override
      public OperationResult doInBackground(Void... params) {
        ClubMediaManager manager = ClubMediaManager.Holder.INSTANCE;
        OperationResult result = ((ClubServiceImpl) manager.clubService).getClubInfo(clubId);
        // Error 63301 is rewritten to 0, so that response takes the success path, with the
        // broadcast, the scan and onSuccess.
        if (result.result.code == 63301) {
          result.result.code = 0;
        }

        // Other clubs views are told of the change and a server scan is requested only when the
        // result code is 0.
        if (result.result.code == 0) {
          ClubMediaManager.sendClubChangedBroadcast();
          ((ServerScanScheduler) manager.scanScheduler).requestScan("club/DeleteClub");
        }
        return result;
      }

      @Override
      public void onSuccess(OperationResult result) {
        // Finishing sets the result before the toast is queued; the toast is app-wide and does not
        // depend on this activity.
        finishAfterDelete(ClubSettingActivity.this);
        CloudToast.showResource(R.string.club_leave_complete_desc, Toast.LENGTH_SHORT);
      }

      @Override
      public void onStatus(ApiResult result) {
        // Every error here shows a toast and keeps the screen open, except the code checked below.
        CloudToast.showErrorCode(result.code, result.message);
        // onStatus 콜백으로 탈퇴 후 액티비티에서 종료
        if (result.code == 63301) {
          finishAfterDelete(ClubSettingActivity.this);
        }
      }
    };
    task.executeDefault();
    group.addTask(task);
  }

  /**
   * The extra key must match the one read in onCreate, or the new screen finishes at once.
   */
  public static void start(Activity activity, int requestCode, ClubJoinedClubData data) {
    Intent intent = new Intent(activity, ClubSettingActivity.class);
    intent.putExtra("extra_joined_club_data", data);
    activity.startActivityForResult(intent, requestCode);
  }

  public final void loadClubData(final Runnable callback) {
    // A call made while a load is running is ignored entirely, including its callback.
    if (loadTask != null) return;

    loadTask = new ResultTask<ClubService.UsersResult>() {
      @Override
      public void onPreExecute() {
        super.onPreExecute();
        // Cancelling this dialog also finishes the screen, since there is no user data to show
        // without the load.
        ClubSettingActivity.this.showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            cancel(true);
            finish();
          }
        }, ClubSettingActivity.this);
      }

      @Override
      public void onPostExecute(ClubService.UsersResult result) {
        ClubSettingActivity.this.dismissBlocking(ClubSettingActivity.this);
        super.onPostExecute(result);

        // The callback runs after the superclass has handled the result, whether the load
        // succeeded or failed.
        if (callback != null) {
          callback.run();
        }

        finishOnFailure = false;
        // Clearing the field lets the next resume or withdraw tap start a new load.
        loadTask = null;
      }

      @Override
      public ClubService.UsersResult doInBackground(Void... params) {
        // Runs off the main thread; the result goes to onSuccess or onStatus.
        return ((ClubServiceImpl) clubRepository).getClubUsers(clubId);
      }

      @Override
      public void onStatus(ApiResult result) {
        // After the first completed load this is false, so later failures keep the current data on
        // screen.
        if (finishOnFailure) {
          CloudToast.showErrorCode(result.code, result.message);
          finish();
        }
      }

      @Override
      public void onSuccess(ClubService.UsersResult result) {
        // myUser is taken from the result's owner and removed from the list, so members holds only
        // other users, which the empty checks rely on.
        members = result.getUsers();

        myUser = result.getOwner();
        members.remove(myUser);

        if (!myUser.isLeader) { // 내가 방장이 아니면...
          // Delegating and deleting are leader-only actions, so both items are hidden for other
          // members and shown again if the role changes.
          delegateLeaderItem.setVisibility(View.GONE);
          deleteItem.setVisibility(View.GONE);
        } else {
          delegateLeaderItem.setVisibility(View.VISIBLE);
          deleteItem.setVisibility(View.VISIBLE);
        }

        rootView.setVisibility(View.VISIBLE);

        // Same 20-character limit as the nickname filter.
        nicknameView.setText(Utilities.truncateString(myUser.nickname, 20));
        // Shows the phone number when present, otherwise the email.
        contactView.setText(!ValidatorUtil.isEmpty(myUser.phoneNumber) ? myUser.phoneNumber : myUser.email);

        String imageUrl = myUser.profileImageUrl;
        // No URL means the default thumbnail; the cached URL is cleared so a later URL always
        // loads.
        if (ValidatorUtil.isEmpty(imageUrl)) {
          profileImageUrl = null;
          profileImageView.setImageResource(R.drawable.profile_default_thumbnail);
        } else if (!ValidatorUtil.equalsNullSafe((Object) profileImageUrl, (Object) imageUrl)) {
          TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(ClubSettingActivity.this);
          ClubSettingImageLoader imageLoader = new ClubSettingImageLoader(ClubSettingActivity.this,
              profileImageView, myUser.clubUserId, myUser.clubUserId, myUser.profileImageUrl, profileImageSize, imageUrl);
          imageLoader.executeDefault();
          group.addTask(imageLoader);
        }
      }

    };

    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
    loadTask.executeDefault();
    group.addTask(loadTask);
  }

  @Override
  public String getScreenName() {
    return "club.setting.main";
  }
}
