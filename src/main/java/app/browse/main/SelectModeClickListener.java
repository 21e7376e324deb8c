/*
 * On a click, unless the fragment's view is gone, records a tap under the fragment's stat name and
 * then asks the fragment to enter select mode.
 */
package app.browse.main;

import android.view.View;

import com.skt.prod.cloud.application.CloudApplication;
import com.skt.prod.lib.stat.StatManager;

import app.stat.api.StatApi;

public class SelectModeClickListener
        implements View.OnClickListener {
    public final FileListFragment owner;

    public SelectModeClickListener(FileListFragment fileListFragment) {
        this.owner = fileListFragment;
    }

    @Override
    public void onClick(View view) {
        boolean viewDestroyed = this.owner.viewDestroyed;
        if (!viewDestroyed) {
            // The network service object is used as the stat logger: it is cast to StatApi and
            // then to StatManager for logEvent.
            StatApi statApi = (StatApi) CloudApplication.getInstance().getNetworkService();
            String statName = owner.getStatName();
            ((StatManager) statApi).logEvent(statName, "selectmode.main", "tap");
            this.owner.onSelectModeEnter();
        }
    }
}
