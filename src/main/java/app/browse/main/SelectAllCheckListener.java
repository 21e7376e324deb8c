/*
 * Handles toggling the select-all box. It first logs a tap stat, then either starts a load-more
 * task so more rows are fetched before selection, or directly selects or clears all loaded rows
 * and refreshes the selection state and title. Nothing happens once the fragment's view is
 * destroyed.
 */
package app.browse.main;

import android.os.AsyncTask;
import android.widget.CompoundButton;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.stat.api.StatApi;
import app.util.Utilities;

public class SelectAllCheckListener
        implements CompoundButton.OnCheckedChangeListener {
    public final FileListFragment owner;

    public SelectAllCheckListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (owner.viewDestroyed) {
            return;
        }

        StatApi statApi = (StatApi) CloudApplication.getInstance().getNetworkService();
        String statName = owner.getStatName();
        ((StatManager) statApi).logEvent(statName, "selectmode.all", "tap");

        FileListFragment fragment = this.owner;
        int j = 5000;
        // A load starts only when checking, the list has not reached its end, and loaded rows
        // minus one page are under 5000. For example, 4,900 rows with page size 100 gives 4,800
        // and loads, while 5,200 rows selects just what is loaded.
        if(isChecked && !fragment.reachedEnd
                && fragment.getRows().size() - fragment.getPageSize() < j) {
            AsyncTask runningTask = fragment.loadMoreTask;
            // A task that is pending or running is left alone, and the tap then does nothing
            // further.
            if(runningTask == null || AsyncTask.Status.FINISHED == runningTask.getStatus()) {
                Utilities.cancelTask(fragment.loadMoreTask);
                fragment.loadMoreTask = fragment.createLoadMoreTask();
                fragment.loadMoreTask.start();
            }
        }
        else {
            fragment.selectAll(isChecked);
            fragment.refreshSelectionState();
            fragment.updateSelectionTitle();
        }
    }
}
