/*
 * Opens a downloaded file by its path in the local external-executor activity when the file
 * exists, and otherwise shows a short file-not-found toast.
 */
package app.transfer.ui;

import android.widget.Toast;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.executor.LocalFileExternalExecutorActivity;

import app.toast.CloudToast;
import app.transfer.list.holder.DownloadHolder;
import app.util2.FileUtils;

import kotlin.Unit;

/**
 * Opens the downloaded local file if it still exists.
 */
public class LocalFileOpenListener implements DownloadHolder.DownloadListener {

    public final TransferFragment fragment;

    public LocalFileOpenListener(TransferFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Unit openFile(String filePath) {
        if (FileUtils.fileExists(filePath)) {
            LocalFileExternalExecutorActivity.start(fragment.getActivity(), filePath);
        } else {
            CloudToast.showResource(R.string.common_file_not_found_desc, Toast.LENGTH_SHORT);
        }
        // The listener interface returns Kotlin's Unit, so the singleton is returned on both
        // paths.
        return Unit.INSTANCE;
    }
}
