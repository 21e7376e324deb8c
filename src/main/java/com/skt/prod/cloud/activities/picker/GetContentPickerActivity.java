/*
 * Lets an external app pick cloud files, downloads them, and returns their local URIs to the
 * caller. Image and video requests are passed to the gallery picker, which answers the caller
 * directly. Other requests need a signed-in user, may go through second-step verification first,
 * and then ask for storage permission. When the user chooses files, they are downloaded behind a
 * cancellable progress dialog. The static deliverFiles and onDownloadFailed entry points pass the
 * outcome on to setResultFiles or to the failure dialog.
 */
package com.skt.prod.cloud.activities.picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.setting.verification.ExternalSecondStepVerificationIdentifyActivity;
import com.skt.prod.cloud.model.FileData;

import app.auth.AuthManager;
import app.auth.CloudAuthManager;
import app.base.activity.BaseActivity;
import app.cloud.launch.CloudLaunchManager;
import app.di.activities.AppComponent;
import app.permission2.PermissionManager;
import app.picker.ContentPickerCallbackAdapter;
import app.picker.ContentPickerCancelListener;
import app.picker.ContentPickerClickListener;
import app.startup.BaseCloudApplication;
import app.story.download.FileDownloader;
import app.toast.CloudToast;
import app.ui.dialog.CloudDialog;
import app.util.Utilities;
import app.util3.CancelableDialog;
import app.util3.TaskRegistry;

import app.base.AppContext;
import app.util2.StringBuilders;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.common.CollectionUtil;

public class GetContentPickerActivity extends FilePickerActivity {

	public AuthManager settings;

	/**
	 * Static entry point that hands the downloaded files to setResultFiles on the given activity.
	 */
	public static void deliverFiles(GetContentPickerActivity activity, List<File> files) {
		activity.setResultFiles(files);
	}

	/**
	 * Asks only when storage permission is missing. A denial closes the picker; a grant leaves it
	 * open as it is.
	 */
	public final void requestStoragePermission() {
		PermissionManager.Permission[] permissions = new PermissionManager.Permission[] { PermissionManager.Permission.STORAGE };
		if (!PermissionManager.hasPermissions(permissions)) {
			requestAppPermissions(permissions, new BaseActivity.PermissionCallback() {
				@Override
				public void onDenied() {
					GetContentPickerActivity.this.finish();
				}

				@Override
				public void onGranted() {
					// not handled
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String type = intent.resolveType(this);

		// 이미지, 동영상에 대한 요청
		if ("image/*".equals(type) || "video/*".equals(type) || "vnd.android.cursor.dir/image".equals(type) || "vnd.android.cursor.dir/video".equals(type)) {
			// FLAG_ACTIVITY_FORWARD_RESULT makes the gallery picker's result go to this activity's
			// caller, so this activity can finish at once.
			intent.setClass(this, ExternalGalleryPickerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			finish();
			return;
		}

		settings = ((AppComponent) ((BaseCloudApplication) AppContext.application).getPreferences()).stateProvider.get();
		// With no user number the app is launched normally and the picker closes.
		if (!((CloudAuthManager) settings).hasUserNo()) {
			Utilities.launchApp();
			finish();
			return;
		}

		setLifecycleTracking(false);

		// 2차 본인 인증
		if (CollectionUtil.requiresVerification()) {
			CloudLaunchManager launcher = CloudLaunchManager.instance;
			// The verification screen is shown when the launcher is not visible or is still
			// verifying; its answer comes back in onActivityResult under request code 10001.
			if (!launcher.isVisible() || launcher.isVerifying()) {
				ExternalSecondStepVerificationIdentifyActivity.startForResult(this, 10001);
				return;
			}
		}

		requestStoragePermission();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == 10001) {
			// A cancel or result code -5 closes the picker; any other result carries on to the
			// permission request.
			if (resultCode == RESULT_CANCELED || resultCode == -5) {
				finish();
			} else {
				requestStoragePermission();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops any running download before the activity goes away.
		FileDownloader.getInstance().cancelTask();
		super.onDestroy();
	}

	@Override
	public void onFilesChosen(List<FileData> files) {
		// All files are checked before anything is downloaded. One pending file in a shared folder
		// (id above 0), or one encrypted file, aborts the whole choice with a toast.
		for (FileData item : files) {
			if (item.shareFolderId > 0 && Utilities.isPendingFile(item)) {
				CloudToast.showResource(R.string.file_execute_fail_copyright_desc, Toast.LENGTH_SHORT);
				return;
			} else if (item.encryptedYn) {
				CloudToast.showResource(R.string.file_execute_fail_encrypted_desc, Toast.LENGTH_SHORT);
				return;
			}
		}
		showAlert(R.string.common_download_progress, R.string.common_cancel, new ContentPickerClickListener(this), true, new ContentPickerCancelListener(this));
		List<File> result = new ArrayList<File>();
		final ContentPickerCallbackAdapter fileCallback = new ContentPickerCallbackAdapter(this, result);
		FileDownloader.getInstance().downloadAll(files, fileCallback, true);
	}

	public final void setResultFiles(List<File> files) {
		// A null or empty list finishes without setResult, so the caller receives RESULT_CANCELED.
		if (CollectionUtil.isEmpty((Collection< ? >) files)) {
			finish();
			return;
		}
		Intent data = new Intent();
		// On API 18+ with more than one file, each URI goes into a ClipData; the first URI creates
		// it and files with no URI are skipped. For example, three files whose second URI is null
		// give two clip items. If no file has a URI, RESULT_OK is still returned without data.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && files.size() > 1) {
			ClipData clip = null;
			for (File f : files) {
				Uri u = Utilities.getFileUri(f);
				if (u == null) {
					continue;
				}
				if (clip == null) {
					clip = ClipData.newUri(getContentResolver(), "File", u);
				} else {
					clip.addItem(new ClipData.Item(u));
				}
			}
			if (clip != null) {
				data.setClipData(clip);
				data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		} else {
			// For a single file, or on older APIs, only the first file is returned, typed by the
			// content resolver.
			Uri contentUri = Utilities.getFileUri(files.get(0));
			if (contentUri == null) {
				finish();
				return;
			}
			data.setDataAndType(contentUri, getContentResolver().getType(contentUri));
			data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		setResult(Activity.RESULT_OK, data);
		finish();
	}

	public static void onDownloadFailed(GetContentPickerActivity activity, int code) {
		activity.showDownloadFailure();
	}

	public final void showDownloadFailure() {
		// The dialog is registered in this activity's task group before it is shown.
		TaskRegistry.TaskGroup group = TaskRegistry.getOrCreateGroup(this);
		CancelableDialog task = CloudDialog.showTitledMessageWithListener((Activity) this, R.string.common_download_fail_and, R.string.file_download_fail_and, null);
		group.addTask(task);
		task.showDialog();
	}

	@Override
	public void readIntentExtras(Intent intent) {
		targetSource = 1;
		boolean allowMultiple;
		// EXTRA_ALLOW_MULTIPLE is only read on API 18 and later; earlier versions always get
		// single selection.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			allowMultiple = false;
		} else {
			allowMultiple = intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
		}
		pickerMode = allowMultiple ? 5 : 3;
		showSharedFolder = true;
		blockingOnReadOnly = false;
	}
}
