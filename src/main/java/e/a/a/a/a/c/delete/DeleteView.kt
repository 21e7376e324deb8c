/*
 * Screen callbacks a DeleteTask drives: cancellable progress, error code, and finish.
 */
package e.a.a.a.a.c.delete

import android.content.DialogInterface

interface DeleteView {
    fun finish()
    fun showProgress(listener: DialogInterface.OnCancelListener)
    fun hideProgress()
    fun showErrorMessage(result: Int)
}
