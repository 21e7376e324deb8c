/*
 * Shows one joined club: a collapsing app bar with the cover image, club name and member count,
 * and a media grid inside a pull-to-refresh layout, with an empty view swapped in when the club
 * has no media. onCreate reads the club from the intent and builds the views. onResume loads the
 * club through loadClubData, whose success rebinds the header and, on a first load, starts
 * loadClubMedia. enterSelectMode turns the grid into a selector and onBottomPaddingCleared turns
 * it back into a browser; commands picked in select mode arrive in onProgressChanged. Picker
 * results come back through onActivityResult, and each background task is registered in this
 * activity's TaskRegistry group.
 */
package com.skt.prod.cloud.activities.club;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.view.ClubCoverView;
import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.activities.setting.SettingActivity;
import com.skt.prod.cloud.activities.view.CloudSwipeRefreshLayout;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubJoinedClubData;
import com.skt.prod.cloud.model.ClubMediaData;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;
import com.skt.prod.lib.stat.StatManager;

import app.util3.CancelableDialog;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import app.api.ResultListener;
import app.api.request.OperationResult;
import app.club.api.ClubService;
import app.club.api.ClubServiceImpl;
import app.startup.BaseCloudApplication;
import app.di.activities.AppComponent;
import app.error.ValidationException;
import app.db.provider.MediaFileDaoFactory;
import app.cloud.dao.MediaDao;
import app.content.model.MediaScope;
import app.callback.Callback;
import app.overquota.OverQuotaDeleteController;
import app.club.ClubMediaManager;
import app.permission2.PermissionManager;
import app.cloud.serverscan.ServerScanTrigger;
import app.story.download.CloudTransferManager;
import app.story.download.FileUploader;
import app.story.download.TransferFactory;
import app.transfer.task.TransferTask;
import app.base.activity.BaseActivity;
import app.base.activity.PaddedFragment;
import app.notification.SnackbarReceiver;
import e.a.a.a.a.clubhandlers.ClubBrowserTouchListener;
import e.a.a.a.a.clubhandlers.ClubDownloadToCloudTask;
import e.a.a.a.a.clubhandlers.ClubInviteClickListener;
import e.a.a.a.a.clubhandlers.ClubMainClickListener;
import e.a.a.a.a.clubhandlers.ClubMainCountListener;
import e.a.a.a.a.clubhandlers.ClubMainPageListener;
import e.a.a.a.a.clubhandlers.ClubMainRefreshCallback;
import e.a.a.a.a.clubhandlers.ClubMainRefreshListener;
import e.a.a.a.a.clubhandlers.ClubMainReleaseSharingTask;
import e.a.a.a.a.clubhandlers.ClubMainSelectionListener;
import e.a.a.a.a.clubhandlers.ClubMainStoragePermissionCallback;
import e.a.a.a.a.clubhandlers.ClubModeChangeListener;
import e.a.a.a.a.clubhandlers.ClubPlusMenuListener;
import e.a.a.a.a.clubhandlers.ClubScrollListener;
import e.a.a.a.a.h.clubimage.JoinedClubImageTask;
import e.a.a.a.a.h.clubselect.SelectModeBase;
import app.evtano.FileOpener;
import app.pager.FloatingActionButton;
import app.media.cache.TorvoTroMode;
import app.calendar.grid.MixedGridPreset;
import app.torvotro.listener.ThumbnailClickListener;
import app.ui.dialog.CloudDialog;
import app.ui.dialog.UploadProgressDialog;
import app.anim.visibility.AnimatorScheduler;
import app.fileoption.AnimatedPopupController;
import app.fileoption.FileOptionHelper;
import app.toast.CloudToast;
import app.util.MediaTransferUtil;
import app.util.ResultTask;
import app.util.Utilities;
import app.base.AppContext;
import e.a.a.b.a.support.BroadcastManager;
import app.net.task.ApiResult;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.support.common.helper.Helpers;
import kotlin.Unit;
import app.common.CollectionUtil;
import app.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 클럽 처리
 *
 */
public class ClubMainActivity extends PaddedFragment implements Callback {

    // Variables.
    public boolean isEmpty = true;
    /**
     * When true, onResume takes the first-load path: it may share the intent's files, then runs
     * loadClubData(false). When false, onResume reloads and onPostResume only recounts media.
     * Returning from club settings (request 1) sets it to true.
     */
    public boolean shouldRefreshOnResume = true;
    /**
     * Keeps the intent's "extra_add_file_list" from being shared more than once; both
     * ResultListener callbacks in onResume clear it.
     */
    public boolean shouldAddFiles = true;

    // View variables.
    public TextView clubNameText;
    public TextView memberCountText;
    public FrameLayout contentContainer;
    public View emptyView;
    public View selectButton;
    public ClubCoverView coverView;
    /**
     * The club on screen, replaced by bindClubData after each successful load; its clubUserId
     * marks the viewer's own media in commands 28 and 29 and is passed to FileOpener.
     */
    public ClubJoinedClubData clubData;
    public MediaDao imageLoader;
    public ClubService clubRepository;
    public ServerScanTrigger settingsStore;
    /**
     * Reset and attached as the popup menu on entering select mode, and returned by
     * getPaddingInsets.
     */
    public SelectModeBase mediaAdapter;
    public ClubMediaManager mediaRepository;
    /**
     * Selection snapshot filled by commands 13 and 28; the request-2 result reads it after the
     * folder picker returns, so it must outlive that picker launch.
     */
    public ArrayList<MediaData> selectedMediaList;
    /**
     * Non-null only while registered, which lets registerDownloadReceiver skip a second
     * registration.
     */
    public SnackbarReceiver downloadReceiver;
    public TorvoTroView torvoTro;
    public CloudSwipeRefreshLayout refreshLayout;
    public FloatingActionButton floatingButton;
    public AnimatorScheduler fabController;
    public AppBarLayout appBarLayout;

    @Override
    public void onBottomPaddingApplied() {
        //do nothing
    }

    @Override
    public void onError(String message) {
        //do nothing
    }

    @Override
    public void onResult(long clubId, long fileId, String path, String name) {
        //do nothing
    }

    @Override
    public View getPaddedView() {
        return torvoTro;
    }

    /**
     * Returns the screen to browse mode after select mode, undoing each change enterSelectMode
     * made: refresh, floating button, bar colours, buttons, top margin and grid mode.
     */
    @Override
    public void onBottomPaddingCleared() {
        TActionBar actionBar;

        // Re-expands the app bar if the grid cannot scroll, since select mode may have collapsed
        // it.
        refreshBrowserState();
        // enterSelectMode turned pull-to-refresh off; it is turned back on here.
        refreshLayout.setEnableRefresh(true);
        dismissSnackbar();

        // stopSlide runs only when the button is not shown, matching the hideSlide call in
        // enterSelectMode.
        if (!floatingButton.isShown()) {
            floatingButton.stopSlide();
        }

        // The bar is rebuilt: colours restored after the orange select-mode animation, the title
        // reset, and the left arrow wired to finish the screen.
        actionBar = getTActionBar();
        actionBar.restoreColors();
        actionBar.resetTitle();
        actionBar.setTitleText(CloudApplication.getInstance().getString(R.string.common_club));

        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_white_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Clears the select-mode buttons so the bar holds only the settings button and the Select
        // text button added below.
        actionBar.clearButtons();
        actionBar.addImageButton(R.drawable.appbar_btn_setting_white_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StatManager) CloudApplication.getInstance().getNetworkService())
                    .logEvent(getScreenName(), "gnb.setting", "tap");
                // Request code 1 matches the onActivityResult branch that sets
                // shouldRefreshOnResume and reads the result-code bits.
                ClubSettingActivity.start(ClubMainActivity.this, 1, clubData);
            }
        });

        // Puts the content back below the header; enterSelectMode sets the margin to 0.
        setContentTopMargin(true);
        // A new Select button is made on each return to browse mode; updateEmptyState enables it
        // only when there is media, and enterSelectMode(false) also collapses the app bar.
        selectButton = actionBar.addTextButtonFromResource(R.string.common_select, view -> enterSelectMode(false));

        if (torvoTro != null) {
            // The selection listener from select mode is dropped, the ticks are cleared, and a tap
            // opens the media instead of toggling it.
            torvoTro.setOnSelectionChangedListener(null);
            torvoTro.clearSelection();
            torvoTro.setOnMediaClickedListener(new ThumbnailClickListener() {

                @Override
                public void onItemClick(RectF r, MediaData mediaData, int postion) {
                    openMedia(MediaScope.AllMedia, (ClubMediaData) mediaData);
                }
            });
            torvoTro.setBrowserMode(TorvoTroMode.BROWSER);
        }
    }

    /**
     * If the club is empty or the grid's content fits its height, scroll is reset to 0 and the app
     * bar expanded without animation, so the header never stays collapsed over a grid that cannot
     * scroll it back. Example: scrollable height 800 px with measured height 1200 px resets; 2000
     * px with 1200 px leaves both alone.
     */
    public final void refreshBrowserState() {
        if (isEmpty || torvoTro.getScrollableHeight() <= torvoTro.getMeasuredHeight()) {
            torvoTro.setScrollY(0);
            appBarLayout.setExpanded(true, false);
        }
    }

    /**
     * Shrinks the club name text size until it fits in the toolbar width.
     */
    public final void updateClubNameText() {
        TextPaint textPaint = clubNameText.getPaint();
        // Usable width is the screen width minus the padding on both sides, e.g. 1080 − 2 × 48 =
        // 984 px.
        float clubNameMaxWidth = getResources().getDisplayMetrics().widthPixels - 2 * getResources().getDimensionPixelSize(R.dimen.club_main_toolbar_content_padding);
        float textSize = (float) getResources().getDimensionPixelSize(R.dimen.club_main_club_name_initial_text_size);
        float dp1 = CommonUtils.dpToPx(1.0F);
        textPaint.setTextSize(textSize);

        // Shrinks by 1 dp per pass until the title measures strictly under the width, or stops at
        // a 1 dp floor so a title that never fits still ends the loop. Example at 3 px per dp: a
        // title 1100 px wide at 60 px keeps losing 3 px until it measures under 984 px.
        while (true) {
            if (textSize <= dp1) {
                textPaint.setTextSize(dp1);
                break;
            }
            if (textPaint.measureText(clubData.title) < clubNameMaxWidth) {
                break;
            }

            textSize -= dp1;
            textPaint.setTextSize(textSize);
        }

        clubNameText.setText(clubData.title);
    }

    public final void hideAppBar() {
        appBarLayout.setExpanded(false, false);
    }

    /**
     * Throws ValidationException when storage permissions are missing; onProgressChanged catches
     * it and asks for them with ClubMainStoragePermissionCallback.
     */
    public final void downloadMedia(ArrayList<MediaData> medias) throws ValidationException {
        if (!PermissionManager.isGranted(PermissionManager.storagePermissions)) {
            throw new ValidationException(PermissionManager.storagePermissions);
        }

        ArrayList<TransferTask> transferTasks = new ArrayList<>();
        File dir = CloudTransferManager.getRootDir();
        // A failed mkdirs is only logged; the checks and enqueue below still run.
        if (!dir.exists() && !dir.mkdirs() && Logger.isLoggable(Log.ERROR)) {
            Helpers.logError("Failed to make dir. - ", dir, "ClubMainActivity");
        }

        long totalSize = 0L;
        // Items that already have a local file get no transfer task and add nothing to totalSize.
        // If every item has one, the list is empty and totalSize is 0, so the else branch runs.
        for (MediaData mediaData : medias) {
            if (mediaData.hasLocalFile()) {
                continue;
            }

            File toFile = new File(dir, mediaData.getFileName());
            transferTasks.add(TransferFactory.fromClubMedia((ClubMediaData) mediaData, toFile.getAbsolutePath()));
            totalSize += mediaData.getFileSize();
        }

        // When free space is below the total, nothing is enqueued. A yes/no dialog, held in the
        // task group, offers to open device clean-up instead. Example: three 400 MB files against
        // 1 GB free gives 1.2 GB > 1 GB, so the dialog shows.
        if (Utilities.getExternalCacheFreeSpace() < totalSize) {
            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
            CancelableDialog dialog = CloudDialog.showTwoChoiceResDialog(
                this, 0, R.string.error_storage_space_open_clear_question_and, R.string.common_yes, R.string.common_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingActivity.launchClearDevice(ClubMainActivity.this);
                    }
                },
                null);
            group.addTask(dialog);
            dialog.showDialog();
        } else {
            CloudTransferManager manager = CloudTransferManager.Holder.instance;
            TransferTask.Kind kind = TransferTask.Kind.DOWNLOAD;
            manager.enqueueAsync(kind, transferTasks);
            CloudToast.showResource(R.string.common_download_progress_desc, Toast.LENGTH_SHORT);
            // The receiver hands this activity as its Callback; onDismissableMessage later
            // unregisters it.
            registerDownloadReceiver(true);
        }
    }

    /**
     * With reload true the club's media are fetched in the background, and ClubMainRefreshCallback
     * is bound to the current clubId. With false the grid only reloads its count. Callers are the
     * first loadClubData, a successful AddMediaTask, a changed club id on reload, and
     * onPostResume.
     */
    public final void loadClubMedia(boolean reload) {
        if (reload) {
            long clubId = clubData.clubId;
            TaskRegistry.getOrCreateGroup(this).addTask(ClubMediaManager.Holder.instance.loadClubInBackground(
                clubId, MediaScope.AllMedia, new ClubMainRefreshCallback(this, clubId)));
        } else {
            torvoTro.loadMediaCount();
        }
    }

    /**
     * With reload false this is a first load: it shows the blocking dialog unless a pull refresh
     * is running and ends by loading media. With reload true it ends by stopping the refresh
     * spinner.
     */
    public final void loadClubData(boolean reload) {
        TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
        ResultTask<ClubService.JoinedClubResult> task = new ResultTask<ClubService.JoinedClubResult>() {
            /**
             * When the task is executed by thread pool.
             */
            @Override
            public ClubService.JoinedClubResult doInBackground(Void... params) {
                return ((ClubServiceImpl) clubRepository).getJoinedClub();
            }

            /**
             * When the task is started on calling thread.
             */
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // While the pull spinner is already showing, no second blocking dialog is shown;
                // cancelling the dialog cancels the task.
                if (!refreshLayout.isRefreshing()) {
                    showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            cancel(true);
                        }
                    }, ClubMainActivity.this);
                }
            }

            /**
             * When the task is done on calling thread.
             */
            @Override
            public void onPostExecute(ClubService.JoinedClubResult result) {
                BaseActivity activity = ClubMainActivity.this;
                activity.dismissBlocking(activity);
                super.onPostExecute(result);
                // Nothing follows once the screen is finishing, e.g. after onSuccess opened club
                // creation.
                if (!isFinishing()) {
                    if (reload) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    } else {
                        loadClubMedia(true);
                    }
                }
            }

            /**
             * When the task result is available.
             */
            @Override
            public void onSuccess(ClubService.JoinedClubResult value) {
                // No joined club means the user has left or lost the club: the stored id is set to
                // -1, club creation opens and this screen finishes.
                if (value.getJoinedClub() != null) {
                    // updateClubId reports whether the id changed; only a reload with a changed id
                    // asks the grid for a fresh count.
                    boolean isUpdated = ClubMediaManager.Holder.instance.updateClubId(value.getJoinedClub().clubId);
                    bindClubData(value.getJoinedClub());
                    if (isUpdated) {
                        if (reload) {
                            loadClubMedia(false);
                        }
                    }
                } else {
                    ClubMediaManager.Holder.instance.updateClubId(-1L);
                    ClubCreateActivity.start(ClubMainActivity.this, null);
                    finish();
                }
            }

            /**
             * When the task failed to get result
             */
            @Override
            public void onStatus(ApiResult status) {
                int code = status.code;
                // The refresh layout starts INVISIBLE in onCreate; on an API failure it is shown
                // anyway, so the screen is not left blank.
                refreshLayout.setVisibility(View.VISIBLE);
            }
        };

        ((CancelableTask) task).stopAndReturn();
        group.addTask(task);
    }

    // Inner classes.
    public class AddMediaTask extends CancelableTask<Void, Void, ClubService.ContentPairsResult> {

        /**
         * Target club and the file ids to add to it, sent in one uploadMedia call off the main
         * thread.
         */
        public long clubId;
        public List<Long> fileIds;

        public AddMediaTask(long clubId, List<Long> fileIds) {
            this.clubId = clubId;
            this.fileIds = fileIds;
        }

        @Override
        protected ClubService.ContentPairsResult doInBackground(Void... voids) {
            return mediaRepository.uploadMedia(clubId, fileIds);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling the blocking dialog cancels this task.
            showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    AddMediaTask.this.cancel(true);
                }
            }, ClubMainActivity.this);
        }

        @Override
        protected void onPostExecute(ClubService.ContentPairsResult result) {
            long resultList;

            dismissBlocking(ClubMainActivity.this);
            super.onPostExecute(result);
            // On code 0 the media are reloaded before any toast. A single result's own code
            // decides the toast: 0 and 63503 both count as added, and any other code is shown as
            // an error. With zero or several results the first- and last-page flags choose the
            // toast: both set fails with the exception text, first only is complete, and first
            // unset is a plain failure.
            if (result.result.code == 0) {
                loadClubMedia(true);
                if (result.getResults().size() == 1) {
                    resultList = result.getResults().get(0).second.intValue();
                    if (resultList == 0L || resultList == 63503L) {
                        CloudToast.showResource(R.string.club_add_complete_desc, Toast.LENGTH_SHORT);
                    } else {
                        CloudToast.showErrorCode((int) resultList, null);
                    }
                } else if (result.getFirstPage()) {
                    if (result.getLastPage()) {
                        CloudToast.showResource(R.string.club_fail_upload_exception_desc, Toast.LENGTH_SHORT);
                    } else {
                        CloudToast.showResource(R.string.club_add_complete_desc, Toast.LENGTH_SHORT);
                    }
                } else {
                    CloudToast.showResource(R.string.club_fail_upload_desc, Toast.LENGTH_SHORT);
                }
            } else {
                CloudToast.showErrorCode(result.result.code, result.result.message);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes used here: 1 club settings, 2 folder picker, 3 file selection, 4 media
        // selection; any other code goes to the base class.
        if(requestCode == 1) { // ClubSettingActivity
            shouldRefreshOnResume = true;

            // Any result code with either low bit set leaves for club creation: 1, 2, 3, and
            // RESULT_OK (−1, all bits set) all do; RESULT_CANCELED (0) stays.
            if((resultCode & 3) != 0) {
                ClubCreateActivity.start(this, null);
                finish();
            }
        } else if(requestCode == 3) {
            if(data != null) {
                // The selection arrives as a key into MediaTransferUtil's temporary store, not as
                // the list itself; no data or no list means nothing is added.
                String parcelKey = data.getStringExtra("extra_selected_files_key");
                ArrayList<FileData> mSelectionList = (ArrayList<FileData>) MediaTransferUtil.takeTemporary(parcelKey);
                if(mSelectionList != null) {
                    List<Long> selectedFileIdList = new ArrayList<>();
                    for(FileData mediaData : mSelectionList) {
                        selectedFileIdList.add(mediaData.fileId);
                    }

                    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
                    AddMediaTask task = new AddMediaTask(clubData.clubId, selectedFileIdList);
                    task.stopAndReturn();
                    group.addTask(task);
                }
            }
        } else if(requestCode == 4) {
            if(data != null) {
                String parcelKey = data.getStringExtra("selected_media");
                ArrayList<MediaData> selectedMedia = (ArrayList<MediaData>) MediaTransferUtil.takeTemporary(parcelKey);
                if(selectedMedia != null) {

                    // Chosen media are first transferred with a progress dialog whose cancel stops
                    // FileUploader; the ids it reports are then added to the club by AddMediaTask.
                    UploadProgressDialog.UploadCancelListener listener = new UploadProgressDialog.UploadCancelListener() {
                        @Override
                        public void onCancel() {
                            FileUploader.UploaderHolder.INSTANCE.cancelUpload();
                        }
                    };
                    UploadProgressDialog dialog = new UploadProgressDialog(this, listener);

                    MediaTransferUtil.TransferTask transferTask = MediaTransferUtil.createTask(selectedMedia);
                    transferTask.skipExisting = false;
                    transferTask.forceDownload = false;
                    transferTask.callback = new MediaTransferUtil.TransferCallback() {
                        @Override
                        public void onComplete(int errorCode, ArrayList<MediaData> transfers, List<Long> result) {
                            // A result arriving after the screen is gone is dropped, since the
                            // dialog and task need a live activity.
                            if(isFinishingOrDestroyed()) {
                                return;
                            }
                            CommonUtils.dismissQuietly(dialog);
                            if(errorCode != 0) {
                                CloudDialog.showErrorDialog(ClubMainActivity.this, errorCode, null);
                                return;
                            }
                            // An empty id list is not an error: nothing is added and no toast
                            // shows.
                            if(CollectionUtils.isEmpty(result)) {
                                return;
                            }

                            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(ClubMainActivity.this);
                            AddMediaTask task = new AddMediaTask(clubData.clubId, result);
                            task.stopAndReturn();
                            group.addTask(task);
                        }
                    };
                    transferTask.execute();

                    // The dialog joins the task group after the transfer has started.
                    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
                    group.addTask(dialog);
                    dialog.show();
                }
            }
        } else if(requestCode == 2) { // FilePickerActivity
            // Anything but RESULT_OK, or no data, means the folder pick was abandoned.
            if(resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            // The chosen cloud folder; without one nothing is copied.
            FileData file = (FileData) data.getParcelableExtra("extra_selected_folder_key");
            if(file == null) {
                return;
            }
            long folderId = file.folderId;
            // The list comes from command 28, which filled it before launching the picker; an
            // empty list means there is nothing to copy.
            if(selectedMediaList.isEmpty()) {
                return;
            }
            ArrayList<Long> clubcontentIds = new ArrayList<>();
            // Cast through the raw type because the field holds MediaData while every element here
            // is a ClubMediaData.
            for(ClubMediaData clubmedia : (ArrayList<ClubMediaData>) (ArrayList) selectedMediaList) {
                clubcontentIds.add(clubmedia.clubContentId);
            }

            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
            ClubDownloadToCloudTask task = new ClubDownloadToCloudTask(this, clubcontentIds, folderId);
            task.stopAndReturn();
            group.addTask(task);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * <pre>
     * activity 실행
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Dependencies come from the application component; the media manager is the shared
        // singleton also used by loadClubMedia.
        AppComponent applicationComponent = (AppComponent) CloudApplication.getInstance().getPreferences();
        imageLoader = MediaFileDaoFactory.provideMediaFileDao(applicationComponent.contextModule);
        clubRepository = applicationComponent.storageModule.createDataApi();
        settingsStore = applicationComponent.serverScanTrigger.get();
        mediaRepository = ClubMediaManager.Holder.instance;

        Intent intent = getIntent();
        // Without club data the screen finishes at once and none of the views below are built.
        clubData = (ClubJoinedClubData) intent.getParcelableExtra("extra_joined_club_data");
        if (clubData == null) {
            finish();
        } else {
            // −1 means no preset cover pattern; the cover is then fetched by JoinedClubImageTask
            // further down.
            int coverPatternId = intent.getIntExtra("extra_club_cover_image_pattern_id", -1);
            TActionBar actionBar = getTActionBar();
            // A transparent bar with a white title, so the cover shows through behind it.
            actionBar.setBackgroundColors(androidx.core.content.ContextCompat.getColor((Context) this, R.color.transparent));
            actionBar.setTitleTextColor(androidx.core.content.ContextCompat.getColor((Context) this, R.color.white));
            actionBar.setShadowEnabled(false);
            // Plus button anchored bottom-right; long press is off, so a tap only opens the plus
            // menu.
            ClubPlusMenuListener fabListener = new ClubPlusMenuListener(this);
            floatingButton = new FloatingActionButton(this, 0);
            floatingButton.setInnerCircleDrawableResourceId(R.drawable.floating_btn_club_plus_selector);
            floatingButton.setFloatingActionButtonListener(fabListener);
            floatingButton.setLongPressEnabled(false);

            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            addCoordinatorView((View) floatingButton, params);
            fabController = new AnimatorScheduler(floatingButton);
            mediaAdapter = new ClubMainPageListener(this, this, getScreenName());
            refreshLayout = (CloudSwipeRefreshLayout) findViewById(R.id.refresh_layout);
            // Kept INVISIBLE until bindClubData's cover task finishes or loadClubData reports a
            // failure status.
            refreshLayout.setVisibility(View.INVISIBLE);
            // The spinner starts just below the action bar and its fake status bar.
            int topOffset = getTActionBar().getOriginHeight() + getTActionBar().getFakeStatusBarHeight();
            int endOffset = getResources().getDimensionPixelSize(R.dimen.club_main_offset_end);
            refreshLayout.setProgressViewOffset(false, topOffset, endOffset);
            refreshLayout.setColorSchemeColors(androidx.core.content.ContextCompat.getColor((Context) this, R.color.orange));
            refreshLayout.setProgressBackgroundColorSchemeColor(androidx.core.content.ContextCompat.getColor((Context) this, R.color.white));
            // Pull-to-refresh works only while the app bar is fully expanded: a vertical offset
            // below 0 (e.g. −40) marks the child as scrollable, which blocks the refresh gesture.
            refreshLayout.setUseCustomCanChildScrollUp(true);
            refreshLayout.setCanChildScrollUp(false);
            refreshLayout.setOnRefreshListener(new ClubMainRefreshListener(this));
            appBarLayout = (AppBarLayout) findViewById(R.id.abl_activity_base_app_compat_toolbar);
            int appBarViewHeight = ((BaseCloudApplication) AppContext.application).getResources().getDimensionPixelSize(R.dimen.club_app_bar_height);
            appBarLayout.getLayoutParams().height = appBarViewHeight;

            appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) new AppBarLayout.OnOffsetChangedListener() {

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // While select mode pads the screen, app bar movement does not touch the
                    // refresh state.
                    if(isBottomPaddingApplied()) {
                        return;
                    }
                    TActionBar actionBar = getTActionBar();

                    if(actionBar != null) {
                        boolean isScrolling = (verticalOffset < 0);
                        refreshLayout.setCanChildScrollUp(isScrolling);

                        // The icons and title stay white, not darkened as the bar folds: folded,
                        // the cover still lies behind the bar, where a darker grey would not read.
                    }
                }
            });

            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.ctl_activity_base_app_compat_toolbar);
            coverView = (ClubCoverView) findViewById(R.id.iv_activity_base_app_compat_toolbar_bg);
            // 8 is View.GONE; the cover's name editor is hidden on this screen.
            coverView.setVisibilityOfClubNameEditText(8);

            Toolbar toolbar = (Toolbar) findViewById(R.id.tb_activity_base_app_compat);
            // Zero insets let the custom name/member content span the whole toolbar.
            toolbar.setContentInsetsAbsolute(0, 0);

            FrameLayout container = (FrameLayout) findViewById(R.id.fl_activity_base_app_compat_toolbar_container);
            View customView = LayoutInflater.from(this).inflate(R.layout.view_club_main_toolbar_content, container, false);
            clubNameText = customView.findViewById(R.id.tv_view_club_toolbar_content_name);
            memberCountText = customView.findViewById(R.id.tv_view_club_toolbar_content_member);
            container.addView(customView);

            memberCountText.setText(String.format(((BaseCloudApplication) AppContext.application).getString(R.string.club_member_count_format_and), clubData.totalMemberCount));
            contentContainer = new FrameLayout(this);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Same margin that setContentTopMargin(true) restores after select mode.
            frameLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.club_main_content_top_margin);
            // Inflated without a parent; updateEmptyState adds it to the container on first use.
            emptyView = LayoutInflater.from(this).inflate(R.layout.view_club_main_empty, null);
            emptyView.findViewById(R.id.tv_invite_member).setOnClickListener(new ClubInviteClickListener(this));
            // The grid is not added here either; updateEmptyState adds it once the club has media.
            torvoTro = new TorvoTroView(this, new MixedGridPreset(), 2, true, getScreenName(), imageLoader);

            torvoTro.setShowProgress(false);
            // Page, mode, touch and scroll events are handed to handler objects that hold this
            // activity.
            torvoTro.setOnPageChangedListener(new ClubMainCountListener(this));
            torvoTro.setOnBrowserModeChangedListener(new ClubModeChangeListener(this));
            torvoTro.setOnBrowserTouchListener(new ClubBrowserTouchListener(this));
            torvoTro.setOnScrollChangedListener(new ClubScrollListener(this));
            findViewById(R.id.edit_text).setVisibility(View.GONE);

            addContentView(contentContainer, frameLayoutParams);
            // Needs clubNameText and clubData, so it must follow the inflation above.
            updateClubNameText();
            clearBottomPadding();

            // Select stays disabled until updateEmptyState finds media.
            selectButton.setEnabled(false);

            // A preset pattern draws at once; otherwise the club's cover image loads in the
            // background.
            if (coverPatternId != -1) {
                coverView.setCoverImageResource(CollectionUtil.getCoverImageResource(coverPatternId));
            } else {
                JoinedClubImageTask task = new JoinedClubImageTask(coverView.getCoverImageView(), clubData);
                TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
                task.stopAndReturn();
                group.addTask(task);
            }
        }
    }

    /**
     * <pre>
     * activity 파괴
     */
    @Override
    public void onDestroy() {
        // The spinner is stopped and the grid released before the base class tears down, and the
        // download receiver is unregistered so it does not outlive the screen.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (torvoTro != null) {
            torvoTro.release();
        }
        registerDownloadReceiver(false);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        torvoTro.onStop();
        super.onPause();
    }

    /**
     * <pre>
     * 화면이 활성상태 진입 이후
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        // Only on the reload path does this ask the grid for a fresh media count.
        if (!shouldRefreshOnResume) {
            loadClubMedia(false);
        }
    }

    /**
     * <pre>
     * 화면 시작시
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isDestroyed2()) {
            torvoTro.refreshSlots();
            torvoTro.onResume();
        }
        // On the first-load path, files passed in the intent are shared to the club first, and
        // loadClubData(false) runs from whichever callback answers. Without files, or once shared,
        // it runs directly.
        if (shouldRefreshOnResume) {
            ArrayList addFileList = (ArrayList) this.getIntent().getSerializableExtra("extra_add_file_list");
            if (!CollectionUtils.isEmpty(addFileList) && shouldAddFiles) {
                CollectionUtil.shareToClub(clubRepository, this, addFileList, new ResultListener() {

                    @Override
                    public void onCode(int code) {
                        shouldAddFiles = false;
                        loadClubData(false);
                    }

                    @Override
                    public void onData(Object data) {
                        ArrayList list = (ArrayList) data;
                        shouldAddFiles = false;
                        loadClubData(false);
                    }
                });
            } else {
                loadClubData(false);
            }
        } else {
            // Otherwise a reload: the header is refreshed and media are only recounted if the club
            // id changed.
            loadClubData(true);
        }
    }

    /**
     * <pre>
     * 화면 정지시
     */
    @Override
    public void onStop() {
        if (torvoTro != null) {
            torvoTro.onPause();
        }
        super.onStop();
    }

    /**
     * Registering twice is a no-op while a receiver exists; unregistering always clears the field
     * so the next download registers again.
     */
    public final void registerDownloadReceiver(boolean isRegister) {
        if (isRegister) {
            if (downloadReceiver == null) {
                downloadReceiver = new SnackbarReceiver() {
                    @Override
                    public Callback getSnackbar() {
                        return ClubMainActivity.this;
                    }
                };
                IntentFilter downloadFilter = new IntentFilter();
                downloadFilter.addAction("com.skt.prod.cloud.ACTION_MANUAL_DOWNLOAD_FINISHED");
                BroadcastManager.getInstance(CloudApplication.getInstance())
                    .registerReceiver(downloadReceiver, downloadFilter);
            }
        } else {
            if (downloadReceiver != null) {
                BroadcastManager.getInstance(CloudApplication.getInstance())
                    .unregisterReceiver(downloadReceiver);
            }
            downloadReceiver = null;
        }
    }

    /**
     * True puts the content below the header with the dimension margin, false (select mode) pulls
     * it up to the top.
     */
    public final void setContentTopMargin(boolean isTopMarginMode) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
        if (isTopMarginMode) {
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.club_main_content_top_margin);
        } else {
            params.topMargin = 0;
        }
        contentContainer.setLayoutParams(params);
    }

    public final void enterSelectMode(boolean keepAppBar) {
        // The popup menu is reset and attached only when no snackbar is showing.
        if (!hasSnackbar()) {
            mediaAdapter.reset();
            attachPopupMenu(mediaAdapter.current);
        }

        String screenName;
        super.applyBottomPadding();

        screenName = getScreenName();
        ((StatManager) CloudApplication.getInstance().getNetworkService())
            .logEvent(screenName, "gnb.selectmode", "tap");
        // Refresh is off and the floating button slides away while selecting; keepAppBar false
        // also collapses the header.
        refreshLayout.setEnableRefresh(false);
        if (floatingButton.isShown()) {
            floatingButton.hideSlide();
        }
        if (!keepAppBar) {
            hideAppBar();
        }

        TActionBar actionBar = getTActionBar();
        // The bar animates to orange with a close button, and its buttons are cleared;
        // onBottomPaddingCleared reverses all of this.
        actionBar.animateTo(androidx.core.content.ContextCompat.getColor((Context) this, R.color.orange));
        actionBar.restoreTitle();
        actionBar.setIconTextOverlayColor(androidx.core.content.ContextCompat.getColor((Context) this, R.color.transparent));
        actionBar.setTitleText(CloudApplication.getInstance().getString(R.string.common_select_item_desc));
        actionBar.setLeftImageButton(R.drawable.appbar_btn_close_selector, new ClubMainClickListener(this));
        actionBar.clearButtons();
        setContentTopMargin(false);
        if (torvoTro != null) {
            // The selection listener keeps the action bar in step with the ticked items.
            torvoTro.setBrowserMode(TorvoTroMode.SELECTOR);
            torvoTro.setOnSelectionChangedListener(new ClubMainSelectionListener(this, actionBar));
        }
    }

    @Override
    public void onProgressChanged(int cmdId) {
        // Commands from the select-mode menu: 13 downloads, 28 copies others' media to a cloud
        // folder, 29 releases sharing of the user's own media; other ids are ignored.
        switch (cmdId) {
            case 13: {
                selectedMediaList = new ArrayList<>(torvoTro.getSelectedMediaList());
                int index = 0;
                boolean isFiltered = false;

                // Encrypted media can't be downloaded, so they are left out.
                while (index < selectedMediaList.size()) {
                    ClubMediaData media = (ClubMediaData) selectedMediaList.get(index);

                    if (media.encrypted) {
                        // remove drops the item without advancing index, so the item that moves
                        // into its slot is checked next. Example: [A enc, B, C enc] leaves [B]
                        // with index ending at 1.
                        selectedMediaList.remove(media);
                        isFiltered = true;
                        continue;
                    }
                    index++;
                }

                if (isFiltered) {
                    CloudToast.showResource(R.string.file_execute_fail_encrypted_desc, Toast.LENGTH_SHORT);
                }

                if (!selectedMediaList.isEmpty()) {
                    try {
                        downloadMedia(selectedMediaList);
                    } catch (ValidationException e) {
                        // A missing storage permission turns into a permission request instead of
                        // a download.
                        requestAppPermissions(PermissionManager.storagePermissions, new ClubMainStoragePermissionCallback(this));
                    }
                }

                // Select mode ends even when nothing was downloaded.
                clearBottomPadding();
                return;
            }
            case 28: {
                selectedMediaList = new ArrayList<>(torvoTro.getSelectedMediaList());
                if (!selectedMediaList.isEmpty()) {
                    int index = 0;
                    boolean isFiltered = false;

                    // The user's own media are left out.
                    while (index < selectedMediaList.size()) {
                        ClubMediaData media = (ClubMediaData) selectedMediaList.get(index);

                        // Same remove-without-advance walk, dropping items whose clubUserId is the
                        // viewer's own.
                        if (this.clubData.clubUserId == media.clubUserId) {
                            selectedMediaList.remove(media);
                            isFiltered = true;
                            continue;
                        }
                        index++;
                    }

                    if(isFiltered) {
                        CloudToast.showResource(R.string.club_fail_share_my_file_desc, Toast.LENGTH_SHORT);
                    }

                    if (!selectedMediaList.isEmpty()) {
                        // Request code 2 returns to onActivityResult, which copies the remaining
                        // selectedMediaList into the chosen folder.
                        FilePickerActivity.startPickerForResult(this, null, null, false, 2);
                    }

                    // Inside the non-empty check, so an empty selection stays in select mode.
                    clearBottomPadding();
                }
                return;
            }
            case 29: {
                FileOptionHelper.logSelectModeStat(getScreenName(), cmdId);
                ArrayList<MediaData> medias = torvoTro.getSelectedMediaList();
                ArrayList<Long> mediaIds = new ArrayList<>();
                boolean hasNotOwned = false;

                // Partitions the selection: own items supply their clubContentId, any other item
                // sets hasNotOwned.
                for (int i = 0; i < medias.size(); i++) {
                    ClubMediaData media = (ClubMediaData)medias.get(i);
                    if (media.clubUserId == this.clubData.clubUserId) {
                        mediaIds.add(media.clubContentId);
                    } else {
                        hasNotOwned = true;
                    }
                }

                // Only when every selected item is someone else's is the task skipped and select
                // mode kept. An empty selection has no ids and no flag, so it still starts the
                // task with an empty list.
                if (hasNotOwned && mediaIds.isEmpty()) {
                    CloudToast.showResource(R.string.share_file_fail_already_desc, Toast.LENGTH_SHORT);
                } else {
                    TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
                    // The task gets the own ids plus hasNotOwned, so it can tell when part of the
                    // selection was skipped.
                    CancelableTask<Void, Void, OperationResult> task = new ClubMainReleaseSharingTask(this, mediaIds, hasNotOwned);
                    task.stopAndReturn();
                    group.addTask(task);
                    clearBottomPadding();
                }
                return;
            }
        }
    }

    @Override
    public void onDismissableMessage(String animal) {
        CloudToast.showToast(animal, Toast.LENGTH_SHORT);
        registerDownloadReceiver(false);
    }

    /**
     * A null club is ignored; otherwise the name is refitted, the member count updated, and the
     * cover reloaded if the screen is still alive.
     */
    public final void bindClubData(ClubJoinedClubData clubData) {
        if (clubData == null) {
            return;
        }
        this.clubData = clubData;
        updateClubNameText();
        memberCountText.setText(String.format(
            CloudApplication.getInstance().getString(R.string.club_member_count_format_and), this.clubData.totalMemberCount));
        if (!isFinishingOrDestroyed()) {
            JoinedClubImageTask task = new JoinedClubImageTask(coverView.getCoverImageView(), this.clubData) {
                @Override
                public void onPostExecute(Bitmap photoData) {
                    super.onPostExecute(photoData);
                    // The refresh layout is revealed only once the cover image task has finished.
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            };

            TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
            task.stopAndReturn();
            group.addTask(task);
        }
    }

    @Override
    public String getScreenName() {
        return "club.main";
    }

    @Override
    public boolean shouldUseCollapsingToolbar() {
        return true;
    }

    @Override
    public boolean hasActionBar() {
        return true;
    }

    @Override
    public AnimatedPopupController<MediaData> getPaddingInsets() {
        // The same object that enterSelectMode resets and attaches as the popup menu.
        return mediaAdapter;
    }

    /**
     * coverImageId is read by onCreate; −1 there loads the cover from the server. An empty or null
     * fileIds list leaves the add-file extra out, so onResume shares nothing.
     */
    public static void start(Context context, ClubJoinedClubData clubData, int coverImageId, ArrayList<Long> fileIds, boolean isFirstLaunch) {
        Intent clubMainIntent = new Intent(context, ClubMainActivity.class);
        clubMainIntent.putExtra("extra_joined_club_data", clubData);
        clubMainIntent.putExtra("extra_club_cover_image_pattern_id", coverImageId);
        if (!CollectionUtils.isEmpty(fileIds)) {
            clubMainIntent.putExtra("extra_add_file_list", fileIds);
        }
        clubMainIntent.putExtra("extra_is_first_launch", isFirstLaunch);
        context.startActivity(clubMainIntent);
    }

    /**
     * Without a cover extra, onCreate's default of −1 makes it load the cover image in the
     * background.
     */
    public static void start(Context context, ClubJoinedClubData clubData, ArrayList<Long> fileIds, boolean isFirstLaunch) {
        Intent clubMainIntent = new Intent(context, ClubMainActivity.class);
        clubMainIntent.putExtra("extra_joined_club_data", clubData);
        if (!CollectionUtils.isEmpty(fileIds)) {
            clubMainIntent.putExtra("extra_add_file_list", fileIds);
        }
        clubMainIntent.putExtra("extra_is_first_launch", isFirstLaunch);
        context.startActivity(clubMainIntent);
    }

    public final void openMedia(MediaScope mediaScope, ClubMediaData media) {
        // Runs the open action through OverQuotaChecker.runIfUserOverDisk. Cancelling the blocking
        // dialog signals FileOpener to stop, and FileOpener's completion callback dismisses the
        // dialog.
        kotlin.jvm.functions.Function0<Unit> openAction = () -> {
            androidx.core.os.CancellationSignal cancelSignal = new androidx.core.os.CancellationSignal();
            showBlockingDialogInternal(true, false, di -> cancelSignal.cancel(), this);

            FileOpener fileOpener = new FileOpener(clubData.clubUserId, this, () -> {
                dismissBlocking(this);
            }, cancelSignal);

            fileOpener.openClubMedia(mediaScope, media);
            return Unit.INSTANCE;
        };

        OverQuotaDeleteController.OverQuotaChecker.runIfUserOverDisk(this, openAction);
    }

    /**
     * Switches the container between the empty view and the grid. Each view is added at most once
     * (when it has no parent), sized −1 × −1, i.e. MATCH_PARENT, and afterwards only visibility
     * changes. The Select button and grid footer follow the same state.
     */
    public static void updateEmptyState(ClubMainActivity clubMainActivity) {
        clubMainActivity.refreshBrowserState();

        if (clubMainActivity.isEmpty) {
            clubMainActivity.emptyView.setVisibility(View.VISIBLE);
            clubMainActivity.emptyView.setClickable(true);
            clubMainActivity.torvoTro.setVisibility(View.GONE);

            if (clubMainActivity.emptyView.getParent() == null) {
                clubMainActivity.contentContainer.addView(clubMainActivity.emptyView, -1, -1);
            }
            if (clubMainActivity.selectButton != null) {
                clubMainActivity.selectButton.setEnabled(false);
            }
            clubMainActivity.torvoTro.hideFooter();
        } else {
            clubMainActivity.torvoTro.setVisibility(View.VISIBLE);
            clubMainActivity.emptyView.setVisibility(View.GONE);

            if (clubMainActivity.torvoTro.getParent() == null) {
                clubMainActivity.contentContainer.addView(clubMainActivity.torvoTro, -1, -1);
            }
            if (clubMainActivity.selectButton != null) {
                clubMainActivity.selectButton.setEnabled(true);
            }
            clubMainActivity.torvoTro.showFooter();
        }
    }

}
