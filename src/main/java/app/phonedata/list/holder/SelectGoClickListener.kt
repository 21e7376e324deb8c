/*
 * On each tap, calls onAction on the given listener. A null listener makes the tap a no-op.
 */
package app.phonedata.list.holder

import android.view.View

class SelectGoClickListener(val callback: SelectItemHolder.SelectActionListener?) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback?.onAction()
    }
}
