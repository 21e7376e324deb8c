/*
 * Base presenter for story screens: it deletes or saves stories in the background and updates rows
 * when story broadcasts arrive. Each network call runs in doAsync and hands its result through
 * uiThread to DeleteResultCallback or SaveResultCallback. Those callbacks read the view back from
 * this presenter. Call attach first: without a view, no progress is shown and the callbacks return
 * early. A count set from outside is decremented on each delete broadcast and pushed to the view.
 */
package app.story.feed2

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.widget.FolderEvents as CloudPreferences
import app.network.NetworkStatusManager
import app.cloud.story.CloudStoryManager
import app.util.MediaTransferUtil
import app.story.tracking.PlayStatTracker
import app.toast.CloudToast
import com.skt.prod.cloud.R
import com.skt.prod.cloud.model.FileData
import com.skt.prod.cloud.model.story.BaseProperty
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.LinkedHashSet

open class StoryFeedPresenter<T : FeedView> internal constructor(
        internal val storyManager: CloudStoryManager,
        protected val preferenceManager: CloudPreferences) : FeedPresenter<T> {

    var view: T? = null
    /**
     * Total pushed to the view's title. setPendingCount sets it and each handled delete broadcast
     * lowers it by one.
     */
    private var pendingCount: Long = 0
    /**
     * Story ids replaced by update broadcasts, in insertion order with duplicates ignored. Nothing
     * here reads it.
     */
    private val handledFeedIds: MutableSet<Long> = LinkedHashSet()

    override fun attach(v: T) {
        view = v
    }

    /**
     * Does nothing here. The RESULT_OK branch of onBroadcast calls it, so an override decides what
     * reload happens.
     */
    override fun refresh() {}

    fun setPendingCount(count: Long) {
        pendingCount = count
    }

    fun deleteFeed(property: BaseProperty) {
        // The offline check runs before progress is shown, so this early return leaves nothing to
        // hide.
        if (NetworkStatusManager.getInstance().isDisconnected()) {
            CloudToast.show(R.string.error_server_99, Toast.LENGTH_SHORT)
            return
        }
        view?.let { (it as StoryBaseFragment).showProgress() }
        // deleteStory runs on a background thread. Its Int code reaches DeleteResultCallback on
        // the UI thread, which decides the toast and hides progress.
        doAsync {
            @Suppress("LocalVariableName")
            val _property = property
            val result = storyManager.deleteStory(_property)
            uiThread(DeleteResultCallback(this@StoryFeedPresenter, property, result))
        }
    }

    fun saveFeedToFolder(property: BaseProperty, selectedFolderInfo: Bundle) {
        if (NetworkStatusManager.getInstance().isDisconnected()) {
            CloudToast.show(R.string.error_server_99, Toast.LENGTH_SHORT)
            return
        }
        PlayStatTracker.logger.logSave(property)
        // The folder stack is read from temporary storage under the Bundle key, and its last entry
        // is the chosen folder. A null or empty stack leaves selectedFolder null.
        @Suppress("UNCHECKED_CAST")
        val folders = MediaTransferUtil.takeTemporary(
                        selectedFolderInfo.getString("extra_folder_stack_key")) as ArrayList<FileData>?
        val selectedFolder =  if (!folders.isNullOrEmpty()) folders.last() else null
        view?.let { (it as StoryBaseFragment).showProgress() }
        doAsync {
            @Suppress("LocalVariableName")
            val _property = property
            // With no selected folder, folderId falls back to rootFolderId and an empty name is
            // sent. The null name then makes SaveResultCallback pick the root-folder message.
            val folderId = selectedFolder?.fileId ?: (preferenceManager as com.skt.prod.cloud.business.CloudPreferenceManager).rootFolderId
            val folderName = selectedFolder?.fileName
            val result = storyManager.createStoryContent(_property, folderId, folderName ?: "")
            uiThread(SaveResultCallback(this@StoryFeedPresenter, result, folderId, folderName))
        }
    }

    fun onBroadcast(action: String, resultCode: Int, property: BaseProperty?) {
        when (action) {
            "com.skt.prod.cloud.STORY_DELETED" -> {
                if (property == null) return
                val currentView = view ?: return
                (currentView as StoryBaseFragment).run {
                    val target = property.storyId
                    val item = rows?.firstOrNull { (it as? BaseProperty)?.storyId == target }
                    if (item != null) {
                        removeRow(item, false)
                        val lm = recyclerView.layoutManager
                        checkLoadMore(lm as LinearLayoutManager)
                        if (reachedEnd && isEmpty()) {
                            setItems(null)
                            onLoadComplete()
                        }
                    }
                }

                // Decremented whenever the property and view are present, whether or not a row
                // matched.
                pendingCount--
                currentView.onTotalCountChanged(pendingCount)
            }
            "com.skt.prod.cloud.STORY_UPDATED", "com.skt.prod.cloud.ALBUM_REMOVED_DESC" -> {
                when {
                    // RESULT_OK triggers a full refresh and skips row replacement. Otherwise a
                    // non-null property replaces its matching row in place at the same index.
                    resultCode == Activity.RESULT_OK -> refresh()
                    property != null -> {
                        view?.let {
                            (it as StoryBaseFragment).run {
                                val target = property.storyId
                                val item = rows?.firstOrNull { (it as? BaseProperty)?.storyId == target }
                                if (item != null) {
                                    val index = indexOfRow(item)
                                    if (index >= 0) {
                                        replaceRow(property, index)
                                    }
                                }
                            }
                        }
                        // Recorded even when no view is attached or no row matched.
                        handledFeedIds.add(property.storyId)
                    }
                }
            }
        }
    }
}
