/*
 * Loads a story movie's thumbnail bitmap through ImageCacheManager on a background thread and
 * hands it to the presenter's view. onPreExecute registers a finish callback on the view that
 * cancels this task. onPostExecute always calls onReady but sets the thumbnail only for a non-null
 * bitmap.
 */
package app.story.viewer.impl

import android.graphics.Bitmap
import app.animation.NetworkThumbnailProvider
import app.image.loader.cache.ImageCacheManager
import e.a.a.b.a.support.ExecutableTask

class LoadThumbnailTask(private val presenter: MovieStoryPresenter,
                        private val uri: String)
    : ExecutableTask<Void, Unit, Bitmap?>() {
    override fun doInBackground(vararg params: Void?): Bitmap? {
        val thumbnail = ImageCacheManager.getInstance().load(
                NetworkThumbnailProvider(uri, false)
                , null, true)
        return thumbnail?.data as Bitmap?
    }

    override fun onPreExecute() {
        presenter.viewRef.get()?.apply {
            runOnFinish {
                this@LoadThumbnailTask.cancel(true)
            }
        }
    }

    override fun onPostExecute(result: Bitmap?) {
        presenter.viewRef.get()?.apply {
            onReady()
            if (result != null) {
                setThumbnail(result)
            }
        }
    }
}
