/*
 * Lets the user share cloud items to another app. Callers add items to selection, and show() sorts
 * them by kind, then lists the apps that accept an intent built from their count and MIME types.
 * Picking an app pins the shared intent to that activity, shows a progress dialog and gathers
 * local files in stages: cached media directly, other files through FileDownloader,
 * file-downloadable properties in a task, and the other properties through StoryDownloader on a
 * thread. Each stage calls the next, and finishShare dismisses the progress dialog and starts the
 * intent with the files' URIs. Cancelling the progress dialog stops every download stage.
 */
package app.share.apps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.cloud.model.MediaData;
import com.skt.prod.cloud.model.story.BaseProperty;

import app.base.activity.BaseActivity;
import app.common.CollectionUtil;
import app.story.download.FileDownloader;
import app.story.download.StoryDownloadTask;
import app.story.download.StoryDownloader;
import app.toast.CloudToast;
import app.ui.dialog.MessageProgressDialog;
import app.ui.story.StoryShareHelper;
import app.util.Utilities;
import app.util2.ValidatorUtil;
import app.util3.CancelableTask;
import app.util3.FileUtils;
import app.util3.TaskRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileShareDialog extends AppListDialog {
	/**
	 * One intent is reused throughout: queryShareTargets sets its action and type for matching,
	 * onAppSelected adds the target, and shareFiles adds the streams and starts it.
	 */
	public Intent shareIntent = new Intent();
	public ShareSelection selection = new ShareSelection();
	public CancelableTask propertyDownloadTask = null;
	public MessageProgressDialog progressDialog;
	/**
	 * Set by both cancel paths before selection.cancel(); it silences the download error toast and
	 * lets cancel() show its own.
	 */
	public boolean cancelled = false;

	public FileShareDialog(BaseActivity activity) {
		super(activity);
		progressDialog = new MessageProgressDialog(activity,
			R.string.common_download_progress,
			R.string.common_cancel,
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is set before cancel() runs because cancel() reads it to decide on
					// its toast.
					cancelled = true;

					selection.cancel();
				}
			});
		// Back and outside taps cancel as well and take the same path as the button.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelled = true;

				selection.cancel();
			}
		});
	}

	@Override
	public List<AppViewHolder.AppEntry> queryShareTargets(Context context) {
		// Loose File items are not counted, only the three kinds whose MIME types configureIntent
		// reads.
		int fileDataSize = selection.fileDatas.size();
		int mediaDataSize = selection.mediaDatas.size();
		int propertySize = selection.properties.size();
		int fileSize = fileDataSize + mediaDataSize + propertySize;

		configureIntent(fileSize);

		List<AppViewHolder.AppEntry> entries = new ArrayList<>();
		List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(shareIntent, 0);
		// API 19 이상: 기본 문자 메시지 앱
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String pkg = Telephony.Sms.getDefaultSmsPackage(context);
			// The default SMS app goes first; removing its entry from infos keeps the later loops
			// from adding it again.
			int index = indexOfPackage(infos, pkg, null);
			if (index >= 0) {
				entries.add(new ResolveAppItem(context, infos.get(index)));
				infos.remove(index);
			}
		}

		// Preferred packages follow in array order. Example: infos [x.A, com.kakao.talk, sms] with
		// sms as the default SMS app gives entries [sms, com.kakao.talk, x.A].
		for (String pkg : preferredPackages) {
			int index;
			// Entry 1 of preferredPackages is matched only against the named activity; the other
			// preferred packages take their first matching activity.
			if (ValidatorUtil.equalsNullSafe(pkg, AppListDialog.preferredPackages[1])) {
				index = indexOfPackage(infos, pkg, "jp.naver.line.android.activity.selectchat.SelectChatActivity");
			} else {
				index = indexOfPackage(infos, pkg, null);
			}

			if (index >= 0) {
				entries.add(new ResolveAppItem(context, infos.get(index)));
				infos.remove(index);
			}
		}

		for (ResolveInfo info : infos) {
			if (!excludedPackages.contains(info.activityInfo.packageName)
					&& !"com.skt.prod.cloud".equals(info.activityInfo.packageName)) {
				entries.add(new ResolveAppItem(context, info));
			}
		}

		return entries;
	}

	public final void configureIntent(int fileCount) {
		if (fileCount > 0) {
			shareIntent.setType("application/*");

			if (fileCount == 1) {
				shareIntent.setAction(Intent.ACTION_SEND);

				// 보낼 파일이 이미지, 음악, 동영상 등의 미디어일 경우 해당 미디어 타입으로 공유 액션
				String type = null;
				for (FileData fileData : selection.fileDatas) {
					type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(fileData.fileName).toLowerCase());
				}

				for (MediaData mediaData : selection.mediaDatas) {
					// 캐시 파일 사용시.
					if (mediaData.isCached()) {
						type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(mediaData.getCachedFileName()).toLowerCase());
						continue;
					} else {
						type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(mediaData.getFileName()).toLowerCase());
					}
				}

				for (BaseProperty baseProperty : selection.properties) {
					type = CollectionUtil.getMimeType(baseProperty);
				}

				if (type != null) {
					shareIntent.setType(type);
				}
			} else {
				shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);

				// 보낼 파일이 이미지, 음악, 동영상 등의 미디어일 경우 해당 미디어 타입으로 공유 액션
				Set<String> typeSet = new HashSet<>();
				for (FileData fileData : selection.fileDatas) {
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(fileData.fileName).toLowerCase());
					if (mimeType != null) {
						typeSet.add(mimeType.split("/")[0] + "/*");
					}
				}

				for (MediaData mediaData : selection.mediaDatas) {
					String mimeType = null;
					// 캐시 파일 사용시.
					if (mediaData.isCached()) {
						mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(mediaData.getCachedFileName()).toLowerCase());
					} else {
						mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtension(mediaData.getFileName()).toLowerCase());
					}
					if (mimeType != null) {
						typeSet.add(mimeType.split("/")[0] + "/*");
					}
				}

				for (BaseProperty baseProperty : selection.properties) {
					String mimeType = CollectionUtil.getMimeType(baseProperty);
					// Blank property types are skipped, just as null file types are above.
					if (!ValidatorUtil.isBlank(mimeType)) {
						typeSet.add(mimeType.split("/")[0] + "/*");
					}
				}

				if (typeSet.size() == 1) {
					for (String mimeType : typeSet) {
						shareIntent.setType(mimeType);
					}
				}
			}
		}
	}

	/** Sorts the added items, then lists the apps that can take them and shows the dialog. */
	public void show() {
		// Sorting must come first because queryShareTargets, run by loadApps, sizes and types the
		// intent from the sorted lists.
		selection.sortItems();
		loadApps();
	}

	@Override
	public void onAppSelected(AppViewHolder.AppEntry appEntry) {
		// Shown before sendItems because the downloads finish later; the paths that finish or fail
		// dismiss it.
		progressDialog.show();

		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The casts hold because queryShareTargets creates only ResolveAppItem entries.
		// setClassName pins the intent to the exact activity that was picked.
		shareIntent.setPackage(((ResolveAppItem) appEntry).getPackageName());
		shareIntent.setClassName(((ResolveAppItem) appEntry).resolveInfo.activityInfo.packageName, ((ResolveAppItem) appEntry).resolveInfo.activityInfo.name);

		selection.sendItems();
	}

	public final void shareFiles(ArrayList<File> files) {
		// Recomputed with the count of files actually gathered, which can differ from the
		// selection count; for example, a property whose download returns null adds no file.
		configureIntent(files.size());

		Intent sendIntent = shareIntent;

		if (files.size() == 1) {
			File file = files.get(0);
			sendIntent.putExtra(Intent.EXTRA_STREAM, Utilities.getFileUri(file));
		} else {
			ArrayList<Uri> fileUris = new ArrayList<>();
			for (File file : files) {
				fileUris.add(Utilities.getFileUri(file));
			}

			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
		}

		try {
			// Lets the receiving app read the file URIs. A failed launch shows the send-failure
			// message.
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(sendIntent);
		} catch (Exception ignore) {
			CloudToast.showResource(R.string.file_send_fail_desc, Toast.LENGTH_SHORT);
		}
	}

	public class ShareSelection {
		/**
		 * Local files to send. It is filled from loose File items, cached media and each download
		 * stage, then passed to shareFiles.
		 */
		public final ArrayList<File> files = new ArrayList<>();

		public final ArrayList<FileData> fileDatas = new ArrayList<>();
		public final ArrayList<MediaData> mediaDatas = new ArrayList<>();
		public final ArrayList<BaseProperty> properties = new ArrayList<>();
		/** Items of any of the kinds above, added by callers; show() sorts them into the lists. */
		public final ArrayList<Object> items = new ArrayList<>();

		public final void sortItems() {
			// MediaData is tested before FileData, so an object of both types goes to mediaDatas;
			// objects of any other type are dropped.
			for (Object item : items) {
				if (item instanceof File) {
					files.add((File) item);
				} else if (item instanceof MediaData) {
					mediaDatas.add((MediaData) item);
				} else if (item instanceof FileData) {
					fileDatas.add((FileData) item);
				} else if (item instanceof BaseProperty) {
					properties.add((BaseProperty) item);
				}
			}
			// Clearing items keeps a second sortItems call from adding the same objects again.
			items.clear();
		}

		/**
		 * Splits the selection into ready files and downloads, then starts the chain
		 * FileDownloader, downloadProperties, shareRemainingProperties, finishShare. With nothing
		 * at all to send, it only dismisses the progress dialog.
		 */
		public void sendItems() {
			int fileDataSize = fileDatas.size();
			int mediaDataSize = mediaDatas.size();
			int fileSize = fileDataSize + mediaDataSize;
			ArrayList<FileData> downFileDatas = new ArrayList<>(fileSize);

			downFileDatas.addAll(fileDatas);
			for (MediaData mediaData : mediaDatas) {
				//다운 받은 캐시 파일 사용시.
				if (mediaData.isCached()) {
					// Cached media skips the download; its cached file is sent as it is.
					files.add(mediaData.getCachedFile());
				} else {
					downFileDatas.add(mediaData.getFileData());
				}
			}

			if (!downFileDatas.isEmpty() || !properties.isEmpty() || !files.isEmpty()) {
				if (!downFileDatas.isEmpty()) {
					FileDownloader.getInstance().downloadAll(downFileDatas, new FileDownloader.DownloadListener() {
						@Override
						public void onSuccess() {
							// Stops the chain when the activity is going away, so nothing is sent.
							if(activity.isFinishingOrDestroyed()) {
								return;
							}

							downloadProperties();
						}

						@Override
						public void onError(int errorCode) {
							if(activity.isFinishingOrDestroyed()) {
								return;
							}

							Utilities.dismissQuietly(progressDialog);

							// After a user cancel, cancel() has already shown its own toast, so no
							// error toast is shown here.
							if (cancelled) {
								return;
							}

							// Error code 101010 has its own message; all other codes share the
							// generic send-failure message.
							if (errorCode == 101010) {
								CloudToast.showResource(R.string.error_server_101010, Toast.LENGTH_SHORT);
							} else {
								CloudToast.showResource(R.string.file_send_fail_desc, Toast.LENGTH_SHORT);
							}
						}

						@Override
						public void onFileDownloaded(File file) {
							files.add(file);
						}

						@Override
						public void onFileReady(FileData fileData) {

						}
					}, true);
				} else {
					downloadProperties();
				}
			} else {
				Utilities.dismissQuietly(progressDialog);
			}
		}

		/**
		 * Handles only properties that canDownloadAsFile; with none of them, it goes straight on
		 * to shareRemainingProperties.
		 */
		public final void downloadProperties() {
			if (properties.isEmpty()) {
				shareRemainingProperties();
				return;
			}

			List<BaseProperty> filteredProperties = new ArrayList<>();
			for (BaseProperty baseProperty : properties) {
				if (CollectionUtil.canDownloadAsFile(baseProperty)) {
					filteredProperties.add(baseProperty);
				}
			}
			if (filteredProperties.isEmpty()) {
				shareRemainingProperties();
				return;
			}

			// Cancels an earlier property task so that two tasks can't add files to the same list.
			if (propertyDownloadTask != null) {
				propertyDownloadTask.cancel(true);
			}

			propertyDownloadTask = new CancelableTask<Void, Void, ArrayList<File>>() {
				@Override
				public ArrayList<File> doInBackground(Void[] params) {
					ArrayList<File> files = new ArrayList<>();
					for (BaseProperty property : filteredProperties) {
						// Downloads that return null are left out, so fewer files than properties
						// may be shared.
						File file = CollectionUtil.downloadToFile(property, System.currentTimeMillis());
						if (file != null) {
							files.add(file);
						}
					}

					return files;
				}

				@Override
				public void onPostExecute(ArrayList<File> downloadedFiles) {
					if (activity.isFinishingOrDestroyed()) {
						return;
					}

					files.addAll(downloadedFiles);

					shareRemainingProperties();
				}

				@Override
				public void onCancelled() {

				}
			};
			propertyDownloadTask.stopAndReturn();

			TaskRegistry taskRegistry = null;
			taskRegistry.getOrCreateGroup(activity).addTask(propertyDownloadTask);
		}

		/**
		 * Handles the complement of downloadProperties: properties that cannot be downloaded as a
		 * file go through StoryDownloader. With none of them, sharing finishes at once.
		 */
		public final void shareRemainingProperties() {
			if (properties.isEmpty()) {
				finishShare();
				return;
			}
			List<BaseProperty> filteredProperties = new ArrayList<>();
			for (BaseProperty baseProperty : properties) {
				if (!CollectionUtil.canDownloadAsFile(baseProperty)) {
					filteredProperties.add(baseProperty);
				}
			}
			if (filteredProperties.isEmpty()) {
				finishShare();
				return;
			}

			StoryDownloader storyDownloader = StoryDownloader.getInstance();
			// The story download reports to a share task that hands its files to this selection.
			StoryShareHelper helper = new StoryShareHelper(activity);
			helper.setProgressDialog(progressDialog);
			StoryShareHelper.ShareTask shareTask = new StoryShareHelper.ShareTask(helper) {
				@Override
				public void onDownloaded() {
					// Runs when the story download ends; its files join the others before sharing.
					ShareSelection.this.files.addAll(getFiles());
					finishShare();
				}
			};
			StoryDownloader.DownloadListener listener = new StoryShareHelper.ShareTask.DownloadCallback(shareTask);
			// Stops any earlier story download before starting a new thread, and records the new
			// thread on the downloader.
			storyDownloader.cancelDownload();
			// 스토리 항목은 별도 스레드에서 내려받는다
			Thread thread = new Thread(new StoryDownloadTask(storyDownloader, filteredProperties, listener));
			thread.start();
			storyDownloader.downloadThread = thread;
		}

		/**
		 * Last step of each successful path. It does nothing while the activity is finishing, so
		 * the intent is not started then.
		 */
		public final void finishShare() {
			if(activity.isFinishingOrDestroyed()) {
				return;
			}

			Utilities.dismissQuietly(progressDialog);

			shareFiles(files);
		}

		/**
		 * Cancels every stage no matter which one is running. The toast shows only when a cancel
		 * listener set the flag first.
		 */
		public void cancel() {
			if (propertyDownloadTask != null) {
				propertyDownloadTask.cancel(true);
			}

			FileDownloader.getInstance().cancelTask();
			StoryDownloader.getInstance().cancelDownload();

			if (cancelled) {
				CloudToast.showResource(R.string.transfer_download_cancel_desc_and, Toast.LENGTH_SHORT);
			}
		}
	}
}
