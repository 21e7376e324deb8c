/*
 * Install callback for one Play Store list row: whenever an install finishes, with or without a
 * download, it asks the owning fragment's app manager to recheck installed state.
 */
package app.phonedata.restore;

import app.content.model.AppInfo;
import app.phonedata.list.holder.AppItemViewHolder;

public class AppItemActionListener implements AppItemViewHolder.InstallListener {
    public final PlayStoreListFragment owner;
    public final AppInfo item;

    public AppItemActionListener(PlayStoreListFragment owner, AppInfo item){
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onInstalled(boolean downloaded) {
        this.owner.appInfoManager.refreshInstalledState();
    }
}
