/*
 * Shows the club's members in a list and submits the chosen new leader. On the first resume,
 * ClubLeaderDelegateLoadTask receives this activity and loads the candidates. MemberAdapter draws
 * them, and each row reports taps through a ClubDelegateCallback bound to the adapter. The
 * complete button starts disabled. When tapped, it logs a stat event and sends the club id
 * together with the first member marked delegatable. Success shows a toast, sets result 1 and
 * finishes, and known failure codes get their own message. start passes forExit; startFromFragment
 * does not, so forExit then defaults to false.
 */
package com.skt.prod.cloud.activities.club;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubDelegatableUserData;
import com.skt.prod.lib.stat.StatManager;

import app.animation.BitmapData;
import app.api.request.OperationResult;
import app.base.activity.BaseActivity;
import app.base.activity.ToolbarBaseActivity;
import image.loader.CrossFadeDrawable;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import e.a.a.a.a.clubhandlers.ClubDelegateCallback;
import e.a.a.a.a.clubhandlers.ClubLeaderDelegateLoadTask;
import e.a.a.a.a.h.clubimage.UserMediaImageTask;
import e.a.a.a.a.h.clubmember.DelegatableUserHolder;
import app.common.CollectionUtil;
import app.base.AppContext;
import app.di.activities.AppComponent;
import app.image.loader.cache.ImageCacheManager;
import app.net.task.ApiResult;
import app.recycler.decor.ListDividerDecoration;
import app.share.folder.holder.MemberViewHolder;
import app.startup.BaseCloudApplication;
import app.stat.api.StatApi;
import app.toast.CloudToast;
import app.ui.base.list.BaseFragment;
import app.ui.dialog.CloudDialog;
import app.util.ResultTask;
import app.util2.ValidatorUtil;
import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;


import java.util.ArrayList;

/**
 * Lets the club leader pick a member to hand the leadership to.
 * With the "forExit" extra set, going back asks before leaving the screen.
 */
public class ClubLeaderDelegateActivity extends ToolbarBaseActivity {

    /**
     * Set to -1 when the start intent carries no club id.
     */
    public long clubId;

    public MemberAdapter adapter;
    public View saveButton;

    public ClubService clubRepository;
    public boolean forExit = false;

    /**
     * Stays non-null once created, so the member list is loaded only on the first resume of this
     * instance.
     */
    public ResultTask<ClubService.UsersResult> delegateRequest;

    /**
     * Static accessor so code outside this class, such as the complete task below, can read the
     * club id.
     */
    public static long getClubId(ClubLeaderDelegateActivity activity) {
        return activity.clubId;
    }

    public static void start(Activity activity, int reqId, long clubId, boolean forExit) {
        Intent intent = new Intent(activity, ClubLeaderDelegateActivity.class);
        intent.putExtra("extra_club_id", clubId);
        intent.putExtra("forExit", forExit);
        activity.startActivityForResult(intent, reqId);
    }

    /**
     * This entry point sends no forExit extra, so back navigation never asks for confirmation when
     * the screen is started from a fragment.
     */
    public static void startFromFragment(BaseFragment fragment, int reqId, long clubId) {
        Intent intent = new Intent(fragment.getContext(), ClubLeaderDelegateActivity.class);
        intent.putExtra("extra_club_id", clubId);
        fragment.startActivityForResult(intent, reqId);
    }

    @Override
    public String getScreenName() {
        return "club.setting.leader";
    }

    @Override
    public void onBackPressed() {
        // Yes finishes the screen; No has a null listener and leaves the screen open. The dialog
        // is added to the task group along with the activity's tasks.
        if (forExit) {
            TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
            CancelableDialog dialog = CloudDialog.showTwoChoiceResDialog(this, 0, R.string.club_leave_cancel_question,
                    R.string.common_yes, R.string.common_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    }, null);
            taskGroup.addTask(dialog);
            dialog.showDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.clubRepository = CollectionUtil.provideClubService(((AppComponent) CloudApplication.getInstance().getPreferences()).storageModule);

        final TActionBar bar = getTActionBar();
        bar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.white));
        bar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_7));
        bar.setTitleText(((BaseCloudApplication) AppContext.context).getString(R.string.club_delegate_leader_title));
        bar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow goes through onBackPressed, so the forExit confirmation also applies
                // to the toolbar arrow.
                ClubLeaderDelegateActivity.this.onBackPressed();
            }
        });

        saveButton = bar.addTextButton(
                R.string.common_complete,
                R.color.appbar_right_text_btn_etc_color,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatApi api = (StatApi) CloudApplication.getInstance().getNetworkService();
                        String screenName = ClubLeaderDelegateActivity.this.getScreenName();
                        ((StatManager) api).logEvent(screenName, "complete", "tap");

                        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(ClubLeaderDelegateActivity.this);
                        CancelableTask<Void, Void, OperationResult> task = new ResultTask<OperationResult>() {
                            @Override
                            public void onStatus(ApiResult status) {
                                int e = status.code;
                                int errorCode = status.code;
                                // Codes 63304, 63312 and 63313 show the
                                // club_leader_none_delegated_desc message; any other code shows
                                // the generic error toast with the server message.
                                switch (errorCode) {
                                    case 63304:
                                    case 63312:
                                    case 63313:
                                        CloudToast.showResource(R.string.club_leader_none_delegated_desc, Toast.LENGTH_SHORT);
                                        return;
                                    default:
                                        CloudToast.showErrorCode(errorCode, status.message);
                                        return;
                                }
                            }

                            @Override
                            public void onPreExecute() {
                                super.onPreExecute();
                                ClubLeaderDelegateActivity.this.showBlockingDialogInternal(
                                        true, false, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                // Cancelling only stops the request; the user stays
                                                // on the screen and can try again.
                                                cancel(true);
                                            }
                                        }, ClubLeaderDelegateActivity.this);
                            }

                            @Override
                            public void onPostExecute(OperationResult operationResult) {
                                BaseActivity activity = ClubLeaderDelegateActivity.this;
                                activity.dismissBlocking(activity);
                                super.onPostExecute(operationResult);
                            }

                            @Override
                            public OperationResult doInBackground(Void... voids) {
                                ClubLeaderDelegateActivity activity = ClubLeaderDelegateActivity.this;
                                ClubService service = activity.clubRepository;
                                long delegateClubId = ClubLeaderDelegateActivity.getClubId(activity);
                                // The first member marked delegatable in list order is chosen, and
                                // -1 is sent if none is marked. For users [A false, B true, C
                                // true], B's clubUserId is sent.
                                long userId = -1;
                                for (ClubDelegatableUserData user : ClubLeaderDelegateActivity.this.adapter.users) {
                                    if (user.delegatable) {
                                        userId = user.clubUserId;
                                        break;
                                    }
                                }
                                return ((ClubServiceImpl) service).getClubMemberInfo(delegateClubId, userId);
                            }

                            @Override
                            public void onSuccess(OperationResult result) {
                                CloudToast.showResource(R.string.club_leader_delegate_desc, Toast.LENGTH_SHORT);
                                // Result code 1 tells the caller that the request succeeded.
                                ClubLeaderDelegateActivity.this.setResult(1);
                                ClubLeaderDelegateActivity.this.finish();
                            }
                        };
                        task.stopAndReturn();
                        taskGroup.addTask(task);
                    }
                });

        // Complete is disabled when the screen is created.
        saveButton.setEnabled(false);
        adapter = new MemberAdapter();
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.addItemDecoration(new ListDividerDecoration(R.drawable.list_divider_gray_2, 1, new int[]{-1}));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        addContentViewDefault(recyclerView);

        // The extras are read here, before onResume creates the load task, which receives this
        // activity.
        clubId = getIntent().getLongExtra("extra_club_id", -1L);
        forExit = getIntent().getBooleanExtra("forExit", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (delegateRequest == null) {
            delegateRequest = new ClubLeaderDelegateLoadTask(this);
            TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
            CancelableTask task = delegateRequest;
            task.stopAndReturn();
            taskGroup.addTask(task);
        }
    }

    /**
     * Backs the list with the users field. Other code fills it; the adapter only reads it and
     * hands each row a callback tied to this adapter.
     */
    public class MemberAdapter extends RecyclerView.Adapter<DelegatableUserHolder> {
        /**
         * Members that the leadership can be handed to.
         */
        public final ArrayList<ClubDelegatableUserData> users;

        /** The screen this adapter belongs to, for the row listeners. */
        public final ClubLeaderDelegateActivity activity = ClubLeaderDelegateActivity.this;

        public MemberAdapter() {
            super();
            this.users = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return this.users.size();
        }

        @Override
        public DelegatableUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(ClubLeaderDelegateActivity.this);
            MemberViewHolder.getLayoutResId();
            View view = inflater.inflate(R.layout.view_contact_item, parent, false);
            return new DelegatableUserHolder(view, new ClubDelegateCallback(this));
        }

        @Override
        public void onViewRecycled(DelegatableUserHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public void onBindViewHolder(DelegatableUserHolder holder, int position) {
            ClubDelegatableUserData user = this.users.get(position);
            holder.profileImage.setWillNotDraw(false);
            // The image is rebound only when the holder gets a different user object; binding the
            // same object again keeps the shown image and any running load.
            if (holder.user != user) {
                holder.user = user;
                // Any image load still running for the previous user is cancelled, so it cannot
                // draw over this reused row.
                if (holder.delegateHelper != null) {
                    holder.delegateHelper.cancel(true);
                }
                String thumb = holder.user.profileImageUrl;
                String key = null;
                // An empty URL gets the default picture and no cache lookup.
                if (ValidatorUtil.isEmpty(thumb)) {
                    holder.profileImage.setImageResource(R.drawable.profile_default);
                } else {
                    // The size is appended to the URL before the key is built, so one URL at two
                    // sizes is cached separately: "u" at 120 becomes "u120".
                    key = ImageCacheManager.buildCacheKey(new StringBuilder(thumb).append(holder.profileImageSize).toString());
                    BitmapData bitmapData = ImageCacheManager.Thumbnails.ThumbnailKeys.get(key);
                    // A valid cached bitmap is shown at once; otherwise a background image task
                    // loads it into the view using the same key.
                    if (bitmapData != null && bitmapData.isValid()) {
                        CrossFadeDrawable.show(holder.profileImage, bitmapData, false);
                    } else {
                        holder.delegateHelper = new UserMediaImageTask(holder.profileImage,
                                holder.user.clubUserId, holder.user.clubUserId, holder.user.profileImageUrl, holder.profileImageSize, key);
                        holder.delegateHelper.stopAndReturn();
                    }
                }
            }
            // Name and contact are set on every bind, even when the user object is unchanged.
            holder.setName(holder.user.nickname);
            holder.setContactOrFallback(holder.user.phoneNumber, holder.user.email);
            // Unit 1 is dip: the contact line is 11dp grey when a name is shown above it, and 16dp
            // black when it stands alone.
            if (holder.isNameVisible()) {
                holder.contactText.setTextSize(1, 11.0F);
                holder.contactText.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.gray_11));
            } else {
                holder.contactText.setTextSize(1, 16.0F);
                holder.contactText.setTextColor(androidx.core.content.ContextCompat.getColor(holder.itemView.getContext(), R.color.black));
            }
            // The check mark shows the same delegatable flag that the complete task scans to
            // choose the new leader.
            holder.checkView.setChecked(holder.user.delegatable);
        }
    }
}
