package app.player.controls

import app.story.download.FileUploader
import app.transfer.result.TaskResult

/**
 * Follows the upload of an edited video (a FileUploader.UploadCallback); each step does nothing
 * unless a listener overrides it.
 */
interface UploadListener : FileUploader.UploadCallback {
    override fun onChunkDone(obj: Any?, taskResult: TaskResult?) {
    }

    override fun onError(i: Int) {
    }

    override fun onFinished() {
    }

    override fun onProgress(i: Int, i2: Int, i3: Int) {
    }
}
