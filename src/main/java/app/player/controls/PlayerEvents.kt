package app.player.controls

import app.story.editor.ClipEditorView
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.MediaData

/**
 * View-side player contract that a PlayerEventsBase presenter is typed to.
 */
public interface PlayerEvents : ClipEditorView {

    fun showBlockingProgress()

    fun hasStoragePermission():Boolean

    fun showEditFailed()

    fun stop()

    fun requestStoragePermission()

    fun showControls()
    fun hideControls()

    fun onBuffering()
    fun onBufferingDone()

    /**
     * Content can come from either a FileData or a MediaData source.
     */
    fun loadFile(fileData:FileData)
    fun loadMedia(mediaData:MediaData)

    fun onCompletion()
    fun onReady()

    fun setCompleteEnabled(enabled:Boolean)

    /** The edited file of a hidden-folder video is ready: asks whether to upload it to the hidden folder. */
    fun showUploadToHiddenDialog()
    fun seekTo(position:Int)
}
