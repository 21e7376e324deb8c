/*
 * Keeps one shared manager that loads label categories and image keywords in the background and
 * hands the results to registered callbacks. A caller posts loadCategoriesTask or loadImagesTask
 * through post, which runs them on a worker HandlerThread started on demand. LoadTask calls the
 * label API on that thread, then posts CategoryLoaded, ImagesLoaded or NotifyCallbacksTask to the
 * main looper. Those runnables update the shared state and cachedImages and call the callbacks.
 * onUpdate resets all data and callbacks, and releaseWorkerIfIdle stops the worker once both
 * callback sets are empty.
 */
package app.label.cache

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import e.a.a.a.p.p.label.CategoryResponse as CategoryListResponse
import e.a.a.a.p.p.label.LabelApi
import e.a.a.a.p.p.label.LabelApiImpl
import app.startup.BaseCloudApplication
import app.widget.FolderEvents as PreferenceStore
import app.cache.listener.CacheListener
import app.content.model.ImageSuggestKeyword
import app.content.model.KeywordGroup
import app.base.AppContext
import app.util2.Logger
import app.di.activities.AppComponent
import app.sync.label.LabelSyncManager
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.cloud.business.CloudPreferenceManager
import java.util.ArrayList
import java.util.HashSet
import java.util.Observer

class CloudLabelImageManager : CacheListener {

    /**
     * LoadTask casts this to LabelApiImpl for every request; a null from createShareApi fails
     * construction with the thrown NullPointerException.
     */
    private val suggestProvider: LabelApi = (CloudApplication.getInstance().appComponent as AppComponent).storageModule.createShareApi()
        ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    /**
     * Cast to CloudPreferenceManager wherever labelImageMode is read. A mode of 1 means keywords
     * are not fetched.
     */
    private val preferences: PreferenceStore = ((AppContext.instance as BaseCloudApplication).appComponent as AppComponent).preferenceManager

    /**
     * The worker thread and its handler are created together in post and cleared together in
     * releaseWorkerIfIdle, so both are null or both are set.
     */
    private var workerThread: HandlerThread? = null
    private var workerHandler: Handler? = null
    /**
     * Every result is delivered through this handler, so state, cachedImages and the callbacks are
     * changed and called only on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Starts enabled when labelImageMode is 1. ImagesLoaded later sets enabled to false alongside
     * a filled list, and NotifyCallbacksTask sets it to true with an empty list.
     */
    @JvmField val state = State((preferences as CloudPreferenceManager).labelImageMode == 1,
        ArrayList<ImageSuggestKeyword>())

    /**
     * Makes LabelSyncManager.initialize() run on the first image load only, until onUpdate sets it
     * back to false.
     */
    private var loaded = false
    /**
     * Holds the categories from the latest successful category load; each success replaces the
     * contents.
     */
    @JvmField val cachedImages = ArrayList<KeywordGroup>()
    /**
     * HashSets, so registering the same callback twice delivers to it once; while either set is
     * non-empty, releaseWorkerIfIdle keeps the worker.
     */
    @JvmField val imageCallbacks: HashSet<LabelCallback<State>> = HashSet()
    @JvmField val categoryCallbacks: HashSet<LabelCallback<List<KeywordGroup>>> = HashSet()
    /**
     * A single instance of each task lets post remove a copy that is still queued before queueing
     * it again.
     */
    val loadCategoriesTask: Runnable =
        LoadTask(0, this)
    val loadImagesTask: Runnable =
        LoadTask(1, this)
    /**
     * Reloads image keywords on any notification, but only while some image callback is
     * registered.
     */
    private val observer = Observer { _, _ ->
        if (imageCallbacks.isNotEmpty()) {
            post(loadImagesTask)
        }
    }

    /**
     * Drops callbacks and cached data and marks state enabled, but leaves the worker thread
     * running.
     */
    override fun onUpdate() {
        imageCallbacks.clear()
        categoryCallbacks.clear()

        state.enabled = true
        state.list.clear()

        cachedImages.clear()
        loaded = false
    }

    /**
     * Removing and then posting the task keeps at most one pending copy: two quick posts of
     * loadImagesTask before the worker reaches it run it once.
     */
    fun post(task: Runnable) {
        if (workerHandler == null) {
            val thread = HandlerThread("CloudLabelImageManager")
            thread.start()
            workerHandler = Handler(thread.looper)
            workerThread = thread
        }
        workerHandler?.let { handler ->
            handler.removeCallbacks(task)
            handler.post(task)
        }
    }

    /**
     * HandlerThread.quit stops the looper without running the messages still queued, so a load not
     * yet started is dropped.
     */
    fun releaseWorkerIfIdle() {
        if (imageCallbacks.isEmpty() && categoryCallbacks.isEmpty()) {
            workerThread?.quit()
            workerThread = null
            workerHandler = null
            state.list.clear()
            cachedImages.clear()
        }
    }

    companion object {
        @JvmStatic
        val instance: CloudLabelImageManager
        get() = InstanceHolder.INSTANCE

        @JvmStatic
        fun notifyCallbacks(manager: CloudLabelImageManager) {
            manager.imageCallbacks.forEach {
                it.onSuccess(manager.state)
            }
        }
    }

    class State(var enabled: Boolean, val list: ArrayList<ImageSuggestKeyword>)

    /**
     * The holder object is initialised, and the manager constructed, the first time instance is
     * read.
     */
    private object InstanceHolder {
        val INSTANCE = CloudLabelImageManager()
    }

    /**
     * Runs on the worker thread. A kind of 0 loads categories, a kind of 1 loads image keywords,
     * and any other kind throws.
     */
    private class LoadTask(val kind: Int, val manager: CloudLabelImageManager): Runnable{
        override fun run() {
            when (kind) {
                0 -> {
                    // A blocking network call, which is why this runs on the worker and not the
                    // main thread.
                    val result = (manager.suggestProvider as LabelApiImpl).apiService.getCategoryList()

                    val apiResult = result.toApiResult()
                    // The body is read only when the request succeeded; otherwise categories stay
                    // null and the load counts as failed.
                    val categories = if (result.isSuccessful)
                        (result.response?.body() as CategoryListResponse?)?.categories
                    else
                        null

                    val suggestResult = LabelApi.CategoryResult(apiResult, categories)
                    // Success needs both a code of 0 and a category list. A code of 0 with null
                    // categories still goes to the error path, so callbacks get onError(0).
                    if (suggestResult.result.code == 0 && suggestResult.categories != null) {
                        manager.mainHandler.post(CategoryLoaded(1, manager, suggestResult))
                    } else {
                        if (Logger.isLoggable(android.util.Log.ERROR)) {
                            Logger.error("CloudLabelImageManager", "[loadCategoryList] failed to load category list")
                        }
                        manager.mainHandler.post(CategoryLoaded(0, manager, suggestResult))
                    }
                }
                1 -> {
                    // Set on the worker thread, while onUpdate clears it.
                    if (!manager.loaded) {
                        LabelSyncManager.initialize()
                        manager.loaded = true
                    }

                    val position = (manager.preferences as CloudPreferenceManager).labelImageMode
                    // In mode 1 no request is made; callbacks are told that the state is enabled
                    // with no keywords.
                    if (position == 1) {
                        manager.mainHandler.post(NotifyCallbacksTask(manager))
                    } else {
                        val result = (manager.suggestProvider as LabelApiImpl).searchLabels(null)

                        // As with categories, a code of 0 without keywords is reported through
                        // onError with that code.
                        if (result.result.code == 0 && result.keywords != null) {
                            manager.mainHandler.post(ImagesLoaded(1, manager, result))
                        } else {
                            if (Logger.isLoggable(android.util.Log.ERROR)) {
                                Logger.error("CloudLabelImageManager", "[loadSuggestKeyword] loading image class list failed")
                            }
                            manager.mainHandler.post(ImagesLoaded(0, manager, result))
                        }

                    }
                }
                else -> throw NullPointerException()
            }
        }
    }


    /**
     * Delivers a category load on the main thread: kind 1 keeps the categories and hands them to
     * every category callback, kind 0 reports the result code to them.
     */
    private class CategoryLoaded(val kind: Int, val manager: CloudLabelImageManager, val result: LabelApi.CategoryResult) : Runnable {
        override fun run() {
            if (kind == 1) {
                // Kind 1 is posted only when categories are non-null, so the empty fallback only
                // satisfies the nullable type.
                val categories = result.categories ?: emptyList()
                manager.cachedImages.clear()
                manager.cachedImages.addAll(categories)
                manager.categoryCallbacks.forEach { it.onSuccess(categories) }
            } else {
                // Passes the API result code, which may be 0 when the list was missing.
                manager.categoryCallbacks.forEach { it.onError(result.result.code) }
            }
        }
    }

    /**
     * Delivers an image keyword load on the main thread: kind 1 puts the keywords into the shared
     * state and notifies the image callbacks, kind 0 reports the result code to them.
     */
    private class ImagesLoaded(val kind: Int, val manager: CloudLabelImageManager, val result: LabelApi.KeywordResult) : Runnable {
        override fun run() {
            if (kind == 1) {
                val state = manager.state
                // enabled false marks that the list now holds fetched keywords.
                state.enabled = false
                state.list.clear()
                state.list.addAll(result.keywords ?: emptyList())
                notifyCallbacks(manager)
            } else {
                // The shared state is left unchanged on failure, so callbacks keep any earlier
                // keywords.
                manager.imageCallbacks.forEach { it.onError(result.result.code) }
            }
        }
    }

}
