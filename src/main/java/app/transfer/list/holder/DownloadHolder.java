/*
 * Renders a download row. After the shared base mapping, it overrides the status text for
 * download-specific error codes and for a paused write failure. Once the transfer is complete, a
 * tap on the whole row opens the downloaded file. The listener is cast to LocalFileOpenListener,
 * and the open runs through ActivityActionRunner with that listener's fragment activity.
 */
package app.transfer.list.holder;

import android.view.View;

import com.skt.prod.cloud.R;

import app.action.ActivityActionRunner;
import app.transfer.task.DownloadItem;
import app.transfer.ui.LocalFileOpenListener;

public class DownloadHolder extends TransferItemHolder {
    public interface DownloadListener {
        kotlin.Unit openFile(String filePath);
    }

    public final DownloadListener listener;

    public DownloadHolder(View view, DownloadListener listener) {
        super(view);
        this.listener = listener;
    }

    @Override
    public void showError(int errorCode) {
        // The base call sets the red color and a default text, and the cases below only replace
        // the text. Codes not listed keep the base text; for example, 51205 changes from the base
        // search-failure text to the file-not-exist text.
        super.showError(errorCode);
        switch (errorCode) {
            case 51205:
            case 63501:
                statusView.setText(R.string.transfer_error_download_file_not_exist);
                break;

            case 51220:
            case 51225:
                statusView.setText(R.string.transfer_error_file_invalid_password);
                break;

            case 63301:
                statusView.setText(R.string.transfer_error_club_not_exist);
                break;

            case 63304:
                statusView.setText(R.string.transfer_error_invalid_access_file);
                break;

            case 63102:
                statusView.setText(R.string.transfer_error_invalid_access_file);
                break;
        }
    }

    @Override
    public void showPausedError(int errorCode) {
        super.showPausedError(errorCode);

        // The base mapping sends 100002 to the unknown-server default, and downloads show a device
        // write failure instead.
        if (errorCode == 100002) {
            statusView.setText(R.string.transfer_device_write_fail_and);
        }
    }


    @Override
    public void showComplete() {
        super.showComplete();

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String localFilePath = ((DownloadItem) transferInfo).localFilePath;
                LocalFileOpenListener openListener = (LocalFileOpenListener) listener;
                androidx.fragment.app.FragmentActivity activity = openListener.fragment.getActivity();
                Runnable action = () -> openListener.openFile(localFilePath);
                ActivityActionRunner.INSTANCE.run(activity, action);
            }
        });
    }
}
