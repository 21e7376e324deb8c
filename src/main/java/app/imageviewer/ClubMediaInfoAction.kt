/*
 * Deletes the media's single club content item when invoked with an Anko async context, then hands
 * this action and the delete result to HandleResultFunction on the UI thread.
 */
package app.imageviewer

import app.club.ClubMediaManager
import com.skt.prod.cloud.model.ClubMediaData
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class ClubMediaInfoAction(
    val presenter: ImageVideoViewerPresenter,
    val mediaData: ClubMediaData
) : (AnkoAsyncContext<Any>) -> Unit {

    override fun invoke(p1: AnkoAsyncContext<Any>) {
        val result = ClubMediaManager.instance.deleteClubContent(mediaData.clubId, listOf(mediaData.clubContentId))
        p1.uiThread(HandleResultFunction(this, result))
    }
}
