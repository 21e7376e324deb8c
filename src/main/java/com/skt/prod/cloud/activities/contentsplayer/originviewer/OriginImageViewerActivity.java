/*
 * Shows one image at full resolution in a zoomable, tile-based view, from either a local file or a
 * file that is downloaded first. onCreate wires the views, then branches on the MediaData passed
 * in by start: remote media goes through a FileDownloader whose callback hands the downloaded file
 * to the view, while local media is handed over at once. A cancelable blocking dialog is shown in
 * both branches, and load or download failures dismiss it and close the screen. The create time
 * survives recreation because it is saved to the instance-state bundle and restored from it.
 */
package com.skt.prod.cloud.activities.contentsplayer.originviewer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;

import app.base.activity.BaseActivity;
import e.a.a.a.config.AppConfig;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import app.story.download.FileDownloader;
import app.cloud.launch.CloudLaunchManager.CreateTimeTracker;
import app.toast.CloudToast;
import app.util.Utilities;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OriginImageViewerActivity extends BaseActivity {
    public SubsamplingScaleImageView imageView;
    public View dimmedHeader;
    public ImageView closeButton;
    /**
     * Tracks whether the dimmed header is shown; each tap on the image flips it.
     */
    public Boolean headerVisible = false;

    public static SubsamplingScaleImageView getImageView(OriginImageViewerActivity activity) {
        return activity.imageView;
    }

    /**
     * Launches the viewer, passing the media as a parcelable extra under the same key that
     * onCreate reads back.
     */
    public static void start(Context context, MediaData data) {
        Intent intent = new Intent(context, OriginImageViewerActivity.class);
        intent.putExtra("extra_media_data", data);
        context.startActivity(intent);
    }

    /**
     * Stores the activity's create time in onSaveInstanceState and restores it in onPostCreate, so
     * the value survives recreation.
     */
    public final CreateTimeTracker stateHelper = new CreateTimeTracker();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout activityView = (FrameLayout) inflater.inflate(R.layout.activity_origin_image_viewer, null);
        setContentView(activityView);

        closeButton = (ImageView) activityView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set invisible here and not changed again in this class.
        closeButton.setVisibility(View.INVISIBLE);

        dimmedHeader  = activityView.findViewById(R.id.fl_dimmed_header);

        Utilities.enableTransparentStatusBar(getWindow());

        imageView = (SubsamplingScaleImageView) activityView.findViewById(R.id.image_view);
        imageView.setEnabled(false);
        // Only preview and full-image load errors are acted on, and both end the screen the same
        // way; the ready, loaded and tile-error events do nothing.
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onPreviewLoadError(Exception e) {
                // fail
                ((CloudToast) null).showResource(R.string.viewer_fail_original_desc, Toast.LENGTH_SHORT);
                dismissBlocking(OriginImageViewerActivity.this);
                finish();
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onImageLoadError(Exception e) {
                //fail
                ((CloudToast) null).showResource(R.string.viewer_fail_original_desc, Toast.LENGTH_SHORT);
                dismissBlocking(OriginImageViewerActivity.this);
                finish();
            }

            @Override
            public void onImageLoaded() {

            }

            @Override
            public void onTileLoadError(Exception e) {

            }
        });

        // Tapping the image toggles the dimmed header between GONE and VISIBLE and keeps
        // headerVisible in step.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerVisible) {
                    dimmedHeader.setVisibility(View.GONE);
                    headerVisible = false;
                } else {
                    dimmedHeader.setVisibility(View.VISIBLE);
                    headerVisible = true;
                }
            }
        });

        MediaData mediaData = getIntent().getParcelableExtra("extra_media_data");

        // -1 makes the view take the rotation from the image's EXIF data, and tile debug drawing
        // is turned on only in dev builds.
        imageView.setOrientation(-1);
        imageView.setDebug(AppConfig.isDev);
        imageView.setTileBackgroundColor(Color.BLACK);
        // Turns off the double-tap-and-drag quick scale gesture.
        imageView.setQuickScaleEnabled(false);

        // Remote media is downloaded to a local file first, because in both branches the view is
        // given a file Uri.
        if (mediaData.isRemote()) {
            // A dedicated single-thread executor runs this one download.
            final ExecutorService es = Executors.newSingleThreadExecutor();
            final FileDownloader downloader = new FileDownloader(es);
            // Cancelling the blocking dialog asks the downloader to cancel its task before closing
            // the screen.
            showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    downloader.cancelTask();
                    finish();
                }
            }, this);

            downloader.download(mediaData.getFileData(), new FileDownloader.DownloadListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFileDownloaded(File file) {
                    // The downloaded file becomes the image source; the view then loads it and
                    // reports any errors through the listener set above.
                    Uri uri = Uri.fromFile(file);
                    if (uri == null) {
                        throw new NullPointerException("Uri must not be null");
                    }
                    imageView.setImage(ImageSource.uri(uri));
                }

                @Override
                public void onError(int reason) {
                    // 100004: 사용자가 취소한 경우에는 실패 안내를 띄우지 않는다.
                    if (reason != 100004) {
                        ((CloudToast) null).showResource(R.string.viewer_fail_original_desc, Toast.LENGTH_SHORT);
                    }
                    // Runs for every failure reason, including the one that shows no message, so
                    // the dialog is dismissed before the screen closes.
                    dismissBlocking(OriginImageViewerActivity.this);
                    finish();
                }

                @Override
                public void onFileReady(FileData fileData) {
                }

            });
        } else {
            // Local media skips the download: the blocking dialog is shown and the local file is
            // set as the source right away.
            showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            }, this);
            Uri uri = Uri.fromFile(mediaData.getLocalFile());
            if (uri == null) {
                throw new NullPointerException("Uri must not be null");
            }
            imageView.setImage(ImageSource.uri(uri));
        }
    }

    /**
     * Restores the create time from the bundle saved below, after onCreate has finished.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        stateHelper.restoreCreateTime(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateHelper.saveCreateTime(outState);
    }
}
