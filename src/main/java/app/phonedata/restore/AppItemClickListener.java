/*
 * Check callback for one One Store list row; each check change only makes the owning fragment
 * recount its marks and redraw the header and install button.
 */
package app.phonedata.restore;

import app.backup.phone.AppInfoItem;
import app.phonedata.list.holder.CheckItemHolder;

public class AppItemClickListener implements CheckItemHolder.CheckCallback {
    public final OneStoreAppListFragment owner;
    public final AppInfoItem item;

    public AppItemClickListener(OneStoreAppListFragment owner, AppInfoItem item){
        this.owner = owner;
        this.item = item;
    }

    public void onCheck() {
        OneStoreAppListFragment.refreshHeader(owner);
    }
}
