/*
 * Download job whose execute checks storage permission and a writable temp directory, fetches the
 * file through the item's request, then renames the temp file to an unused name based on the
 * item's local path. Each failure maps to a result code, and a null return is treated by
 * TransferTask.call as a cancel. canRetry is always true, so retries depend only on the code and
 * the attempt count.
 */
package app.story.download;

import android.os.Handler;
import android.util.Log;

import com.skt.prod.cloud.business.hidden.CloudHiddenFolderManager;

import app.api.request.OperationResult;
import app.log.LogHelper;
import app.permission2.PermissionManager;
import app.transfer.result.TaskResult;
import app.transfer.result.UploadResult;
import app.transfer.task.DownloadItem;
import app.transfer.task.HiddenFolderDownloadItem;
import app.util.CloudFileUtils;
import app.util2.Logger;

import java.io.File;

public class DownloadTask extends TransferTask<TaskResult> {

	public DownloadTask(OffsetItem item, TaskCallback callback, Handler handler) {
		super(item, callback, handler);
	}

	/**
	 * Creates missing parent directories first; a failed mkdirs is only logged, and the final
	 * exists and canWrite check decides the result.
	 */
	public static boolean isParentWritable(File file) {
		File parent = file.getParentFile();
		if (!parent.exists()) {
			if (!parent.mkdirs()) {
				if (Logger.isLoggable(Log.ERROR)) {
					LogHelper.logError("Failed to make dir. - ", parent, "DownloadRunnable");
				}
			}
		}

		return parent.exists() && parent.canWrite();
	}

	@Override
	public TaskResult execute() {
		if (!PermissionManager.isGranted(PermissionManager.storagePermissions)) {
			return new UploadResult(100002);
		}

		DownloadItem downloadItem = (DownloadItem) this.item;
		String path = downloadItem.tempFilePath;

		// check if the directory is writable
		if (!isParentWritable(new File(path))) {
			return new UploadResult(100002);
		}

		OperationResult operationResult = null;
		// An interrupt before the request skips it, leaving operationResult null.
		if (!Thread.currentThread().isInterrupted()) {
			// 리퀘스트 생성
			operationResult = ((DownloadItem) this.item).createRequest(this.progressListener);
		}

		// 리퀘스트 생성 실패 또는 중단
		if (operationResult == null) {
			return null;
		}

		// A hidden-folder item fails with its own code when the hidden folder manager is inactive,
		// even after a successful request.
		if (downloadItem instanceof HiddenFolderDownloadItem && !((CloudHiddenFolderManager) CloudHiddenFolderManager.getInstance()).active) {
			return new UploadResult(101013);
		}

		// 도메인 에러
		if (operationResult.result.code != 0) {
			// An error code that arrives after an interrupt counts as a cancel, not a failure.
			if (Thread.currentThread().isInterrupted()) {
				return null;
			}

			return new TaskResult(operationResult.result.code);
		}

		// check if the target directory exists.
		if (!CloudTransferManager.getRootDir().exists()) {
			return new TaskResult(100002);
		}

		// move the temp file to a file name that does not exist yet.
		DownloadItem downloadItem2 = (DownloadItem) this.item;
		File tempFile = new File(downloadItem2.localFilePath);
		boolean renamed = false;
		File uniqueFile = CloudFileUtils.getUniqueFile(tempFile, true);
		// Only on a successful rename are the item's path and file name switched to the new file;
		// a last-modified of 0 leaves the file's timestamp untouched.
		if (new File(downloadItem2.tempFilePath).renameTo(uniqueFile)) {
			downloadItem2.localFilePath = uniqueFile.getAbsolutePath();
			downloadItem2.setFileName(uniqueFile.getName());
			renamed = true;
			long handleLastModified = downloadItem2.getLastModified();
			if (handleLastModified != 0) {
				uniqueFile.setLastModified(handleLastModified);
			}
		}

		if (renamed) {
			// request is success.
			return new TaskResult(0, System.currentTimeMillis());
		} else {
			// check if the target directory is writable.
			if (!isParentWritable(uniqueFile)) {
				// permission 에러 리턴.
				return new UploadResult(100002);
			}

			// Reached when the rename failed although the directory is writable.
			return new TaskResult(103);
		}
	}

	@Override
	public boolean canRetry() {
		return true;
	}
}
