/*
 * Dialog button handler that dismisses the dialog, then calls downloadAndEditVideo with the
 * target's media data.
 */
package app.imageviewer

import android.content.DialogInterface

class DeleteConfirmListener(private val deleteTarget: DownloadConfirmTarget) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        deleteTarget.activity.downloadAndEditVideo(deleteTarget.mediaData)
    }
}
