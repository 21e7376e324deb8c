/*
 * Reacts to FileDownloader events for one ServerFileExternalExecutorActivity. While the file is
 * fetched it shows a cancellable progress dialog. Once the file arrives it hands it to
 * openWithPackage, with the stored path as the package name. On failure it shows the error code as
 * a toast. Every callback that touches the UI first returns early if the activity is finishing or
 * destroyed.
 */
package app.evtano;

import android.content.DialogInterface;
import android.view.View;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.executor.ServerFileExternalExecutorActivity;
import com.skt.prod.cloud.model.FileData;

import app.toast.CloudToast;
import app.story.download.FileDownloader;

import java.io.File;

/**
 * 다운로드가 끝난 파일을 지정한 패키지의 앱으로 열기 위한 FileDownloader.DownloadListener
 */
public class DownloadCallback implements FileDownloader.DownloadListener {
    public final ServerFileExternalExecutorActivity activity;
    /**
     * Passed unchanged to openWithPackage as the target package name.
     */
    public final String path;

    public DownloadCallback(ServerFileExternalExecutorActivity activity, String path) {
        this.activity = activity;
        this.path = path;

    }
    @Override
    public void onFileReady(FileData item) {
        if (activity.isFinishingOrDestroyed()) {
            return;
        }

        // The cancel button and a dialog cancel both stop the shared downloader's task and close
        // the activity, so no download keeps running for a closed screen.
        activity.showAlertDialog(activity.getString(R.string.file_progress_download), activity.getString(R.string.common_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileDownloader.getInstance().cancelTask();
                activity.finish();
            }
        }, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FileDownloader.getInstance().cancelTask();
                activity.finish();
            }
        });
    }

    @Override
    public void onFileDownloaded(File file) {
        if (activity.isFinishingOrDestroyed()) {
            return;
        }

        // The blocking dialog is dismissed before the target package is launched. A launch
        // deferred to onResume keeps the activity open to run it.
        activity.dismissBlocking(activity);
        activity.openWithPackage(path, file);
        if (activity.pendingAction == null) {
            activity.finish();
        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(int errorCode) {
        if (activity.isFinishingOrDestroyed()) {
            return;
        }
        // The activity is left open; only the toast is shown.
        CloudToast.showErrorCode(errorCode, null);
    }
}
