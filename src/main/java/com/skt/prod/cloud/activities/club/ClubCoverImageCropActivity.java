/*
 * Crops a club cover image at a fixed aspect ratio and returns the path of the saved crop. launch
 * packs the club data, cover media and file path into extras and starts the screen for a result.
 * onCreate does nothing more if the base class has not loaded the file. Otherwise it builds a
 * black action bar with a back button and a confirm button, which stays disabled until the image
 * loads. Confirm runs CropTask with a cancellable blocking dialog and sets result 1 with the file
 * path on success. On failure it sets result 2 and shows a storage-full toast.
 */
package com.skt.prod.cloud.activities.club;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubJoinedClubData;
import com.skt.prod.cloud.model.ClubMediaData;

import app.crop.switchmaps.CropActivity;
import app.startup.BaseCloudApplication;
import app.toast.CloudToast;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;
import app.base.AppContext;

public class ClubCoverImageCropActivity extends CropActivity {

    /**
     * The caller receives requestCode back with result code 1 or 2, both set by CropTask.
     */
    public static void launch(Activity activity, final int requestCode, ClubJoinedClubData joinedClubData, final ClubMediaData coverMedia, String file) {
        final Intent intent = new Intent(activity, ClubCoverImageCropActivity.class);
        intent.putExtra("extra_joined_club_data", joinedClubData);
        intent.putExtra("extra_cover_media_data", coverMedia);
        intent.putExtra("extra_file", file);
        activity.startActivityForResult(intent, requestCode);
    }

    public View confirmButton;

    @Override
    public void onImageLoaded() {
        // Confirm is disabled at the end of onCreate, so cropping is possible only after the base
        // class reports the image loaded.
        confirmButton.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An unloaded file skips all action bar setup, including the confirm button.
        if (!isFileLoaded()) {
            return;
        }

        final TActionBar actionBar = getTActionBar();
        actionBar.setBackgroundColors(ContextCompat.getColor(this, R.color.black));
        actionBar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        actionBar.setTitleText(CloudApplication.getInstance().getString(R.string.club_cover_edit));
        actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_white_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton = actionBar.addTextButtonWithText(((BaseCloudApplication) AppContext.context).getString(R.string.common_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(ClubCoverImageCropActivity.this);
                // The bitmap and crop region are read once at tap time. Moving the crop frame
                // afterward does not change this task.
                final CancelableTask task = new CropTask(getCropper(ClubCoverImageCropActivity.this).getBitmap(), cropView.getCropRegion());
                // SERIAL_EXECUTOR runs tasks one after another, so repeated taps queue crops
                // instead of running them together. Adding the task to the activity's group ties
                // it to this screen.
                task.executeOn(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                taskGroup.addTask(task);
            }
        });
        confirmButton.setEnabled(false);
        // The float divisor is needed, since 1440 / 832 in integers gives 1, while this gives
        // about 1.731 width per unit of height.
        cropView.setCropGuideAspectRatio((1440 / 832f));
    }

    /**
     * A null return means the crop could not be saved, and onPostExecute treats that as failure.
     */
    public static String cropBitmap(Bitmap bitmap, Rect cropRegion) {
        return saveCroppedBitmap(bitmap, cropRegion);
    }

    public static CropView getCropper(ClubCoverImageCropActivity activity) {
        return activity.cropView;
    }

    public class CropTask extends CancelableTask<Void, Void, String> {

        public Bitmap bitmap;
        public Rect cropRegion;

        public CropTask(Bitmap bitmap, Rect cropRegion) {
            this.bitmap = bitmap;
            this.cropRegion = cropRegion;
        }

        @Override
        public String doInBackground(Void... voids) {
            return cropBitmap(bitmap, cropRegion);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the blocking dialog cancels this task.
                    CropTask.this.cancel(true);
                }
            }, ClubCoverImageCropActivity.this);
        }

        @Override
        public void onPostExecute(String croppedFile) {
            // The dialog is dismissed first. On failure the screen stays open with result 2
            // already set, so the user can retry or go back.
            dismissBlocking(ClubCoverImageCropActivity.this);
            super.onPostExecute(croppedFile);
            if (croppedFile == null) {
                setResult(2);
                CloudToast.showResource(R.string.common_device_storage_full_desc_and, Toast.LENGTH_SHORT);
            } else {
                final Intent intent = new Intent();
                intent.putExtra("extra_crop_image_file_path", croppedFile);
                setResult(1, intent);
                finish();
            }
        }
    }
}
