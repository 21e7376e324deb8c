package async.coroutine.scope

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import java.util.concurrent.Future

/**
 * Runs [block] off the main thread with an async context that holds this receiver weakly, so the
 * block can come back with uiThread only while the receiver is still alive (GifEditPresenter
 * loads its filter list this way). A throwable from the block is dropped.
 */
fun <T> T.launchTask(block: AnkoAsyncContext<T>.() -> Unit): Future<Unit> = doAsync(task = block)
