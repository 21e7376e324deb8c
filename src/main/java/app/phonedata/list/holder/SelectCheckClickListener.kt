/*
 * Calls the listener's onAction on each tap, and does nothing when the listener is null.
 */
package app.phonedata.list.holder

import android.view.View

class SelectCheckClickListener(val callback: SelectItemHolder.SelectActionListener?) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback?.onAction()
    }
}
