/*
 * Handles a tap on an option in a file's bottom sheet: options needing confirmation open a
 * confirmation dialog first, others run at once through the fragment.
 */
package app.browse.main;

import android.view.View;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.model.FileData;
import com.skt.prod.lib.stat.StatManager;

import app.ui.dialog.OptionBottomSheet;
import app.util.Utilities;

public class ItemActionListener implements OptionBottomSheet.OptionClickListener {
    private final FileListFragment fragment;
    private final FileData file;
    private final boolean favorite;

    public ItemActionListener(FileListFragment fragment, FileData data, boolean favorite) {
        this.fragment = fragment;
        this.file = data;
        this.favorite = favorite;
    }

    @Override
    public void onItemSelected(View v, int position) {
        if (fragment.needsConfirmation(position)) {
            // Position 1 also logs a tap event under the share-option key before the dialog opens.
            if (position == 1) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                        fragment.getStatName(),
                        "listoption.share.main",
                        "tap"
                );
            }

            // Position 52 confirms with a message formatted from a count of 1 and the file's
            // formatted size; every other position uses a file confirm whose message depends on
            // the favorite flag.
            if (position == 52) {
                String message = fragment.getString(
                        R.string.overquota_delete_with_download_confirm_desc_format_and,
                        1,
                        Utilities.formatFileSize(file.fileSize)
                );

                fragment.showMessageConfirm(message, fragment.getConfirmText(file, position), this);
            } else {
                fragment.showFileConfirm(file, fragment.getConfirmText(file, position), fragment.getConfirmMessage(favorite, file), this);
            }
        } else {
            fragment.performAction(position, file);
        }
    }
}
