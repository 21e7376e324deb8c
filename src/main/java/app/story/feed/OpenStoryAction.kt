/*
 * Opens the viewer screen that fits a story's creation kind, and is invoked as a no-argument
 * action. Both constructor values are nullable but are forced with !!. Invoking it with a null
 * story throws, and so does a null activity on any branch that opens a screen.
 */
package app.story.feed

import android.app.Activity
import android.widget.Toast
import app.story.model.CreationKind
import app.toast.CloudToast
import app.network.NetworkStatusManager
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.contentsplayer.storyviewer.AnimatedClipStoryViewerActivity
import com.skt.prod.cloud.activities.contentsplayer.storyviewer.CollageViewerActivity
import com.skt.prod.cloud.activities.contentsplayer.storyviewer.MovieStoryViewerActivity
import com.skt.prod.cloud.activities.story.album.AlbumActivity
import com.skt.prod.cloud.model.story.AlbumProperty
import com.skt.prod.cloud.model.story.AnimationProperty
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.cloud.model.story.CollageProperty
import com.skt.prod.cloud.model.story.MovieProperty

class OpenStoryAction(
        private val story: BaseProperty?,
        private val activity: Activity?
        ) : () -> Unit {

    override fun invoke() {
        // Each branch casts story to the property type matching creationKind(); if the two
        // disagree, the cast throws ClassCastException.
        when(story!!.creationKind()) {
            CreationKind.COLLAGE -> CollageViewerActivity.start(activity!!, story as CollageProperty)
            CreationKind.MOVIE ->  MovieStoryViewerActivity.launch(activity!!, story as MovieProperty)
            CreationKind.ANIMATED_CLIP -> AnimatedClipStoryViewerActivity.start(activity!!, story as AnimationProperty)
            CreationKind.ALBUM -> if (NetworkStatusManager.getInstance().isSupported()) {
                CloudToast.showResource(R.string.error_server_99, Toast.LENGTH_SHORT)
            } else {
                // Album stories also need a non-null creationType, or the !! throws.
                AlbumActivity.start(activity!!, (story as AlbumProperty).cardId, story.creationType!!, false)
            }
        }
    }
}
