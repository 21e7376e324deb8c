/*
 * Wraps a lambda as a dialog button listener that runs it on every click, whichever button was
 * pressed.
 */
package app.overquota

import android.content.DialogInterface

class ActionClickListener(val action: () -> Unit): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, which: Int) {
        action.invoke()
    }
}
