/*
 * Handles a click on a dialog for one media item. Local media goes to the presenter's GIF file
 * check, other media is downloaded, and nothing happens when the fragment has no presenter.
 */
package album.folder.picker

import android.content.DialogInterface
import com.skt.prod.cloud.model.MediaData

class SaveConfirmClickListener(private val fragment: ServerVideoFragment, private val mediaData: MediaData) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.presenter?.let { presenter ->
            if (mediaData.isLocal) {
                val checkFile = mediaData.localFile
                presenter.checkGifFile(mediaData, checkFile)
                return@let
            }
            presenter.download(mediaData)
        }
    }
}
