/*
 * Background task that decodes the media through the activity and makes a downscaled copy when the
 * longer side exceeds 2048 px. For GIF media, it stops any animation. It then posts the decoded
 * data and the scaled copy to the UI thread in an ImageLoadRunnable, using Ref holders. If
 * decoding is interrupted, the error is logged and the runnable is still posted with whatever the
 * holders contain.
 */
package app.crop.switchmaps

import android.graphics.Bitmap
import android.util.Log
import app.animation.AnimatedImageData
import app.animation.BitmapData
import app.util.Utilities
import app.util2.Logger
import com.skt.prod.cloud.activities.crop.EditPhotoActivity
import com.skt.prod.cloud.model.GalleryMediaData
import org.jetbrains.anko.AnkoAsyncContext
import kotlin.jvm.internal.Ref

class LoadBitmapAction(val activity: EditPhotoActivity, val mediaData: GalleryMediaData) : (AnkoAsyncContext<EditPhotoActivity>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<EditPhotoActivity>) {
        val tempData = Ref.ObjectRef<BitmapData?>()
        // Both holders start as null, so a decode that fails or returns null reaches the runnable
        // as empty values.
        tempData.element = null
        val retData = Ref.ObjectRef<Bitmap?>()
        retData.element = null
        try {
            try {
                tempData.element = activity.decodeMedia(mediaData);

                // Downscale so that the longer side is at most 2048 px
                if (tempData.element?.data != null) {
                    // For example, a 4096x3072 image gives a ratio of 0.5, and the copy becomes
                    // 2048x1536.
                    val ratio = 2048.toFloat() / Math.max(tempData.element?.data!!.width, tempData.element?.data!!.height)
                    // If the ratio is 1 or more, retData stays null, so small images are passed
                    // only through tempData.
                    if (ratio < 1.0) {
                        val width = (tempData.element?.data!!.width * ratio)
                        val height = (tempData.element?.data!!.height * ratio)
                        retData.element = Bitmap.createScaledBitmap(tempData.element?.data!!, width.toInt(), height.toInt(), true)
                    }
                }

                // Animation is stopped only when the decoded object really is an
                // AnimatedImageData.
                if (mediaData.isGif() && tempData.element is AnimatedImageData) {
                    (tempData.element as AnimatedImageData).setAnimating(false)
                }
            } catch (ex: InterruptedException) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.error("EditPhotoActivity", "fail!! ", ex)
                }
            }

            // This runs even after an InterruptedException from decoding, because the inner catch
            // swallows it.
            activity.runOnUiThread(ImageLoadRunnable(this, tempData, retData))
        }catch (ex: InterruptedException){
            /* do nothing */
        }
    }
}
