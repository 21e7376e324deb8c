package com.skt.prod.cloud.activities.club;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.model.ClubSendTicketData;
import com.skt.prod.cloud.model.ClubUserData;

import java.util.ArrayList;
import java.util.List;

import app.api.request.OperationResult;
import app.base.activity.ToolbarBaseActivity;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.net.task.ApiResult;
import app.share.folder.holder.MemberViewHolder;
import app.toast.CloudToast;
import e.a.a.a.a.h.clubmember.SendTicketHolder;
import e.a.a.a.a.h.clubmember.UserHolder;

/**
 * Club member management: lists the club's members and the invitations sent and not yet
 * accepted. For the leader, the leader row opens leader delegation and another member's row
 * removes that member (KickUser); a ticket row sends its invitation again (ResendClubTicket) or
 * cancels it (DeleteClubTicket); the invite button opens the invite screen.
 */
public class ClubMemberManageActivity extends ToolbarBaseActivity {
    public static final int REQUEST_INVITE = 7;
    public static final int REQUEST_DELEGATE = 8;

    public long clubId;
    public MemberAdapter adapter;
    public ClubServiceImpl clubService;
    public AsyncTask<Void, Void, Object[]> loadTask;

    public static void start(Activity activity, int requestCode, long clubId) {
        Intent intent = new Intent(activity, ClubMemberManageActivity.class);
        intent.putExtra("extra_club_id", clubId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getScreenName() {
        return "club.setting.member";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clubId = getIntent().getLongExtra("extra_club_id", -1L);
        if (clubId <= 0) {
            finish();
            return;
        }
        clubService = new ClubServiceImpl();
        TActionBar bar = getTActionBar();
        bar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.white));
        bar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_7));
        bar.setTitleText(getString(R.string.torvo_club_member_manage_title));
        bar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bar.addTextButton(R.string.torvo_club_member_invite, R.color.appbar_right_text_btn_etc_color,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClubMemberInviteActivity.launch(ClubMemberManageActivity.this, REQUEST_INVITE, clubId);
                    }
                });

        adapter = new MemberAdapter();
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        addContentViewDefault(recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadTask == null) {
            loadMembers();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            // Invitations or the leader changed: the lists are loaded again and the caller told.
            setResult(resultCode);
            loadMembers();
        }
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /** Loads the members and the sent tickets off the main thread, then shows both. */
    public void loadMembers() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        final ClubServiceImpl service = clubService;
        final long id = clubId;
        loadTask = new AsyncTask<Void, Void, Object[]>() {
            @Override
            public Object[] doInBackground(Void... params) {
                ClubService.UsersResult users = service.getClubUsers(id);
                ClubService.SendTicketsResult tickets = service.getSentTickets(id);
                return new Object[]{users, tickets};
            }

            @Override
            public void onPostExecute(Object[] result) {
                if (isFinishing()) {
                    return;
                }
                ClubService.UsersResult users = (ClubService.UsersResult) result[0];
                ClubService.SendTicketsResult tickets = (ClubService.SendTicketsResult) result[1];
                adapter.setData(users.getOwner(), users.getUsers(), tickets.getTickets());
            }
        }.execute();
    }

    /** Runs one club call off the main thread, then loads the lists again. A failed call is toasted. */
    public void runThenReload(final java.util.concurrent.Callable<Object> call) {
        new AsyncTask<Void, Void, ApiResult>() {
            @Override
            public ApiResult doInBackground(Void... params) {
                try {
                    return ((OperationResult) call.call()).result;
                } catch (Exception e) {
                    Log.w("ClubMemberManage", "club call failed", e);
                }
                return null;
            }

            @Override
            public void onPostExecute(ApiResult result) {
                if (!isFinishing()) {
                    if (result != null && result.code == 0) {
                        setResult(RESULT_OK);
                    } else if (result != null) {
                        CloudToast.showErrorCode(result.code, result.message);
                    }
                    loadMembers();
                }
            }
        }.execute();
    }

    /** Member rows first, then the open invitation rows. */
    public class MemberAdapter extends RecyclerView.Adapter<MemberViewHolder> {
        public static final int TYPE_USER = 0;
        public static final int TYPE_TICKET = 1;

        /** Ticket row actions. */
        public interface TicketHandler extends SendTicketHolder.TicketActionListener {
            void onReinvite(ClubSendTicketData ticket);

            void onReset(ClubSendTicketData ticket);
        }

        /** Member row actions. */
        public interface UserHandler extends UserHolder.UserActionListener {
            void onLeaderClick(long clubId, ClubUserData user);
        }

        public ClubUserData owner;
        public final ArrayList<ClubUserData> users = new ArrayList<>();
        public final ArrayList<ClubSendTicketData> tickets = new ArrayList<>();

        public final TicketHandler ticketHandler = new TicketHandler() {
            @Override
            public void onReinvite(ClubSendTicketData ticket) {
                runThenReload(() -> clubService.updateClubRole(clubId, ticket.clubTicketId));
            }

            @Override
            public void onReset(ClubSendTicketData ticket) {
                runThenReload(() -> clubService.getClubMemberDetail(clubId, ticket.clubTicketId));
            }
        };

        public final UserHandler userHandler = new UserHandler() {
            @Override
            public void onLeaderClick(long clubId, ClubUserData user) {
                // Only the leader hands the role over, or removes another member.
                if (owner != null && owner.isLeader) {
                    if (user.isLeader) {
                        ClubLeaderDelegateActivity.start(ClubMemberManageActivity.this, REQUEST_DELEGATE, clubId, false);
                    } else {
                        runThenReload(() -> clubService.leaveClub(clubId, user.clubUserId));
                    }
                }
            }
        };

        public void setData(ClubUserData owner, List<ClubUserData> users, List<ClubSendTicketData> tickets) {
            this.owner = owner;
            this.users.clear();
            if (users != null) {
                this.users.addAll(users);
            }
            this.tickets.clear();
            if (tickets != null) {
                this.tickets.addAll(tickets);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return users.size() + tickets.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position < users.size() ? TYPE_USER : TYPE_TICKET;
        }

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(MemberViewHolder.getLayoutResId(), parent, false);
            if (viewType == TYPE_USER) {
                return new UserHolder(view, clubId, owner, userHandler);
            }
            return new SendTicketHolder(view, owner, ticketHandler);
        }

        @Override
        public void onBindViewHolder(MemberViewHolder holder, int position) {
            if (holder instanceof UserHolder) {
                ClubUserData user = users.get(position);
                UserHolder userHolder = (UserHolder) holder;
                userHolder.user = user;
                holder.nameText.setText(user.nickname);
                holder.contactText.setText(user.phoneNumber != null ? user.phoneNumber : user.email);
                if (userHolder.leaderIcon != null) {
                    userHolder.leaderIcon.setVisibility(user.isLeader ? View.VISIBLE : View.GONE);
                }
                userHolder.leaderIconView.setVisibility(owner != null && owner.isLeader
                        ? View.VISIBLE : View.GONE);
                userHolder.leaderIconView.setImageResource(user.isLeader ? R.drawable.club_delegate_leader_button : R.drawable.input_btn_reset_selector);
                holder.profileImage.setImageResource(R.drawable.profile_default);
            } else {
                ClubSendTicketData ticket = tickets.get(position - users.size());
                ((SendTicketHolder) holder).ticket = ticket;
                holder.nameText.setText(ticket.getDisplayName());
                holder.contactText.setText(ticket.phoneNumber != null ? ticket.phoneNumber : ticket.email);
                holder.profileImage.setImageResource(R.drawable.profile_default);
            }
            holder.updateTextStyle();
        }
    }
}
