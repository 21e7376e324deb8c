package app.cloud.filelist.callback

import android.content.DialogInterface

/**
 * Forwards a dialog cancel to callback.a(); the dialog argument is unused.
 */
internal class CancelDialogListenerU(private val callback: z.h.m.a) : DialogInterface.OnCancelListener {
    override fun onCancel(dialogInterface: DialogInterface?) {
        callback.a()
    }
}
