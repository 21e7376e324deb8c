/*
 * Shows the files the current user shared in one club in a TorvoTroView grid, and lets them open
 * or delete those files. The screen has two modes. In browsing, a tap opens the file through
 * FileOpener. In selection, the action bar turns orange and counts the picks, and a select menu
 * offers actions. A mode change reported by the view becomes applyBottomPadding or
 * clearBottomPadding, and the padding callbacks below rebuild the action bar for that mode.
 * Content gets a full load on the first resume and after a delete empties the list; otherwise only
 * counts are reloaded. One container holds either the grid or an empty-state view, switched by
 * showEmptyState.
 */
package com.skt.prod.cloud.activities.club;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubJoinedClubData;
import com.skt.prod.cloud.model.ClubMediaData;
import com.skt.prod.cloud.model.MediaData;

import app.api.request.OperationResult;
import app.base.activity.PaddedFragment;
import app.calendar.grid.DateGridPreset;
import app.calendar.grid.GridSet;
import app.calendar.grid.DayGrid;

import app.club.ClubMediaManager;
import app.cloud.dao.MediaDao;
import app.content.model.MediaScope;
import app.db.provider.MediaFileDaoFactory;
import app.di.activities.AppComponent;
import app.evtano.FileOpener;
import app.fileoption.AnimatedPopupController;
import app.fileoption.FileOptionHelper;
import app.guard.ActionGuard;
import e.a.a.a.a.clubhandlers.ClubMyListHolder;
import e.a.a.a.a.h.clubselect.ClubMySelectBase;
import app.media.cache.ClubContentSource;
import app.media.cache.TorvoTroMode;
import app.net.task.ApiResult;
import app.torvotro.listener.ModeChangeListener;
import app.torvotro.listener.PageChangeListener;
import app.torvotro.listener.SelectionChangeListener;
import app.torvotro.listener.ThumbnailClickListener;
import app.toast.CloudToast;
import app.util.ResultTask;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

import kotlin.Unit;

import java.util.ArrayList;

public class ClubMyActivity extends PaddedFragment {
    /**
     * Handed to the TorvoTroView constructor in onCreate.
     */
    public MediaDao thumbnailLoader;

    public long clubId;
    /**
     * Comes from the launch extra; performMediaAction reads its clubUserId, so launching without
     * it fails once a file is opened.
     */
    public ClubJoinedClubData joinedClub;
    /**
     * Holds the grid and the empty view; the grid is added only when showEmptyState first reports
     * content.
     */
    public FrameLayout container;
    public View emptyView;
    public TorvoTroView browserView;
    /**
     * Set by page changes, full loads and load errors; the last value decides which view is
     * visible.
     */
    public boolean isEmpty;
    /**
     * True only until the first onResume, which therefore does the full load.
     */
    public boolean initialLoad = true;
    /**
     * Owns the select menu, which is attached in selection mode and dismissed in browse mode;
     * getPaddingInsets also returns it.
     */
    public ClubMySelectBase mediaAdapter;

    public static void launch(Activity activity, int requestCode, long clubId, ClubJoinedClubData club) {
        Intent intent = new Intent(activity, ClubMyActivity.class);
        intent.putExtra("extra_club_id", clubId);
        intent.putExtra("extra_joined_club_data", club);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        thumbnailLoader = MediaFileDaoFactory.provideMediaFileDao(((AppComponent) CloudApplication.getInstance().getPreferences()).contextModule);

        // A missing extra gives -1, which, like 0, ends the screen before any view is built.
        clubId = getIntent().getLongExtra("extra_club_id", -1L);
        if (clubId <= 0) {
            finish();
            return;
        }

        joinedClub = getIntent().getParcelableExtra("extra_joined_club_data");
        mediaAdapter = new ClubMyListHolder(this, this);

        GridSet defaultGridSet = new DateGridPreset();

        defaultGridSet.currentGrid().granularity = DayGrid.Granularity.NONE;

        // Built before the action bar and padding setup, because the steps below all reference it.
        browserView = new TorvoTroView(this, defaultGridSet, 2, true, true, getScreenName(), thumbnailLoader);

        browserView.setBrowserMode(TorvoTroMode.BROWSER);
        browserView.setOnPageChangedListener(new PageChangeListener() {
            @Override
            public void onPageChanged(int pageCount) {
                // 첨부 파일이 없는 경우 EmptyView 표시
                isEmpty = (pageCount <= 0);
                // isEmpty is recorded first so it stays current even when the screen is closing.
                if (isFinishingOrDestroyed()) {
                    return;
                }
                showEmptyState(ClubMyActivity.this, isEmpty);
            }
        });

        TActionBar actionBar = getTActionBar();
        actionBar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_7));
        // Puts the screen in browse mode at the start; it must come after browserView and
        // mediaAdapter exist, because onBottomPaddingCleared uses both.
        clearBottomPadding();

        browserView.setOnBrowserModeChangedListener(new ModeChangeListener() {
            @Override
            public void onModeChanged(TorvoTroMode mode, boolean wasSelecting) {
                // Selection mode needs room for the select menu, so SELECTOR maps to applied
                // padding and every other mode to cleared padding.
                if (mode == TorvoTroMode.SELECTOR) {
                    applyBottomPadding();
                } else {
                    clearBottomPadding();
                }
            }
        });

        container = new FrameLayout(this);
        addContentViewDefault(container);

        // Inflated without a parent, so its layout params are set by hand below; it joins the
        // container only when the empty state is first shown.
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_file_empty, null);
        ((ImageView) emptyView.findViewById(R.id.iv_file_empty_icon)).setImageResource(R.drawable.empty_share);
        ((TextView) emptyView.findViewById(R.id.tv_view_file_empty_title)).setText(R.string.club_share_file_empty_desc);
        ((TextView) emptyView.findViewById(R.id.tv_view_file_empty_sub_title)).setText(R.string.club_share_file_recommand_desc);

        FrameLayout.LayoutParams options = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(options);
    }

    @Override
    public void onDestroy() {
        // Null when onCreate finished early on a bad club id, since the grid is never built in
        // that case.
        if (browserView != null) {
            browserView.release();
        }
        // Cancels the load, delete and other tasks registered under this activity's group.
        TaskRegistry.cancelTasks(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        browserView.onStop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isInForeground()) {
            browserView.refreshSlots();
            browserView.onResume();
        }

        // The first resume runs the full load; later resumes only reload the media count.
        refreshContent(initialLoad);

        initialLoad = false;
    }

    @Override
    public void onStop() {
        browserView.onPause();
        super.onStop();
    }

    @Override
    public View getPaddedView() {
        return browserView;
    }

    // Action bar for the plain browsing mode
    @Override
    public void onBottomPaddingCleared() {
        // Closes the select menu left open by selection mode.
        mediaAdapter.selectMenu.dismiss();
        TActionBar actionBar = getTActionBar();
        actionBar.restoreColors();
        actionBar.resetTitle();
        actionBar.setTitleText(CloudApplication.getInstance().getString(R.string.club_share_file));
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClubMyActivity.this.finish();
            }
        });
        actionBar.clearButtons();
        // Removing the selection listener stops title updates from the previous selection mode.
        browserView.setOnSelectionChangedListener(null);
        browserView.setBrowserMode(TorvoTroMode.BROWSER);
        browserView.setOnMediaClickedListener(new ThumbnailClickListener() {
            @Override
            public void onItemClick(RectF rect, MediaData media, int position) {
                // The cast requires every tapped item to be a ClubMediaData.
                performMediaAction(MediaScope.OlyMine, (ClubMediaData) media);
            }
        });
    }

    // Action bar for the multi-selection mode
    @Override
    public void onBottomPaddingApplied() {
        final TActionBar actionBar = getTActionBar();
        actionBar.animateTo(androidx.core.content.ContextCompat.getColor(this, R.color.orange));
        actionBar.restoreTitle();
        actionBar.setTitleText(CloudApplication.getInstance().getString(R.string.common_select_item_desc));
        actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearBottomPadding();
            }
        });
        actionBar.clearButtons();
        browserView.setBrowserMode(TorvoTroMode.SELECTOR);
        browserView.setOnMediaClickedListener(null);
        // Each selection change recomputes the title and refreshes the select menu's actions. For
        // example, three selected items fill the count format with 3, and zero restores the plain
        // prompt.
        browserView.setOnSelectionChangedListener(new SelectionChangeListener() {
            @Override
            public void onSelectionChanged() {
                if (browserView.getSelectedMediaCount() > 0) {
                    actionBar.setTitleText(String.format(CloudApplication.getInstance()
                            .getString(R.string.common_select_count_format_and), browserView.getSelectedMediaCount()));
                } else {
                    actionBar.setTitleText(CloudApplication.getInstance().getString(R.string.common_select_item_desc));
                }
                mediaAdapter.updateSelectMenu(browserView.getSelectedMediaList());
            }
        });
        // Attached only once; later entries into selection mode reuse the attached menu.
        if (mediaAdapter.selectMenu.parentView == null) {
            mediaAdapter.selectMenu.attachTo(getContentLayout());
        }
    }

    @Override
    public String getScreenName() {
        return "club.setting.myfile";
    }

    @Override
    public void onProgressChanged(int progress) {
        // Only progress value 29 leads to a delete; every other value is ignored.
        switch (progress) {
            case 29:
                FileOptionHelper.logSelectModeStat(getScreenName(), progress);
                ArrayList<MediaData> selectedMediaList = browserView.getSelectedMediaList();
                final ArrayList<Long> ids = new ArrayList<>();
                // Every selected item must be a ClubMediaData for this raw cast to work; only
                // their club content ids are sent.
                for(ClubMediaData item : (ArrayList<ClubMediaData>) (ArrayList) selectedMediaList) {
                    ids.add(item.clubContentId);
                }

                TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(ClubMyActivity.this);
                CancelableTask<Void, Void, OperationResult> deleteTask = new ResultTask<OperationResult>() {
                    boolean allSelected;

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                cancel(true);
                            }
                        }, ClubMyActivity.this);
                        // Computed on the main thread before the delete starts. For example, 5
                        // items shown and 5 ids selected give true, so success triggers a full
                        // reload that shows the empty view.
                        allSelected = browserView.getMediaCount() == ids.size();
                    }

                    @Override
                    public OperationResult doInBackground(Void... voids) {
                        return ClubMediaManager.instance.deleteClubContent(clubId, ids);
                    }

                    @Override
                    public void onStatus(ApiResult status) {
                        // 실패
                        int code = status.code;
                        CloudToast.showErrorCode(status.code, status.message);
                    }

                    @Override
                    public void onSuccess(OperationResult result) {
                        // A full reload runs only when everything was deleted; otherwise just the
                        // counts are reloaded.
                        refreshContent(allSelected);
                        // Result 100 is returned to the caller after a successful delete.
                        ClubMyActivity.this.setResult(100);
                    }

                    @Override
                    public void onPostExecute(OperationResult operationResult) {
                        dismissBlocking(ClubMyActivity.this);
                        super.onPostExecute(operationResult);
                    }
                };
                deleteTask.stopAndReturn();
                group.addTask(deleteTask);
                // Leaves selection mode right away while the delete runs behind the blocking
                // dialog.
                clearBottomPadding();
                break;
            default:
                break;
        }
    }

    /**
     * With true, asks ClubMediaManager to load this club's OlyMine content, and the callback swaps
     * in the grid or the empty view. With false, only asks the grid to reload its media count on
     * the main thread.
     */
    public final void refreshContent(boolean shouldFilter) {
        if (shouldFilter) {
            final long id = clubId;

            ClubMediaManager loader = ClubMediaManager.instance;

            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
            group.addTask(loader.loadClubInBackground(id, MediaScope.OlyMine, new ClubMediaManager.Callback() {
                @Override
                public void onResult(int count, boolean forced) {
                    // 첨부 파일이 없는 경우 EmptyView 표시
                    ClubMyActivity.this.isEmpty = count == 0;
                    showEmptyState(ClubMyActivity.this, isEmpty);

                    if (!isEmpty) {
                        // A fresh source carrying the forced flag is set for each non-empty
                        // result; an empty result leaves the old source in place.
                        browserView.setDataSource(new ClubContentSource(id, MediaScope.OlyMine, forced));
                    }
                }

                @Override
                public void onError(int status) {
                    // A failed load is shown as the empty state plus an error toast with no
                    // message text.
                    ClubMyActivity.this.isEmpty = true;
                    showEmptyState(ClubMyActivity.this, true);
                    CloudToast.showErrorCode(status, null);
                }
            }));
        } else {
            // Posted, so the count reload runs later on the main thread; the screen may be closing
            // by then, hence the check.
            CloudApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishingOrDestroyed()) {
                        return;
                    }
                    browserView.loadMediaCount();
                }
            });
        }
    }

    // UI
    public static void showEmptyState(ClubMyActivity activity, boolean isEmpty) {
        // Empty: pause and hide the grid, add the empty view on first use, show it and hide the
        // footer.
        if (isEmpty) {
            activity.browserView.onPause();
            activity.browserView.setVisibility(View.INVISIBLE);

            if (activity.emptyView.getParent() == null) {
                activity.container.addView(activity.emptyView);
            }

            activity.emptyView.setVisibility(View.VISIBLE);
            activity.browserView.hideFooter();
        } else {
            activity.emptyView.setVisibility(View.INVISIBLE);

            if (activity.browserView.getParent() == null) {
                // -1, -1 are MATCH_PARENT for width and height; the grid joins the container only
                // the first time content appears.
                activity.container.addView(activity.browserView, -1, -1);
            }
            activity.browserView.setVisibility(View.VISIBLE);
            activity.browserView.refreshSlots();
            activity.browserView.showFooter();
        }
    }

    @Override
    public AnimatedPopupController<MediaData> getPaddingInsets() {
        return mediaAdapter;
    }

    public final void performMediaAction(MediaScope scope, ClubMediaData media) {
        // Passed to ActionGuard.execute below, which is responsible for running it.
        kotlin.jvm.functions.Function0<Unit> action = () -> {
            androidx.core.os.CancellationSignal callback = new androidx.core.os.CancellationSignal();

            // Cancelling the blocking dialog signals the CancellationSignal that FileOpener
            // receives.
            showBlockingDialogInternal(true, false, dialog -> callback.cancel(), ClubMyActivity.this);

            // The third argument closes the blocking dialog when FileOpener calls it.
            FileOpener opener = new FileOpener(
                    joinedClub.clubUserId,
                    this,
                    () -> dismissBlocking(ClubMyActivity.this),
                    callback);

            opener.openClubMedia(scope, media);
            return Unit.INSTANCE;
        };
        ActionGuard.instance.execute(this, action);
    }
}
