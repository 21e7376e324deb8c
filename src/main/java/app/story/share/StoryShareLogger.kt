package app.story.share

import android.util.Log

import app.util2.Logger
import com.skt.prod.cloud.model.story.BaseProperty

/**
 * Writes a log line for each share request from the story feed, naming the kind of story and its
 * card, so a failed share can be traced back to the story it was asked for.
 */
object StoryShareLogger {

    private const val TAG = "StoryShareLogger"

    @JvmStatic
    fun onShareRequested(feed: BaseProperty) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.info(TAG, "share requested: " + feed.javaClass.simpleName + " " + feed.cardId)
        }
    }
}
