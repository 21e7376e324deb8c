/*
 * Toggles the file list between list and grid view and stores the new mode when the fragment
 * accepts it.
 */
package app.browse.main;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.lib.stat.StatManager;

import app.cloud.selection.ViewMode;

public class ViewModeClickListener implements View.OnClickListener {
    private final FileListFragment fragment;

    public ViewModeClickListener(FileListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The tap is logged under the target view before canChangeViewMode is checked, so refused
        // changes are logged too.
        if (fragment.viewMode == ViewMode.LIST) {
            ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                    fragment.getStatName(),
                    "gridview",
                    "tap"
            );
        } else {
            ((StatManager) CloudApplication.getInstance().getNetworkService()).logEvent(
                    fragment.getStatName(),
                    "listview",
                    "tap"
            );
        }

        if (fragment.canChangeViewMode()) {
            ViewMode mode;
            if (fragment.viewMode == ViewMode.LIST) {
                mode = ViewMode.GRID;
            } else {
                mode = ViewMode.LIST;
            }

            // Only when setViewMode reports success are the screen view logged and the fragment's
            // resulting mode written to the preferences; e.g. LIST becomes GRID and GRID is
            // stored.
            if (fragment.setViewMode(mode, true)) {
                ((StatManager) CloudApplication.getInstance().getNetworkService()).logScreen(fragment.getActivity(), fragment.getStatName());

                ((CloudPreferenceManager) fragment.preferenceManager).setFolderListType(fragment.viewMode);
            }
        }
    }
}
