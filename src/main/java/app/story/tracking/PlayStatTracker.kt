/*
 * Records story usage events (create, display, share, edit, save, delete and play) through the
 * application's StatManager, each tagged with the story's card id, a kind label and its lowercased
 * creationType. One active play is held in the shared currentPlayLog and currentStory pair.
 * startPlay opens it, endPlay logs and closes it but keeps currentStory so that resumePlay can
 * reopen it, and resetPlay logs it and forgets both. A separate pendingPlays queue collects plays
 * from queuePlay and is logged and emptied only by flushPendingPlays.
 */
package app.story.tracking

import app.story.model.CreationKind
import app.util2.DateTimeUtils
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.model.story.BaseProperty
import com.skt.prod.lib.stat.StatManager
import java.util.Locale

object PlayStatTracker {
    val logger = PlayStatLogger()

    /**
     * Lives on the object, so every PlayStatLogger instance shares it; entries stay here until
     * flushPendingPlays logs them.
     */
    val pendingPlays = mutableListOf<PlayStatLogData>()

    var currentStory: BaseProperty? = null
    var currentPlayLog: PlayStatLogData? = null

    fun logCreate(story: BaseProperty) {
        logger.logEvent("create", story, "")
    }

    data class PlayStatLogData(val story: BaseProperty, val startTime: String)

    class PlayStatLogger {
        fun startPlay(story: BaseProperty) {
            // A second startPlay while a play is open is ignored, so the first start time is kept.
            if (currentPlayLog == null) {
                val startTime = DateTimeUtils.formatIso8601(0L, true)
                currentPlayLog = PlayStatLogData(story = story, startTime = startTime)
                currentStory = story
            }
        }

        fun queuePlay(story: BaseProperty) {
            val startTime = DateTimeUtils.formatIso8601(0L, true)
            pendingPlays += PlayStatLogData(story = story, startTime = startTime)
        }

        fun resetPlay() {
            currentPlayLog?.let { logEvent("play", it.story, it.startTime) }
            currentStory = null
            currentPlayLog = null
        }

        fun resumePlay() {
            if (currentPlayLog == null) {
                // Only restarts a story left by endPlay; after resetPlay currentStory is null and
                // this does nothing.
                currentStory?.let(::startPlay)
            }
        }

        fun endPlay() {
            currentPlayLog?.let { logEvent("play", it.story, it.startTime) }
            currentPlayLog = null
        }

        fun flushPendingPlays() {
            pendingPlays.forEach { logEvent("play", it.story, it.startTime) }
            pendingPlays.clear()
        }

        fun logDisplay(story: BaseProperty) {
            logEvent("display", story, "")
        }

        fun logShare(story: BaseProperty) {
            logEvent("share", story, "")
        }

        fun logEdit(story: BaseProperty) {
            logEvent("edit", story, "")
        }

        fun logSave(story: BaseProperty) {
            logEvent("save", story, "")
        }

        fun logDelete(story: BaseProperty) {
            logEvent("delete", story, "")
        }

        /** New stories not yet seen in the feed; the feed clears it when it gains focus. */
        var badgeCount = 0

        fun resetBadge() {
            badgeCount = 0
        }

        /** Removes the story notification (tag "story") from the status bar. */
        fun cancelNotification() {
            androidx.core.app.NotificationManagerCompat.from(CloudApplication.getInstance()).cancel("story", 0)
        }

        /**
         * Every event goes through here; data carries the start time for play events and is empty
         * for all the others.
         */
        fun logEvent(action: String, story: BaseProperty, data: String) {
            (CloudApplication.getInstance().networkService as StatManager)
                .logEvent(
                    action,
                    story.cardId.toString(),
                    when (story.creationKind()) {
                        // The when has no else branch, so a new CreationKind value needs its own
                        // label here before this compiles.
                        CreationKind.ALBUM -> "album"
                        CreationKind.COLLAGE -> "collage"
                        CreationKind.MOVIE -> "movie"
                        CreationKind.ANIMATED_CLIP -> "animation"
                    },
                    story.creationType.toString().lowercase(Locale.getDefault()),
                    data
                )
        }

    }
}
