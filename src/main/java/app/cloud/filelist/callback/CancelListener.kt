/*
 * Dialog cancel listener that cancels the given CancellationSignal whenever the dialog is
 * cancelled.
 */
package app.cloud.filelist.callback

import android.content.DialogInterface
import androidx.core.os.CancellationSignal

class CancelListener(private val cancelSignal:CancellationSignal) : DialogInterface.OnCancelListener
{
    override fun onCancel(dialog: DialogInterface?) {
        cancelSignal.cancel()
    }
}
