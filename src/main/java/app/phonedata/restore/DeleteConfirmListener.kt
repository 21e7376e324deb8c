/*
 * Handles the delete dialog's confirm button: it asks the fragment's view model to delete the
 * PhoneData, then unregisters the fragment once deletion calls back.
 */
package app.phonedata.restore

import android.content.DialogInterface
import com.skt.prod.cloud.model.PhoneData

class DeleteConfirmListener(
    private val owner: PhoneDataBackupFragment,
    private val data: PhoneData
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        owner.isHandledByActivity()
        owner.viewModel.deleteItems(data) {
            owner.unregisterFromActivity()
        }
    }
}
