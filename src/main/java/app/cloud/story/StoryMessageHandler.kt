/*
 * Runs CloudStoryManager's polling-movie work on the given looper's thread, picking the action by
 * message code. Code 1 replaces the polled list from msg.obj, and code 2 syncs it. Code 3 polls,
 * code 4 removes one movie by cardId, and code 5 clears them all. Unknown codes do nothing. Any
 * exception, such as a msg.obj of the wrong type, is logged at error level and dropped.
 */
package app.cloud.story

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import app.util2.Logger
import com.skt.prod.cloud.model.story.MovieProperty

internal class StoryMessageHandler(private val manager: CloudStoryManager, looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        try {
            when (msg.what) {
                1 -> manager.replacePollingMovies(msg.obj as List<MovieProperty>)
                2 ->  manager.syncPollingMovies(msg.obj as List<MovieProperty>)
                3 ->  CloudStoryManager.pollMovieItems(manager)
                4 -> {
                    val m = manager
                    m.pollingMovies.remove((msg.obj as MovieProperty).cardId)
                }
                5 -> manager.pollingMovies.clear()
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.error("CloudStoryManager", "handleMessage(), exception occurred", e)
            }
        }
    }


}
