/*
 * Passes each tap to the listener's onAction, and ignores taps when the listener is null.
 */
package app.phonedata.list.holder

import android.view.View

class SelectItemClickListener(val callback: SelectItemHolder.SelectActionListener?) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback?.onAction()
    }
}
