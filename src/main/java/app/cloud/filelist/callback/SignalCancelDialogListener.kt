package app.cloud.filelist.callback

import androidx.core.os.CancellationSignal

import android.content.DialogInterface

/**
 * Forwards a dialog cancel to callback.cancel(); the dialog argument is unused.
 */
internal class SignalCancelDialogListener(private val callback: CancellationSignal) : DialogInterface.OnCancelListener {
    override fun onCancel(dialogInterface: DialogInterface?) {
        callback.cancel()
    }
}
