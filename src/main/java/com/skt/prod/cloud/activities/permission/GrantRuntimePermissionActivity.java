/*
 * Shows a dialog that cannot be cancelled, asking the user to grant the permission groups passed
 * in the launch intent, and ends as soon as they are all granted. Callers use start() to launch it
 * for a result; onCreate reads the groups into a field and builds the dialog. goToSettings opens
 * this app's system details page with request code 20. The result for that request sets
 * returnedFromSettings, and onResume then checks the groups again and finishes, with RESULT_OK
 * only when all are granted. The back key does nothing here.
 */
package com.skt.prod.cloud.activities.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;

import app.base.AppContext;
import app.util2.Logger;
import app.startup.BaseCloudApplication;
import app.cloud.launch.CloudLaunchManager;
import app.permission2.PermissionManager;
import app.base.activity.BaseActivity;
import app.permission.PermissionCancelListener;
import app.permission.PermissionRetryListener;
import app.ui.dialog.CloudDialog;
import app.toast.CloudToast;

public class GrantRuntimePermissionActivity extends BaseActivity {
	private static final String LOG_TAG = "GrantRuntimePermissionActivity";

	public PermissionManager.Permission[] groups;

	public CloudDialog dialog;

    public boolean returnedFromSettings;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A recreated instance (saved state present) finishes at once instead of building the
		// dialog again.
		if (savedInstanceState != null) {
			finish();
			return;
		}

		// The groups come from the "permissionGroups" extra that start() puts in the intent;
		// onResume checks the same array.
		groups = (PermissionManager.Permission[]) getIntent().getSerializableExtra("permissionGroups");
		String permissionNames = PermissionManager.getGroupNames(groups);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

		CloudDialog.DialogBuilder dialogBuilder = new CloudDialog.DialogBuilder(this);
		dialogBuilder
				.setBodyMode(100)
				.setTitleText(getString(R.string.permission_setting_popup_title))
				.setMessage(getString(R.string.permission_setting_popup_message, permissionNames))
				.setPositiveButtonText(getString(R.string.permission_setting_popup_setting_btn), new PermissionRetryListener(this, permissionNames))
				.setNegativeButtonText(getString(R.string.permission_setting_popup_close_btn), new PermissionCancelListener(this));
		dialogBuilder.cancelable = false;

		dialog = dialogBuilder.build();
		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so coming back from settings finishes here,
		// with RESULT_OK only if every group is now granted.
		if (returnedFromSettings) {
			if (PermissionManager.allGranted(groups)) {
				setResult(RESULT_OK);
			}
			finish();
			return;
		}

		// If the user never left for settings, the activity stays only while some group is still
		// missing; it finishes with RESULT_OK as soon as every group is granted, for example after
		// a pause and resume.
		if (PermissionManager.allGranted(groups)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// The dismiss listener is removed before dismissing, so tearing down the dialog does not
		// run it.
		if (dialog != null) {
			dialog.setOnDismissListener(null);
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}


	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only the settings request is handled here, and its resultCode is ignored; the grant
		// state is read again in onResume instead.
		if (requestCode == RESULT_REQ_GRANT_RUNTIME_PERMISSION_FROM_APP_SETTING) {
            returnedFromSettings = true;
        } else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public void onBackPressed() {
		// ignore back button
	}

	/**
	 * This request code links goToSettings with onActivityResult; another code falls through to
	 * the base class.
	 */
	private static final int RESULT_REQ_GRANT_RUNTIME_PERMISSION_FROM_APP_SETTING = 20;
	public static void goToSettingsFor(GrantRuntimePermissionActivity activity, String permissionName) {
		activity.goToSettings(permissionName);
	}

	public final void goToSettings(String permissionName) {
		// Opens the system "app details" settings screen for the package named in this URI.
		Uri packageURI = Uri.parse("package:com.skt.prod.cloud");
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);

		try {
			CloudLaunchManager.instance.markExternalLaunch(getIntent());
			startActivityForResult(intent, RESULT_REQ_GRANT_RUNTIME_PERMISSION_FROM_APP_SETTING);

			// The toast appears only if startActivityForResult returned without throwing.
			CloudToast.showToast(
					((BaseCloudApplication) AppContext.context).getString(R.string.permission_request_setting_toast_message
							, "FENNEDEX"
							, permissionName),
					Toast.LENGTH_SHORT
			);
		} catch (ActivityNotFoundException e) {
			// If settings cannot be opened, the error is logged and the activity finishes without
			// setResult, so the caller gets the default cancelled result.
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.error(LOG_TAG, "[goToSettings] Failed to find activity to handle : ActivityNotFoundException");
			}
			finish();
		} catch (Exception e) {
			if (Logger.isLoggable(Log.ERROR)) {
				Logger.errorWithException(LOG_TAG, "[goToSettings] Failed to find activity to handle : Exception", e);
			}
			finish();
		}
	}

	public static void start(Activity activity, int requestCode, PermissionManager.Permission[] groups) {
		// The result comes back to the calling activity's onActivityResult with the requestCode
		// given here.
		Intent intent = new Intent(CloudApplication.getInstance().getApplicationContext(), GrantRuntimePermissionActivity.class);
		intent.putExtra("permissionGroups", groups);
		activity.startActivityForResult(intent, requestCode);
	}
}
