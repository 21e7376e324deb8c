/*
 * Submits a club name and a cover choice to the club service, while a list of pending club
 * invitations loads below the name input. The action bar's create button is enabled once the
 * trimmed name is non-empty. Tapping it runs a background task that stores the returned club and,
 * while the activity is resumed, may open ClubMainActivity, sets RESULT_OK and finishes. A result
 * that arrives while not resumed is kept in joinedClub and handled by onResume instead.
 * Invitations load once from onCreate behind a blocking dialog, and later through loadInvites,
 * which merges overlapping reload requests into one follow-up run.
 */
package com.skt.prod.cloud.activities.club;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.view.ClubCoverView;
import com.skt.prod.cloud.activities.view.CloudSwipeRefreshLayout;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubJoinedClubData;

import e.a.a.a.a.clubhandlers.ClubInvitationLayoutListener;
import e.a.a.a.a.clubhandlers.ClubInviteAcceptClickListener;
import e.a.a.a.a.clubhandlers.ClubInviteRemoveClickListener;
import app.base.activity.BaseActivity;
import app.base.activity.ToolbarBaseActivity;
import app.recycler.decor.ListDividerDecoration;
import app.toast.CloudToast;
import app.club.ClubMediaManager;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.net.task.ApiResult;
import app.api.request.OperationResult;
import app.content.model.ClubTicket;
import app.di.activities.AppComponent;
import app.startup.BaseCloudApplication;
import app.util.ResultTask;
import app.util.Utilities;

import app.util2.DateTimeUtils;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import app.resource.ResourceUtils;
import app.base.AppContext;

import app.common.CollectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ClubCreateActivity extends ToolbarBaseActivity
{
    public ClubCoverView       coverView;
    public AppBarLayout        appBar;
    public CollapsingToolbarLayout collapsingToolbar;

    /**
     * Random cover choice from 0 to 4, made once in onCreate; it picks the cover image, is sent
     * with the name, and is passed on to ClubMainActivity.
     */
    public int     coverIndex;
    public View    createButton;

    public ClubService inviteDataSource;
    public RecyclerView inviteList;
    public InviteAdapter inviteAdapter;
    public LinearLayout inviteListContainer;
    /**
     * Set by the create task's onSuccess; a non-null value makes onResume run the landing path and
     * finish, which covers a result that arrived while the activity was not resumed.
     */
    public ClubJoinedClubData joinedClub;

    /**
     * First invite load started from onCreate; onResume checks its status so a reload does not
     * start while it is still unfinished.
     */
    public CancelableTask<Void, Void, OperationResult> loadInvitesTask;
    public CancelableTask<Void, Void, OperationResult> reloadInvitesTask;
    /**
     * Set when loadInvites is called while reloadInvitesTask is unfinished; the running task
     * consumes it in onPostExecute and starts one more load.
     */
    public boolean reloadPending;

    @Override
    public boolean hasActionBar() {
        return true;
    }

    @Override
    public boolean shouldUseCollapsingToolbar() {
        return true;
    }

    @Override
    public String getScreenName() {
        return "club.main";
    }

    /**
     * Keeps its own list of tickets, refilled through replaceInvites; each row shows one ticket.
     */
    public final class InviteAdapter extends RecyclerView.Adapter {
        public final ArrayList<ClubTicket> invites = new ArrayList<>();

        InviteAdapter() {}

        /**
         * Clears and refills the adapter's list from the argument, then notifyDataSetChanged makes
         * every visible row rebind; an empty argument leaves no rows.
         */
        public void replaceInvites(List<ClubTicket> invites) {
            this.invites.clear();
            this.invites.addAll(invites);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, since RecyclerView
            // attaches the row itself.
            View view = LayoutInflater.from(ClubCreateActivity.this).
                    inflate(R.layout.view_club_invite_item, parent, false);

            return new InviteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            InviteViewHolder ivh = (InviteViewHolder)holder;

            // The ticket is stored on the holder before the listeners are built, so both
            // listeners, which receive the holder, see this row's ticket.
            ivh.invite = invites.get(position);
            ivh.clubName.setText(ivh.invite.title);
            // Member count and creation time are formatted through string resources, the date
            // pattern itself being a resource string.
            ivh.memberCount.setText(String.format(CloudApplication.getInstance().getString(R.string.club_member_format_and), (ivh.invite.totalMemberCount)));
            ivh.inviteDate.setText(DateTimeUtils.format((ivh.invite.createdTime), ((BaseCloudApplication) AppContext.application).getString(R.string.cal_yyyyMMdd_and)));

            // New listener objects are attached on every bind, replacing the ones from the ticket
            // this holder showed before being recycled.
            ivh.rejectButton.setOnClickListener(new ClubInviteRemoveClickListener(ivh));
            ivh.acceptButton.setOnClickListener(new ClubInviteAcceptClickListener(ivh));
        }

        @Override
        public int getItemCount() {
            return invites.size();
        }
    }

    /**
     * Looks up the row's five text views once per inflated row, so binding does not search the
     * view tree again.
     */
    public final class InviteViewHolder extends RecyclerView.ViewHolder {
        public final TextView clubName;
        public final TextView memberCount;
        public final TextView inviteDate;

        public final TextView rejectButton;
        public final TextView acceptButton;

        public ClubTicket invite;

        /** The screen this row belongs to, for the row's click listeners. */
        public final ClubCreateActivity activity = ClubCreateActivity.this;

        public InviteViewHolder(View itemView) {
            super(itemView);

            clubName    = (TextView)itemView.findViewById(R.id.club_name);
            memberCount = (TextView)itemView.findViewById(R.id.club_member_count);
            inviteDate  = (TextView)itemView.findViewById(R.id.club_invite_date);

            rejectButton    = (TextView)itemView.findViewById(R.id.btn_reject);
            acceptButton    = (TextView)itemView.findViewById(R.id.btn_accept);
        }
    }

    /**
     * The file id list is added only when non-empty, so later reads of extra_file_list return null
     * when nothing was passed.
     */
    public static void start(Context context, ArrayList<Long> fileIds) {
        Intent intent = new Intent(context, ClubCreateActivity.class);
        if(!CollectionUtil.isEmpty(fileIds)) {
            intent.putExtra("extra_file_list", fileIds);
        }
        context.startActivity(intent);
    }

    /**
     * Starts the screen for a result with the caller's request code. The no-landing extra is put
     * as false, the same value its readers use as default, so a successful create still opens
     * ClubMainActivity before RESULT_OK is set.
     */
    public static void startForResult(BaseActivity activity, int REQUEST_CODE_CREATE_CLUB_FOR, ArrayList<Long> fileIds) {
        Intent intent = new Intent(activity, ClubCreateActivity.class);
        intent.putExtra("EXTRA_NOT_LANDING_TO_CLUB", false);
        if(!CollectionUtil.isEmpty(fileIds)) {
            intent.putExtra("extra_file_list", fileIds);
        }
        activity.startActivityForResult(intent, REQUEST_CODE_CREATE_CLUB_FOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 hands this screen's file list to ClubLauncherActivity and finishes,
        // whatever the resultCode; other codes go to the base class.
        if(requestCode == 1) {
            ClubLauncherActivity.start(this, (ArrayList<Long>)getIntent().getSerializableExtra("extra_file_list"));
            finish();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The club service comes from the app component's provider and is kept for both the first
        // load and later reloads.
        inviteDataSource = ((AppComponent) CloudApplication.getInstance().getPreferences()).clubServiceProvider.get();

        coverIndex = new Random().nextInt(5);
        inviteAdapter = new InviteAdapter();

        TActionBar actionBar = getTActionBar();
        // Transparent bar with a white title over the cover image; the offset listener below lays
        // a black overlay of changing alpha on it.
        actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.transparent));
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleText(((BaseCloudApplication) AppContext.application).getString(R.string.common_club));
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_white_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        createButton = getTActionBar().addTextButtonWithText(((BaseCloudApplication) AppContext.application).getString(R.string.common_create),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The limit counts raw characters, spaces included: a 21-character name
                        // shows the toast formatted with 20 and starts no task, while exactly 20
                        // passes.
                        if(coverView.getClubNameText().length() > 20) {
                            String msg = String.format(CloudApplication.getInstance().getString(R.string.club_input_name_format_and), 20);
                            CloudToast.showToast(msg, Toast.LENGTH_SHORT);
                            return;
                        }
                        TaskRegistry.TaskGroup clubCreationGroup = TaskRegistry.getOrCreateGroup(ClubCreateActivity.this);
                        // Sends the name and cover index to the club service off the UI thread; a
                        // result code of 0 also fires the club-changed broadcast before the result
                        // is returned.
                        CancelableTask searchTask = new ResultTask<OperationResult>() {
                            String clubName;
                            {
                                // The initializer reads the name at tap time on the UI thread, so
                                // doInBackground works on that fixed string rather than reading
                                // the view from the worker thread.
                                clubName = coverView.getClubNameText();
                            }

                            @Override
                            public OperationResult doInBackground(Void... params) {
                                ClubMediaManager manager = ClubMediaManager.Holder.instance;
                                ClubService.ClubInfoResult result = ((ClubServiceImpl) manager.clubService).searchClub(clubName, getCoverIndex(ClubCreateActivity.this));
                                if (result.result.code == 0) {
                                    ClubMediaManager.sendClubChangedBroadcast();
                                }
                                return result;
                            }

                            @Override
                            public void onPreExecute() {
                                super.onPreExecute();
                                // Cancelling the blocking dialog cancels the task with
                                // interruption; the dialog is dismissed both in onCancelled and in
                                // onPostExecute.
                                showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        cancel(true);
                                    }
                                }, ClubCreateActivity.this);
                            }

                            @Override
                            public void onCancelled() {
                                dismissBlocking(ClubCreateActivity.this);
                                super.onCancelled();
                            }

                            @Override
                            public void onSuccess(OperationResult successed) {
                                ClubService.ClubInfoResult result = (ClubService.ClubInfoResult)successed;

                                // joinedClub is stored before the resumed check so onResume can
                                // finish the flow if the activity is paused now. The media
                                // manager's club id falls back to -1 when no club came back.
                                joinedClub = result.getJoinedClub();
                                if(joinedClub != null) {
                                    ClubMediaManager.Holder.instance.updateClubId(joinedClub.clubId);
                                }
                                else {
                                    ClubMediaManager.Holder.instance.updateClubId(-1L);
                                }

                                // While resumed, this path runs whether or not joinedClub is null;
                                // when not resumed, only a non-null joinedClub is acted on later,
                                // by onResume.
                                if(isResumed()) {
                                    if(!getIntent().getBooleanExtra("EXTRA_NOT_LANDING_TO_CLUB", false)) {
                                        ClubMainActivity.start(ClubCreateActivity.this, joinedClub, getCoverIndex(ClubCreateActivity.this), (ArrayList<Long>) getIntent().getSerializableExtra("extra_file_list"), true);
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }

                            @Override
                            public void onStatus(ApiResult applicationStatus) {
                                // A failure status shows its code and message as a toast; the
                                // blocking dialog is still dismissed in onPostExecute.
                                CloudToast.showErrorCode(applicationStatus.code, applicationStatus.message);
                            }

                            @Override
                            public void onPostExecute(OperationResult clubInfoResult) {
                                dismissBlocking(ClubCreateActivity.this);
                                super.onPostExecute((ClubService.ClubInfoResult) clubInfoResult);
                            }
                        };
                        searchTask.stopAndReturn();
                        clubCreationGroup.addTask(searchTask);
                    }
                });
        // Starts disabled; the name watcher below enables it once the trimmed name is non-empty.
        createButton.setEnabled(false);

        appBar = (AppBarLayout)findViewById(R.id.abl_activity_base_app_compat_toolbar);
        appBar.setClickable(true);
        appBar.getLayoutParams().height = ((BaseCloudApplication) AppContext.application).getResources().getDimensionPixelSize(R.dimen.club_app_bar_height);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // Read once when the listener is built; it holds the overlay fully clear for that many
            // pixels of scroll and shortens the fade range by the same amount.
            public int EXPANDED_MARGIN_START = ResourceUtils.getDimensionPixelSize(R.dimen.club_expanded_title_margin_start);

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int totalHeight = appBarLayout.getHeight();
                TActionBar actionBar = getTActionBar();
                if(actionBar != null) {
                    int actionHeight = actionBar.getOriginHeight();
                    // verticalOffset is 0 when fully expanded and grows negative as the bar
                    // collapses. With height 600, action bar 150 and margin 50, scrollRange is
                    // 400: offset 0 becomes 50, clamped to 0, giving alpha 0; -250 becomes -200,
                    // giving 127; -450 becomes -400, giving 255.
                    int scrollRange = (totalHeight - actionHeight) - EXPANDED_MARGIN_START;
                    int offset = verticalOffset + EXPANDED_MARGIN_START;
                    // The overlay gets more opaque as the app bar collapses.
                    int alpha = (int) (255.0F - (float) ((offset > 0 ? 0 : offset) + scrollRange) / scrollRange * 255.0F);
                    actionBar.setIconTextOverlayColor(Color.argb(alpha, 0, 0, 0));
                }
            }
        });

        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.ctl_activity_base_app_compat_toolbar);
        coverView = (ClubCoverView)findViewById(R.id.iv_activity_base_app_compat_toolbar_bg);
        // The cover image follows the random index, and the same index is what gets submitted with
        // the name.
        coverView.setCoverImageResource(CollectionUtil.getCoverImageResource(coverIndex));
        coverView.addClubNameTextWatcher(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only names keep the button disabled; this check trims, while the
                // 20-character check at tap time does not.
                createButton.setEnabled(s.toString().trim().length() > 0);
            }
        });

        CloudSwipeRefreshLayout refreshLayout = (CloudSwipeRefreshLayout)findViewById(R.id.refresh_layout);
        // Pull-to-refresh is switched off; invite reloads come from onResume instead.
        refreshLayout.setEnableRefresh(false);

        View mainLayout = findViewById(R.id.main_layout);
        mainLayout.setFocusable(true);
        mainLayout.setFocusableInTouchMode(true);
        mainLayout.setClickable(true);
        // The main layout takes focus first, and taps on the blank content area or the app bar
        // hand focus back to it.
        mainLayout.requestFocus();
        View.OnClickListener blankClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mainLayout.requestFocus();
            }
        };

        getContentLayout().setOnClickListener(blankClickListener);
        appBar.setOnClickListener(blankClickListener);

        // Inflated without a parent; it joins the screen only through addContentViewDefault at the
        // end of onCreate, after the lookups and the first load are set up.
        View view = LayoutInflater.from(this).inflate(R.layout.view_club_create, null);

        TextView guideDesc = (TextView)view.findViewById(R.id.tv_guide);
        guideDesc.setFocusable(true);
        guideDesc.setFocusableInTouchMode(true);
        guideDesc.requestFocus();

        inviteListContainer = (LinearLayout)view.findViewById(R.id.fl_open_invite_list_button_container);

        inviteList = (RecyclerView)view.findViewById(R.id.rv_club_invite);
        inviteList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        inviteList.addItemDecoration(new ListDividerDecoration(R.drawable.list_divider_gray_2, 1, new int[]{-1}));
        inviteList.setAdapter(inviteAdapter);

        // Cancelling this load's blocking dialog cancels the task and also finishes the activity,
        // so backing out during the first load leaves the screen.
        loadInvitesTask = new ResultTask<OperationResult>() {
            @Override
            public OperationResult doInBackground(Void... params) {
                return ((ClubServiceImpl) inviteDataSource).getTicketList();
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();

                showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                        finish();
                    }
                }, this);
            }

            @Override
            public void onSuccess(OperationResult successed) {
                List<ClubTicket> tickets = ((ClubService.TicketsResult)successed).getTickets();
                // With no tickets, the invite section is hidden and app bar collapsing is switched
                // off through Utilities, using the static accessors for the bar and toolbar.
                if(CollectionUtil.isEmpty(tickets)) {
                    inviteListContainer.setVisibility(View.GONE);
                    Utilities.setCollapsingEnabled(getAppBar(ClubCreateActivity.this), getCollapsingToolbar(ClubCreateActivity.this), false);
                }
                else {
                    ViewTreeObserver viewObserver = inviteList.getViewTreeObserver();
                    // The layout listener is registered before the adapter is filled and a layout
                    // is requested, so it is in place for the layout pass those changes cause.
                    viewObserver.addOnGlobalLayoutListener(new ClubInvitationLayoutListener(ClubCreateActivity.this, tickets));
                    inviteAdapter.replaceInvites(tickets);
                    inviteListContainer.setVisibility(View.VISIBLE);
                    inviteList.requestLayout();
                }
            }

            @Override
            public void onPostExecute(OperationResult listDownloadResult)
            {
                ClubService.TicketsResult result = (ClubService.TicketsResult) listDownloadResult;
                dismissBlocking(this);
                super.onPostExecute(result);
            }
        };

        loadInvitesTask.stopAndReturn();
        TaskRegistry.getOrCreateGroup(this).addTask(loadInvitesTask);

        addContentViewDefault(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This deferred path follows EXTRA_NOT_LANDING_TO_CLUB and sets the result like the
        // resumed path.
        if(joinedClub != null) {
            if(!getIntent().getBooleanExtra("EXTRA_NOT_LANDING_TO_CLUB", false)) {
                ClubMainActivity.start(ClubCreateActivity.this, joinedClub, coverIndex, (ArrayList<Long>) getIntent().getSerializableExtra("extra_file_list"), true);
            }
            setResult(RESULT_OK);
            finish();
        }
        else if(loadInvitesTask == null || loadInvitesTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadInvites();
        }
    }

    /**
     * Static bridge to loadInvites, used by the reload task to start the queued follow-up run.
     */
    public static void loadPendingInvites(ClubCreateActivity activity) {
        activity.loadInvites();
    }

    /**
     * Starts a reload when none is running; otherwise it only sets reloadPending. Three calls
     * during one run lead to one extra load, not three.
     */
    public final void loadInvites() {
        if(reloadInvitesTask == null || reloadInvitesTask.getStatus() == AsyncTask.Status.FINISHED) {
            reloadInvitesTask = new ResultTask<OperationResult>() {
                @Override
                public OperationResult doInBackground(Void... params) {
                    return ((ClubServiceImpl) inviteDataSource).getTicketList();
                }

                @Override
                public void onPreExecute() {
                    // Unlike the first load, no blocking dialog is shown, so reloads run behind
                    // the list.
                    super.onPreExecute();
                }

                @Override
                public void onSuccess(OperationResult successed) {
                    ClubService.TicketsResult result = (ClubService.TicketsResult)successed;

                    // Like the first load, a null or empty ticket list hides the invite section.
                    if(CollectionUtil.isEmpty(result.getTickets())) {
                        inviteListContainer.setVisibility(View.GONE);
                    }
                    else {
                        // Reloads refill the adapter but, unlike the first load, leave app bar
                        // collapsing and the layout listener untouched.
                        inviteAdapter.replaceInvites(result.getTickets());
                        inviteListContainer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPostExecute(OperationResult listDownloadResult)
                {
                    super.onPostExecute((ClubService.TicketsResult) listDownloadResult);
                    // Nulling the field lets the guard in loadInvites pass without depending on
                    // this task's own status, which is read while this callback is still running.
                    if(reloadPending) {
                        reloadPending = false;
                        reloadInvitesTask = null;
                        loadPendingInvites(ClubCreateActivity.this);
                    }
                }
            };

            reloadInvitesTask.stopAndReturn();
            TaskRegistry.getOrCreateGroup(this).addTask(reloadInvitesTask);
        }
        else {
            reloadPending = true;
        }
    }

    /**
     * Static accessors for the activity's fields, used by the anonymous tasks in this class.
     */
    public static int getCoverIndex(ClubCreateActivity activity) {
        return activity.coverIndex;
    }

    public static AppBarLayout getAppBar(ClubCreateActivity activity) {
        return activity.appBar;
    }

    public static CollapsingToolbarLayout getCollapsingToolbar(ClubCreateActivity activity) {
        return activity.collapsingToolbar;
    }
}
