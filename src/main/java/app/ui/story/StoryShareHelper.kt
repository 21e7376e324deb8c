package app.ui.story

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import app.story.download.StoryDownloader
import app.util.Utilities
import java.io.File

/**
 * Shares stories as files: the story files are downloaded first (StoryDownloader), then handed to
 * the system share sheet. While the download runs [progressDialog] shows; after [canceled] is set
 * nothing is shared.
 */
class StoryShareHelper(val activity: Activity) {

    var progressDialog: Dialog? = null

    @Volatile
    var canceled: Boolean = false

    /**
     * One share request: the downloaded files are collected in [files], then onDownloaded opens
     * the share sheet with them (FileShareDialog overrides it to send them to the app it chose).
     */
    open class ShareTask(val owner: StoryShareHelper) {

        val files = ArrayList<File>()

        open fun onDownloaded() {
            owner.progressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
            if (owner.canceled || files.isEmpty()) {
                return
            }
            val uris = ArrayList<Uri>()
            for (file in files) {
                Utilities.getFileUri(file)?.let { uris.add(it) }
            }
            if (uris.isEmpty()) {
                return
            }
            val intent = if (uris.size == 1) {
                Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
            } else {
                Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            }
            intent.type = "*/*"
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            owner.activity.startActivity(Intent.createChooser(intent, null))
        }

        /**
         * The listener given to the story download; its results come back to [shareTask].
         */
        class DownloadCallback(val shareTask: ShareTask) : StoryDownloader.DownloadListener
    }
}
