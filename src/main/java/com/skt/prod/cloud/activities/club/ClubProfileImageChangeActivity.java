/*
 * Lets a club member pick an image from a media grid and passes it to a crop screen, then returns
 * the crop result to whoever started this screen. onCreate reads the club id and user data from
 * the intent and builds a TorvoTroView in picker mode that loads images. A tap on a local item
 * opens the crop screen with that file's path. A tap on a cloud item first downloads it behind a
 * cancellable blocking dialog. The lifecycle overrides forward pause, resume, stop and destroy to
 * the view.
 */
package com.skt.prod.cloud.activities.club;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.activities.view.torvotro.TorvoTroView;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubUserData;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import app.base.AppContext;
import app.startup.BaseCloudApplication;
import app.db.provider.MediaFileDaoFactory;
import app.cloud.dao.MediaDao;
import app.di.activities.AppComponent;
import app.story.download.FileDownloader;
import app.cloud.launch.CloudLaunchManager;
import app.base.activity.ToolbarBaseActivity;
import app.media.cache.MediaLoadRequest.LoadType;
import app.media.cache.SimpleLoadRequest;
import app.media.cache.TorvoTroMode;
import app.calendar.grid.DateGridPreset;
import app.torvotro.listener.ThumbnailClickListener;
import app.toast.CloudToast;

import java.io.File;

public class ClubProfileImageChangeActivity extends ToolbarBaseActivity {
    /**
     * Lets onActivityResult tell the crop screen's result apart from other results.
     */
    private static final int REQUEST_CODE_CROP_CLUB_IMAGE = 2;
    public TorvoTroView torvoTroView;
    public MediaDao mediaDao;
    public long clubId;
    public ClubUserData clubUserData;

    /**
     * The caller receives this screen's result under its own requestCode. The extra keys must
     * match the ones read in onCreate.
     */
    public static void start(Activity activity, int requestCode, long clubId, ClubUserData userData) {
        final Intent intent = new Intent(activity, ClubProfileImageChangeActivity.class);
        intent.putExtra("extra_club_id", clubId);
        intent.putExtra("extra_club_user_data", userData);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only crop results are handled here. Every other request code goes to the base class.
        if (requestCode == REQUEST_CODE_CROP_CLUB_IMAGE) {
            // Result code 1 is passed back with its data and this screen closes. Any other crop
            // result keeps the grid open so the user can pick again.
            if (resultCode == 1) {
                setResult(resultCode, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppComponent appComponent = (AppComponent) CloudApplication.getInstance().getPreferences();

        mediaDao = MediaFileDaoFactory.provideMediaFileDao(appComponent.contextModule);

        // A missing id falls back to 0, which the check below treats as invalid.
        clubId = getIntent().getLongExtra("extra_club_id", 0);
        clubUserData = getIntent().getParcelableExtra("extra_club_user_data");

        // Both a positive club id and user data are required. Without them the activity finishes
        // before any view is built.
        if (clubId > 0 && clubUserData != null) {
            TActionBar actionBar = getTActionBar();

            actionBar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.white));
            actionBar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray_7));

            actionBar.setTitleText(((BaseCloudApplication) AppContext.application).getString(R.string.club_profile_image_change));
            actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_selector, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

            // The view gets the same DAO that later backs its data source.
            torvoTroView = new TorvoTroView(this, new DateGridPreset(), 3, false, getScreenName(), mediaDao);

            torvoTroView.setBrowserMode(TorvoTroMode.BROWSER);
            torvoTroView.setPickerMode(true);
            torvoTroView.setEnableLongClick(false);

            torvoTroView.setOnMediaClickedListener(new ThumbnailClickListener() {

                @Override
                public void onItemClick(RectF rectF, MediaData mediaData, int action) {
                    // A cloud item has no local file yet, so it is downloaded before cropping.
                    if (mediaData.isCloudMedia()) {
                        // Cancellation signal for the download, set when the blocking dialog is cancelled
                        final androidx.core.os.CancellationSignal downloadTaskCallback = new androidx.core.os.CancellationSignal();

                        // Cancelling the dialog only sets the signal. The download callbacks check
                        // it and return early, so a late result neither dismisses the dialog a
                        // second time nor opens the crop screen.
                        showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                downloadTaskCallback.cancel();
                            }
                        }, ClubProfileImageChangeActivity.this);

                        // Only onError and onFileDownloaded act. The other two callbacks are
                        // ignored.
                        FileDownloader.getInstance().downloadScreenail(mediaData.getFileData(), new FileDownloader.DownloadListener() {

                            @Override
                            public void onFileReady(FileData fileData) {
                                // Do nothing
                            }

                            @Override
                            public void onError(int errorCode) {
                                if (downloadTaskCallback.isCanceled()) {
                                    return;
                                }

                                dismissBlocking(ClubProfileImageChangeActivity.this);
                                CloudToast.showErrorCode(errorCode, null);
                            }

                            @Override
                            public void onFileDownloaded(File file) {
                                if (downloadTaskCallback.isCanceled()) {
                                    return;
                                }

                                dismissBlocking(ClubProfileImageChangeActivity.this);

                                // The crop screen is started only while the app is in the
                                // foreground. Otherwise the downloaded file goes unused and the
                                // grid stays shown.
                                if (CloudLaunchManager.instance.isForeground()) {
                                    ClubUserProfileImageCropActivity.startCropForResult(ClubProfileImageChangeActivity.this, REQUEST_CODE_CROP_CLUB_IMAGE, clubId, clubUserData, file.getAbsolutePath());
                                }
                            }

                            @Override
                            public void onSuccess() {
                                // Do nothing
                            }
                        });
                    } else {
                        // The local path joins the parent directory and the file name. For
                        // example, "/sdcard/DCIM" and "a.jpg" give "/sdcard/DCIM/a.jpg".
                        ClubUserProfileImageCropActivity.startCropForResult(ClubProfileImageChangeActivity.this, REQUEST_CODE_CROP_CLUB_IMAGE, clubId, clubUserData, mediaData.getParentPath() + File.separator + mediaData.getFileName());
                    }
                }
            });

            addContentViewDefault(torvoTroView);

            // The data source is set after the view is added. It loads images only, with no extra
            // arguments.
            torvoTroView.setDataSource(new SimpleLoadRequest(mediaDao, LoadType.LOAD_TYPE_IMAGE, new Object[0]));
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The view may be null because onCreate can finish before creating it. Clearing the field
        // drops the reference after release.
        if (torvoTroView != null) {
            torvoTroView.release();
            torvoTroView = null;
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

        // Slots are refreshed after the base class resumes and before the view's own onResume.
        torvoTroView.refreshSlots();

        torvoTroView.onResume();
    }

    @Override
    public void onStop() {
        torvoTroView.onPause();

        super.onStop();
    }
}
