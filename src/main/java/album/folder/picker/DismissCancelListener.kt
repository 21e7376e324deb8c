/*
 * Runs a plain callback on dialog cancel; the dialog argument is not used.
 */
package album.folder.picker

import android.content.DialogInterface

class DismissCancelListener(private val callback: () -> Unit) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        callback()
    }
}
