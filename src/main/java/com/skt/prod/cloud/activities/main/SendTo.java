/*
 * Receives a system share, gets storage and contacts permissions if they are missing, then opens a
 * folder picker. Once a folder comes back, a background task turns the shared content into
 * UploadItem targets for that folder. The original share action and MIME type travel as the
 * "extra_action" and "extra_type" extras built by createSendExtras, and createSendToIntent copies
 * the share's clip data and extras into the intent that starts this screen. A single share may
 * carry text or a URI, in clip data or in extras, while a multiple share carries a list of URIs.
 * resolveTransferTarget refuses any path inside the app's own data directory and copies the
 * content into a file when no existing file path can be found.
 */
package com.skt.prod.cloud.activities.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import e.a.a.b.a.support.ExecutableTask;
import app.util2.CharSequenceUtil;
import app.permission2.PermissionManager;
import app.story.download.TransferFactory;
import app.transfer.task.TransferTask;
import app.transfer.task.UploadItem;
import app.base.activity.BaseActivity;
import app.callback.SendToDismissListener;
import app.callback.SendToItemDismissListener;
import app.util.CloudFileUtils;
import app.util.Utilities;

import com.skt.prod.cloud.activities.picker.FilePickerActivity;
import com.skt.prod.cloud.model.FileData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.common.CollectionUtil;

/**
 * 공유하기 다이얼로그 (시스템)
 */
public class SendTo extends BaseActivity {

	/**
	 * Holds only the latest task; it is cancelled before being replaced and again in onDestroy.
	 */
	public ExecutableTask currentTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both permissions must be granted before the share is handled; a refusal closes the
		// screen.
		PermissionManager.Permission[] permissions = new PermissionManager.Permission[]{ PermissionManager.Permission.STORAGE, PermissionManager.Permission.CONTACTS };
		if (!PermissionManager.hasPermissions(permissions)) {
			requestAppPermissions(permissions, new BaseActivity.PermissionCallback() {
				@Override
				public void onGranted() {
					handleIntent(SendTo.this, SendTo.this.getIntent());
				}
				@Override
				public void onDenied() {
					SendTo.this.finish();
				}
			});
		} else {
			handleSendIntent(getIntent());
		}
	}

	public static void handleIntent(SendTo sendTo, Intent intent) {
		sendTo.handleSendIntent(intent);
	}

	public final void handleSendIntent(Intent intent) {
		if (intent != null) {
			Bundle sendData = intent.getExtras();
			if (sendData != null) {
				String action = sendData.getString("extra_action");
				// Only SEND and SEND_MULTIPLE open the picker, under request code 1001; any other
				// action closes the screen.
				if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
					FilePickerActivity.startPickerForResult(SendTo.this, null, null, true, 1001);
				} else {
					finish();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 matches the picker request; a cancel, a missing folder, missing extras or an
		// unknown action each finish the screen.
		if (requestCode == 1001) {
			if (data != null && resultCode == Activity.RESULT_OK) {
				FileData selectedFolder = data.getParcelableExtra("extra_selected_folder_key");
				if (selectedFolder != null) {
					Intent sendData = getIntent();
					if (sendData != null) {
						Bundle bundle = sendData.getExtras();
						if (bundle != null) {
							String action = bundle.getString("extra_action");
							if (Intent.ACTION_SEND.equals(action)) {
								// Any running task is cancelled first so two uploads never run for
								// the same share.
								Utilities.cancelTask(currentTask);
								currentTask = new SendSingleTask(selectedFolder, sendData);
								currentTask.executeDefault();
							} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
								Utilities.cancelTask(currentTask);
								currentTask = new SendMultipleTask(selectedFolder, sendData);
								currentTask.executeDefault();
							} else {
								finish();
							}
						} else {
							finish();
						}
					}
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		Utilities.cancelTask(currentTask);
		super.onDestroy();
	}

	public class SendSingleTask extends ExecutableTask<Void, Void, Void> {

		/** The screen that runs this task, for its dismiss listeners. */
		public final SendTo owner = SendTo.this;

		public FileData fileData;
		public Intent intent;
		public UploadItem target;
		public boolean failed;

		public SendSingleTask(FileData fileData, Intent intent) {
			this.fileData = fileData;
			this.intent = intent;
		}

		@Override
		public void onPreExecute() {
			// Cancelling the blocking dialog cancels the task as well and closes the screen.
			showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SendSingleTask.this.cancel(true);
					SendTo.this.finish();
				}
			}, SendTo.this);
		}

		@Override
		public Void doInBackground(Void... params) {
			// Clip data is tried first, then the extras. For the first clip item, text is used
			// when the item has no URI or the type is text/plain or application/txt, and the URI
			// is used otherwise.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String type = bundle.getString("extra_type");
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					if (clipData.getItemCount() > 0) {
						ClipData.Item item = clipData.getItemAt(0);
						Uri fileUri = item.getUri();
						// Example: type text/plain with both text and a URI takes the text; if
						// that text is empty the URI is resolved instead.
						if (fileUri == null || "text/plain".equalsIgnoreCase(type) || "application/txt".equalsIgnoreCase(type)) {
							CharSequence sendText = item.getText();
							if (!TextUtils.isEmpty(sendText)) {
								String text = sendText.toString();
								// Shared text is written to a newly named file in the app's file
								// directory, and that file is what gets uploaded.
								File file = CloudFileUtils.getFileInDir(CloudFileUtils.newTextFileName());
								try {
									CloudFileUtils.writeStringToFile(file, text);
									target = createTransferTarget(fileData, file);
									// On an IOException failed is set and control falls through to
									// the extras branch below, which tries EXTRA_TEXT or
									// EXTRA_STREAM instead.
									return null;
								} catch (IOException e) { failed = true; }
							} else if (fileUri != null) {
								target = resolveTransferTarget(SendTo.this, fileData, fileUri);
								return null;
							}
						} else {
							target = resolveTransferTarget(SendTo.this, fileData, fileUri);
							return null;
						}
					}
				}
				if ("text/plain".equalsIgnoreCase(type) || "application/txt".equalsIgnoreCase(type)) {
					String text = intent.getStringExtra(Intent.EXTRA_TEXT);
					File file = CloudFileUtils.getFileInDir(CloudFileUtils.newTextFileName());
					try {
						CloudFileUtils.writeStringToFile(file, text);
						target = createTransferTarget(fileData, file);
					} catch (IOException e) { failed = true; }
				} else {
					Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
					if (fileUri != null) {
						target = resolveTransferTarget(SendTo.this, fileData, fileUri);
					}
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			// The task is handed to the dismiss listener, so the listener can read target and
			// failed once the dialog closes.
			SendTo.this.dismissBlockingDelayed(SendTo.this, 1, new SendToItemDismissListener(this));
		}

	}

	public class SendMultipleTask extends ExecutableTask<Void, Void, Void> {

		/** The screen that runs this task, for its dismiss listeners. */
		public final SendTo owner = SendTo.this;

		public FileData fileData;
		public Intent intent;
		public ArrayList<UploadItem> targets;

		public SendMultipleTask(FileData fileData, Intent intent) {
			this.fileData = fileData;
			this.intent = intent;
		}

		@Override
		public void onPreExecute() {
			showBlockingDialogInternal(true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					SendMultipleTask.this.cancel(true);
					SendTo.this.finish();
				}
			}, SendTo.this);
		}

		@Override
		public Void doInBackground(Void... params) {
			// A stream list in the extras wins; only when it is absent are the clip data URIs
			// gathered, and items without a URI are skipped.
			ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (fileUris == null) {
				fileUris = new ArrayList<Uri>();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					for (int index = 0; index < clipData.getItemCount(); index++) {
						ClipData.Item item = clipData.getItemAt(index);
						Uri fileUri = item.getUri();
						if (fileUri != null) {
							fileUris.add(fileUri);
						}
					}
				}
			}
			// targets stays null when there are no URIs at all, and URIs that cannot be resolved
			// are dropped without failing the rest.
			if (!CollectionUtil.isEmpty(fileUris)) {
				targets = new ArrayList<UploadItem>();
				for (Uri fileUri : fileUris) {
					UploadItem target = resolveTransferTarget(SendTo.this, fileData, fileUri);
					if (target != null) {
						targets.add(target);
					}
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			SendTo.this.dismissBlockingDelayed(SendTo.this, 1, new SendToDismissListener(this));
		}

	}

	/**
	 * A shared destination folder gets a share transfer that also carries shareFolderId; any other
	 * folder gets a download-type transfer.
	 */
	public static UploadItem createTransferTarget(FileData fileData, File file) {
		if (fileData.sharedYn) {
			return TransferFactory.createShare(file, fileData.folderId, fileData.fileName, fileData.shareFolderId);
		} else {
			return TransferFactory.createDownload(file, fileData.folderId, fileData.fileName);
		}
	}

	// Keeps the original share action and MIME type as extras
	public static Bundle createSendExtras(Intent intent) {
		Bundle bundle = new Bundle();
		bundle.putString("extra_action", intent.getAction());
		bundle.putString("extra_type", intent.getType());
		return bundle;
	}

	/**
	 * The copied intent is given read access to the shared URIs, a new task so it can be started
	 * from a non-activity context, and SINGLE_TOP with CLEAR_TOP so an existing SendTo at the top
	 * is reused.
	 */
	public static Intent createSendToIntent(Context context, Intent srcIntent) {
		Intent intent = new Intent(context, SendTo.class);
		if (srcIntent.getClipData() != null) {
			intent.setClipData(new ClipData(srcIntent.getClipData()));
		}
		if (srcIntent.getExtras() != null) {
			intent.putExtras(srcIntent.getExtras());
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static UploadItem resolveTransferTarget(Context context, FileData fileData, Uri fileUri) {
		// file URIs are checked against the data directory on their raw path before resolving;
		// other URIs are checked again once resolved to a path.
		if ("file".equalsIgnoreCase(fileUri.getScheme()) && isInAppDataDir(context, fileUri.getPath())) {
			return null;
		}
		String path = CloudFileUtils.getPathFromUri(context, fileUri);
		File file = null;
		if (!CharSequenceUtil.isEmpty(path)) {
			if (isInAppDataDir(context, path)) {
				return null;
			}
			file = new File(path);
		}
		// When no path resolves or the file is missing, the URI's content is copied into a file;
		// if that copy yields null, the method returns null.
		if (file == null || !file.exists()) {
			file = CloudFileUtils.copyUriToFile(context, fileUri);
		}
		UploadItem target = null;
		if (file != null) {
			target = createTransferTarget(fileData, file);
		}
		return target;
	}

	/**
	 * Compares canonical paths, so links and ".." parts cannot hide a path inside the data
	 * directory. Adding the separator stops a sibling such as dir2 from matching dir. A path that
	 * cannot be resolved counts as inside, so it is refused.
	 */
	private static boolean isInAppDataDir(Context context, String path) {
		if (path == null) {
			return false;
		}
		try {
			String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

}
