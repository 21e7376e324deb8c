package app.imageviewer

import android.content.DialogInterface
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ImageVideoViewerActivity

class DeleteConfirmListener(private val deleteTarget: ImageVideoViewerActivity.ConfirmDialog) :
    DialogInterface.OnClickListener {
    /**
     * The dialog closes before the target's activity and media data are passed on.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        ImageVideoViewerActivity.startDownload(deleteTarget.activity, deleteTarget.mediaData)
    }
}
