/*
 * Crops a selected image for the club profile and returns the cropped file's path to
 * ClubUserProfileEditActivity. onCreate lets CropActivity load the file and stops early if that
 * failed, then closes the screen unless a positive club id and user data are present. The confirm
 * button stays disabled until onImageLoaded, and it then runs saveCroppedImage, which writes the
 * chosen region in the background. When that finishes, the screen returns RESULT_FIRST_USER with
 * the path under EXTRA_CROP_IMAGE_FILE_PATH, which is what the edit screen expects for its crop
 * request code.
 */
package com.skt.prod.cloud.activities.club;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.actionbar.TActionBar;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.ClubUserData;

import app.base.AppContext;
import app.startup.BaseCloudApplication;
import app.crop.switchmaps.CropActivity;
import app.util3.CancelableTask;
import app.util3.TaskRegistry;

public class ClubUserProfileImageCropActivity extends CropActivity {

	private static final String EXTRA_FILE = "extra_file";

	private View confirmButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If CropActivity didn't load the file, setup stops here and the action bar is not
		// configured.
		if (!isFileLoaded())
			return;
		
		long clubId = getIntent().getLongExtra(ClubUserProfileEditActivity.EXTRA_CLUB_ID, 0);
		ClubUserData userData = (ClubUserData) getIntent().getParcelableExtra(ClubUserProfileEditActivity.EXTRA_CLUB_USER_DATA);
		if(clubId <= 0 || userData == null)
		{
			finish();
			return;
		}
		
		TActionBar actionBar = getTActionBar();
		actionBar.setBackgroundColors(androidx.core.content.ContextCompat.getColor(this, R.color.black));
		actionBar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.white));
		actionBar.setTitleText(CloudApplication.getInstance().getString(R.string.club_edit_profile));
		actionBar.setLeftImageButton(R.drawable.icon_42_arrow_left_white_selector, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBar.clearButtons();
		confirmButton = actionBar.addTextButtonWithText(((BaseCloudApplication) AppContext.application).getString(R.string.common_confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveCroppedImage();
					}
				});
		// Stays disabled until onImageLoaded, so confirm can't run before a bitmap exists.
		confirmButton.setEnabled(false);

		cropView.setCircleMode();
	}

	@Override
	public void onImageLoaded()
	{
		confirmButton.setEnabled(true);
	}
	
	/**
	 * The club id and user data travel with the file path because onCreate closes the screen
	 * without them.
	 */
	public static void startCropForResult(Activity activity, int requestCode, long clubId, ClubUserData userData, String filePath) {
		final Intent intent = new Intent(activity, ClubUserProfileImageCropActivity.class);
		intent.putExtra(ClubUserProfileEditActivity.EXTRA_CLUB_ID, clubId);
		intent.putExtra(ClubUserProfileEditActivity.EXTRA_CLUB_USER_DATA, userData);
		intent.putExtra(EXTRA_FILE, filePath);
		activity.startActivityForResult(intent, requestCode);
	}
	
	private void saveCroppedImage()
	{
		final TaskRegistry.TaskGroup taskGroup = TaskRegistry.getOrCreateGroup(ClubUserProfileImageCropActivity.this);
		
		CancelableTask<Void, Void, String> task = new CancelableTask<Void, Void, String>()
		{
			// The crop region and bitmap are read when the task is created, on the calling thread,
			// before the background save starts.
			final Rect region = cropView.getCropRegion();
			
			final Bitmap bitmap = cropView.getBitmap();
			
			@Override
			public String doInBackground(Void... params) {
				return saveCroppedBitmap(bitmap, region);
			}
			
			@Override
			public void onPreExecute() {
				super.onPreExecute();
				showBlockingDialogInternal(true, false, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				}, ClubUserProfileImageCropActivity.this);
			}
			
			@Override
			public void onPostExecute(String result) {
				dismissBlocking(ClubUserProfileImageCropActivity.this);
				super.onPostExecute(result);
				
				// The path is returned even when it is empty; applyPickedImage in the edit screen
				// ignores an empty path.
				Intent i = new Intent();
		        i.putExtra(ClubUserProfileEditActivity.EXTRA_CROP_IMAGE_FILE_PATH, result);
		        setResult(RESULT_FIRST_USER, i);
		        finish();
			}
		};
		task.stopAndReturn();
		taskGroup.addTask(task);
	}
}
