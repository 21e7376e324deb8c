/*
 * Lets the user rename the club and pick a new cover from the club's own images. Tapping a
 * thumbnail in the grid downloads that image behind a cancelable blocking dialog and opens the
 * crop screen with request code 1. The cropped file path comes back in onActivityResult and
 * becomes the cover. The activity owns the cropped file in cropImagePath: each new crop deletes
 * the previous file, and onDestroy deletes the last one. onCreate builds the action bar, grid,
 * cover view and empty view, then queues the load task and an image-only club media load in the
 * activity's task group.
 */
package com.skt.prod.cloud.activities.club;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.club.view.ClubCoverView;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubJoinedClubData;
import com.skt.prod.cloud.model.ClubMediaData;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import app.base.activity.BaseActivity;
import app.base.activity.ToolbarBaseActivity;
import app.calendar.grid.FourGridPreset;
import app.db.provider.DaoProvider;
import app.cloud.dao.MediaDao;
import app.cloud.launch.CloudLaunchManager;
import app.club.ClubMediaManager;
import app.club.api.ClubService;
import e.a.a.a.a.clubhandlers.ClubEditCloseClickListener;
import e.a.a.a.a.clubhandlers.ClubEditLoadTask;
import e.a.a.a.a.clubhandlers.ClubEditSaveListener;
import e.a.a.a.a.clubhandlers.ClubEditUploadCallback;
import app.common.CollectionUtil;
import app.content.model.MediaScope;
import app.base.AppContext;
import app.di.activities.AppComponent;
import app.startup.BaseCloudApplication;
import app.story.download.FileDownloader;
import app.torvotro.listener.ThumbnailClickListener;
import app.toast.CloudToast;
import app.util2.FileUtils;
import app.util3.CancelableTask;
import app.api.request.OperationResult;
import app.util3.TaskRegistry;

import java.io.File;

public class ClubEditActivity extends ToolbarBaseActivity {

    public ClubJoinedClubData joinedClubData;
    public ClubCoverView coverView;
    public FrameLayout contentLayout;
    public View emptyView;
    public TorvoTroView torvoTroView;
    public View completeButton;
    public String cropImagePath;
    public MediaDao mediaDao;
    public ClubService clubService;

    /**
     * Removing every child first detaches emptyView if it is already shown, so repeated calls do
     * not add a view that already has a parent, which Android rejects.
     */
    public final void showEmptyView() {
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.removeAllViews();
        contentLayout.addView(emptyView, fl);
    }

    /**
     * Static accessors let code outside this class read the crop path and switch to the empty
     * view.
     */
    public static String getCropImagePath(ClubEditActivity activity) {
        return activity.cropImagePath;
    }

    public static void displayEmptyView(ClubEditActivity activity) {
        activity.showEmptyView();
    }

    /**
     * The club data goes under the same extra key that onCreate reads back, and the caller
     * receives the outcome in its own onActivityResult under requestCode.
     */
    public static void start(Activity activity, int requestCode, ClubJoinedClubData joinedClubData) {
        Intent intent = new Intent(activity, ClubEditActivity.class);
        intent.putExtra("extra_joined_club_data", joinedClubData);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getScreenName() {
        return "club.setting.edit";
    }

    @Override
    public boolean hasActionBar() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one passed to ClubCoverImageCropActivity.launch from the thumbnail
        // listener; result code 1 with a path extra means a crop was produced.
        if (requestCode == 1) {
            if (resultCode == 1) {
                String string = data.getStringExtra("extra_crop_image_file_path");
                if (string != null) {
                    // The previous crop file is deleted before the field is replaced, so only the
                    // latest crop stays on disk; after two crops, the first file is already gone.
                    FileUtils.deleteFile(cropImagePath);
                    cropImagePath = string;
                    coverView.loadCoverImage(cropImagePath);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO has to be set before the grid is built below, because it is passed into the
        // TorvoTroView constructor.
        AppComponent component = (AppComponent) CloudApplication.getInstance().getPreferences();
        mediaDao = component.mediaDaoProvider.get();
        clubService = CollectionUtil.provideClubService(component.storageModule);
        TActionBar bar = getTActionBar();
        bar.setShadowEnabled(false);
        bar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.transparent));
        bar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.white));
        bar.setTitleText(((BaseCloudApplication) AppContext.context).getString(R.string.club_edit));
        // The close and complete listeners both get this activity, so they can reach its fields
        // such as the cover view and crop path.
        bar.setLeftImageButton(R.drawable.icon_42_arrow_left_white_selector, new ClubEditCloseClickListener(this));
        completeButton = bar.addTextButtonWithText(((BaseCloudApplication) AppContext.context).getString(R.string.common_complete), new ClubEditSaveListener(this));

        FourGridPreset fourGridPreset = new FourGridPreset();
        torvoTroView = new TorvoTroView(this, fourGridPreset, 2, false, getScreenName(), mediaDao);
        torvoTroView.setEnableLongClick(false);
        torvoTroView.setFocusable(true);

        torvoTroView.setOnMediaClickedListener(new ThumbnailClickListener() {
            @Override
            public void onItemClick(RectF imgFrame, final MediaData item, int itemPos) {
                // Encrypted items are rejected with a toast before any download or dialog starts.
                if (item.isEncrypted()) {
                    CloudToast.showResource(R.string.club_fail_select_encrypt_desc, Toast.LENGTH_SHORT);
                } else {
                    // The dialog's cancel listener and both download callbacks share taskCallback.
                    // Once its isCanceled() is true, the callbacks return without dismissing the
                    // dialog or opening the crop screen.
                    final androidx.core.os.CancellationSignal taskCallback = new androidx.core.os.CancellationSignal();
                    // The dialog is cancelable, and cancelling it only flips taskCallback; the
                    // download itself keeps running.
                    ClubEditActivity.this.showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            taskCallback.cancel();
                        }
                    }, ClubEditActivity.this);

                    // Only onError and onFileDownloaded act; onSuccess and onFileReady are left
                    // empty.
                    FileDownloader.getInstance().downloadScreenail(item.getFileData(), new FileDownloader.DownloadListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(int errorCode) {
                            if (taskCallback.isCanceled()) {
                                return;
                            }

                            BaseActivity baseActivity = ClubEditActivity.this;
                            // The dialog is dismissed before the error toast, so the user is not
                            // left blocked when the download fails.
                            baseActivity.dismissBlocking(baseActivity);
                            CloudToast.showErrorCode(errorCode, null);
                        }

                        @Override
                        public void onFileReady(FileData fileData) {
                        }

                        @Override
                        public void onFileDownloaded(File file) {
                            if (taskCallback.isCanceled()) {
                                return;
                            }

                            BaseActivity baseActivity = ClubEditActivity.this;
                            baseActivity.dismissBlocking(baseActivity);

                            // The crop screen opens only while the app is in the foreground;
                            // otherwise the dialog is still dismissed and the downloaded file is
                            // not used.
                            if (CloudLaunchManager.getInstance().isForeground()) {
                                ClubEditActivity activity = ClubEditActivity.this;
                                // The item is cast to ClubMediaData, so every media item in this
                                // grid must be a club media item.
                                ClubCoverImageCropActivity.launch(activity, 1, activity.joinedClubData, (ClubMediaData) item, file.getAbsolutePath());
                            }
                        }
                    });
                }
            }
        });

        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_club_cover_edit, null);
        coverView = (ClubCoverView) root.findViewById(R.id.club_cover_view);
        coverView.addClubNameTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is trimmed before the check, so a name of only spaces, such as "  ",
                // gives length 0 and disables complete.
                completeButton.setEnabled(s.toString().trim().length() > 0);
            }
        });

        coverView.setVisibility(View.INVISIBLE);
        joinedClubData = (ClubJoinedClubData) this.getIntent().getParcelableExtra("extra_joined_club_data");
        // The club title is prefilled into the name field only when the start extra is present.
        if (joinedClubData != null) {
            coverView.setClubNameText(joinedClubData.title);
        }

        contentLayout = (FrameLayout) root.findViewById(R.id.ll_content);
        contentLayout.requestFocus();
        this.addContentViewDefault(root);

        emptyView = LayoutInflater.from(this).inflate(R.layout.view_file_empty, null);
        ((ImageView) emptyView.findViewById(R.id.iv_file_empty_icon)).setImageResource(R.drawable.empty_share);
        ((TextView) emptyView.findViewById(R.id.tv_view_file_empty_title)).setText(R.string.club_profile_empty_desc);

        // Both tasks join the activity's task group: the edit load task and a club media load
        // limited to images with an upload callback for this club id.
        TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(this);
        CancelableTask<Void, Void, OperationResult> task = new ClubEditLoadTask(this);
        task.stopAndReturn();
        taskGroup.addTask(task);

        final long clubId = joinedClubData.clubId;
        taskGroup = TaskRegistry.getOrCreateGroup(this);
        taskGroup.addTask(ClubMediaManager.Holder.INSTANCE.loadClubInBackground(clubId, MediaScope.OnlyImage, new ClubEditUploadCallback(this, clubId)));
    }

    @Override
    public void onDestroy() {
        // The last cropped file is removed when the screen is destroyed, so a crop that was never
        // saved leaves no temporary file.
        FileUtils.deleteFile(cropImagePath);
        if (torvoTroView != null) {
            torvoTroView.release();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        torvoTroView.onStop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Slots are refreshed before the grid resumes, so it resumes with current content.
        torvoTroView.refreshSlots();
        torvoTroView.onResume();
    }

    @Override
    public void onStop() {
        torvoTroView.onPause();
        super.onStop();
    }
}
