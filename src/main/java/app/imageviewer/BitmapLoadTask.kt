/*
 * Loads a profile image off the main thread and shows it on the activity's profile view.
 * doInBackground returns the entry cached under cacheKey when it is valid; otherwise it decodes
 * the request in RGB_565 and puts a valid result in the thumbnail cache. onPostExecute gets that
 * result as Any?, then either wraps the bitmap in a RotatedImageDrawable or clears the view on
 * null.
 */
package app.imageviewer

import android.graphics.Bitmap
import app.animation.BitmapData
import app.image.loader.cache.ImageLoader
import app.image.loader.cache.ImageCacheManager
import app.image.source.ThumbnailSource
import app.pager.RotatedImageDrawable
import e.a.a.b.a.support.ExecutableTask
import com.skt.prod.cloud.activities.contentsplayer.imageviewer.ClubImageVideoViewerActivity
import com.skt.prod.cloud.application.CloudApplication

internal class BitmapLoadTask(
    private val activity: ClubImageVideoViewerActivity,
    private val cacheKey: String,
    private val request: ThumbnailSource
) : ExecutableTask<Void?, Void?, Any?>() {
    public override fun doInBackground(vararg params: Void?): BitmapData? {
        var bitmap: BitmapData? = ImageCacheManager.getInstance().getCached(cacheKey)
        if (bitmap == null || !bitmap.isValid) {
            try {
                // The size argument is the square of profileSize, e.g. 120 gives 14400.
                val size =
                    activity.profileSize * activity.profileSize
                bitmap =
                    ImageLoader.decodeWithFallback(request, size, true, Bitmap.Config.RGB_565)
                if (bitmap != null && bitmap.isValid) {
                    ImageCacheManager.ThumbnailKeys.cache.put(cacheKey, bitmap)
                    return bitmap
                }
            } catch (e: InterruptedException) {
            }
            // Reached after a failed or invalid decode or an interruption, so an invalid cached
            // entry is never returned and the view gets cleared.
            bitmap = null
        }
        return bitmap
    }

    override fun onPostExecute(bitmapData: Any?) {
        var bitmap = bitmapData as BitmapData?
        super.onPostExecute(bitmap)
        if (bitmap != null) {
            val userProfileView = activity.profileView
            val drawable = CloudApplication.getInstance().resources.let { resources ->
                RotatedImageDrawable(
                    resources,
                    bitmap
                )
            }
            userProfileView.setImageDrawable(drawable)
        } else {
            activity.profileView.setImageBitmap(null)
        }
    }
}
