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
    public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
        if (owner.viewDestroyed) {
            return;
        }

        StatApi localStatApi = (StatApi) CloudApplication.getInstance().getNetworkService();
        String statName = owner.getStatName();
        ((StatManager) localStatApi).logEvent(statName, "selectmode.all", "tap");

        FileListFragment localFileListFragment = this.owner;
        int j = 5000;
        // Checking while more rows remain and rows minus page size is under 5000 loads more
        // instead of selecting. For example, 4,520 rows with page 20 gives 4,500, so it loads.
        // Unchecking always selects directly.
        if(paramBoolean && !localFileListFragment.reachedEnd
                && localFileListFragment.getRows().size() - localFileListFragment.getPageSize() < j) {
            AsyncTask localA = localFileListFragment.loadMoreTask;
            // While a task is still running this check does nothing; only a missing or finished
            // task is replaced.
            if(localA == null || AsyncTask.Status.FINISHED == localA.getStatus()) {
                Utilities.cancelTask(localFileListFragment.loadMoreTask);
                localFileListFragment.loadMoreTask = localFileListFragment.createLoadMoreTask();
                localFileListFragment.loadMoreTask.start();
            }
        }
        else {
            localFileListFragment.selectAll(paramBoolean);
            localFileListFragment.refreshSelectionState();
            localFileListFragment.updateSelectionTitle();
        }
    }
}
