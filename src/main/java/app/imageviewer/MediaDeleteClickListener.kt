/*
 * Dialog handler that sends an album update for one story media item and then updates the viewer.
 * It shows progress and builds an AlbumDetailResult on a background thread; back on the main
 * thread it hides progress and acts on the result code. Preconditions are checked before any
 * request: no user number, or a negative story disk id, yields a local failure result. A success
 * broadcasts an album event. The dialog closes as soon as the work is scheduled.
 */
package app.imageviewer

import android.content.DialogInterface
import android.util.Log
import android.widget.Toast
import app.auth.CloudAuthManager
import app.cloud.story.CloudStoryManager
import app.media.cursor.source.ArrayListMediaCursor
import app.media.payloads.StoryRepository
import app.media.payloads.StoryResults.AlbumDetailResult
import app.net.task.ApiResult
import app.toast.CloudToast
import app.util.CloudUtils
import app.util2.Logger
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.AlbumStoryImageVideoViewerActivity
import com.skt.prod.cloud.model.MediaData
import com.skt.prod.cloud.model.story.CreateDesc
import com.skt.prod.cloud.model.story.StoryAlbumMediaData
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MediaDeleteClickListener(
    private val mediaData: MediaData,
    private val activity: AlbumStoryImageVideoViewerActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val presenter = activity.presenter
        val cloudStoryManager = activity.cloudStoryManager
        presenter.viewRef.get()?.showProgress()
        presenter.doAsync {
            // Throws ClassCastException inside the background block unless the item is a
            // StoryAlbumMediaData; the album id, creation time and description file id all come
            // from it.
            val albumData = mediaData as StoryAlbumMediaData
            val albumId = albumData.albumId
            val createdTime = albumData.createTime
            val fileId = albumData.albumDesc.fileId

            val manager = cloudStoryManager as CloudStoryManager
            val authManager = manager.authManager.get() as CloudAuthManager
            // The locally built codes 113 and 51102 match neither 0 nor 68405 below, so both end
            // in the generic failure toast.
            val detailResult = if (!authManager.hasUserNo()) {
                AlbumDetailResult(ApiResult(113, ""), null)
            } else {
                val storyDiskId = manager.getStoryDiskId(manager.preferenceManager)
                if (storyDiskId < 0) {
                    AlbumDetailResult(ApiResult(51102, ""), null)
                } else {
                    // The description change is sent as a single-element list holding a CreateDesc
                    // for the item's file id.
                    val result = (manager.storyApi as StoryRepository).updateAlbum(
                        (manager.authManager.get() as CloudAuthManager).userNo, storyDiskId, albumId, createdTime,
                        null, CloudUtils.toSingletonList(CreateDesc(fileId)), null
                    )

                    if (result.result.code == 0) {
                        if (result.album == null && Logger.isLoggable(Log.ERROR)) {
                            Logger.error(
                                "CloudStoryManager",
                                "removeAlbumDesc(), Response is ok, but updated album property is null"
                            )
                        }
                        // The event is broadcast on code 0 even when the returned album is null,
                        // which is only logged.
                        manager.broadcastStoryEvent(
                            "com.skt.prod.cloud.ALBUM_REMOVED_DESC",
                            104,
                            result.album
                        )
                    }
                    AlbumDetailResult(
                        ApiResult(result.result.code, result.result.message),
                        result.album
                    )
                }
            }

            uiThread {
                presenter.viewRef.get()?.hideProgress()
                val errorCode = detailResult.result.code
                // A success with a null album changes nothing beyond hiding progress.
                if (errorCode == 0) {
                    val editVersion = detailResult.album
                    if (editVersion != null) {
                        // An album left with no items reloads the pages through the view rather
                        // than editing the cursor.
                        if (editVersion.albumCount == 0) {
                            presenter.viewRef.get()?.refreshPages()
                        } else {
                            val removedCursor = presenter.retainData.activeMediaCursor
                            if (removedCursor != null) {
                                // Pages are refreshed only when the item was removed from the
                                // active cursor; if no cursor is active, nothing is redrawn.
                                if (ImageVideoViewerPresenter.updateCursorAfterRemoval(
                                        presenter,
                                        removedCursor as ArrayListMediaCursor,
                                        mediaData
                                    )
                                ) {
                                    // With one item left and the cursor's currentWindow equal to
                                    // 1, the first cursor item is marked disabled before the
                                    // refresh.
                                    if (editVersion.albumCount == 1
                                        && removedCursor.currentWindow == 1
                                    ) {
                                        val data = removedCursor.getItem(0) as StoryAlbumMediaData
                                        data.enabled = false
                                    }
                                    presenter.refreshPages()
                                }
                            }
                        }
                    }
                } else if (errorCode == 68405) {
                    CloudToast.show(R.string.story_not_found_desc, Toast.LENGTH_SHORT)
                } else {
                    CloudToast.show(R.string.story_album_fail_exception_desc_and, Toast.LENGTH_SHORT)
                }
            }
        }

        // Runs right after the background work is scheduled, so the dialog is gone before the
        // result arrives.
        dialog.dismiss()

    }
}
