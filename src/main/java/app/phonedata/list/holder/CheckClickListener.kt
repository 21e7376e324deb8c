/*
 * Flips the hidden flag of the tapped app item, then has OneStoreAppListFragment reload its items
 * and refresh its header for the listener's owner.
 */
package app.phonedata.list.holder

import android.view.View
import app.phonedata.restore.AppItemClickListener
import app.phonedata.restore.OneStoreAppListFragment

class CheckClickListener(val callback: CheckItemHolder.CheckCallback?) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback?.apply {
            // The callback must be an AppItemClickListener. Any other CheckCallback makes this
            // cast throw.
            val listener = this as AppItemClickListener
            listener.item.hidden = !listener.item.hidden
            OneStoreAppListFragment.reloadItems(listener.owner)
            OneStoreAppListFragment.refreshHeader(listener.owner)
        }
    }
}
