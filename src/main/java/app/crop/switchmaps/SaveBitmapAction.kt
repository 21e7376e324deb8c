/*
 * Background save task. It takes the bitmap from the activity's edit parameters, re-decoding the
 * media if that bitmap has been recycled. It crops the bitmap through the photo view and applies
 * the selected filter unless there is none or it is an EmptyFilter. It then writes the result,
 * with metadata and EXIF info, to a destination chosen by the media's list type. Checks of the
 * interrupt flag between stages abandon the save. The finally block always schedules
 * OnLoadedAction, so the loading dialog is dismissed even after an early return or an exception.
 */
package app.crop.switchmaps

import android.graphics.Bitmap
import android.util.Log
import com.skt.prod.cloud.util.filter.EmptyFilter
import app.imageviewer.ListType
import app.util.Utilities
import app.util2.Logger
import com.skt.prod.cloud.activities.crop.EditPhotoActivity
import com.skt.prod.cloud.model.GalleryMediaData
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import app.common.CollectionUtil

class SaveBitmapAction(val activity: EditPhotoActivity, val mediaData: GalleryMediaData) : (AnkoAsyncContext<EditPhotoActivity>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<EditPhotoActivity>) {
        try {
            saveBitmap()
        }finally {
            asyncContext.uiThread(OnLoadedAction(this))
        }
    }

    private fun saveBitmap(){
        var bitmapData = activity.editParams;

        if (bitmapData != null && bitmapData.data != null) {
            // A recycled bitmap can't be drawn from, so the media is decoded again from its
            // source.
            if (bitmapData.data!!.isRecycled) {
                bitmapData = activity.decodeMedia(mediaData)
            }
        } else {
            // nothing usable to save without a bitmap
            bitmapData = null
        }

        // isInterrupted only reads the flag and doesn't clear it, so later checks see the same
        // state.
        if(Thread.currentThread().isInterrupted) return

        if(bitmapData != null) {
            // If cropBitmap returns null, nothing is written.
            var bitmap: Bitmap? = activity.photoImageView.cropBitmap(bitmapData)

            if (bitmap != null &&
                    activity.filterAdapter.selectedFilter != null &&
                    activity.filterAdapter.selectedFilter !is EmptyFilter) {
                // The filtered bitmap replaces the cropped one as the bitmap to save.
                bitmap = Utilities.applyFilter(bitmap, activity.filterAdapter.selectedFilter!!)
            }

            if(Thread.currentThread().isInterrupted) return

            val metadata = CollectionUtil.toMetadata(mediaData)
            if (bitmap != null) {
                if(Thread.currentThread().isInterrupted) return

                // Favorite, folder and search items go to a file, gallery items go to the
                // database, and shared and hidden folders each have their own writer. Any other
                // type is only logged and nothing is saved.
                when (mediaData.mediaType) {
                    ListType.FAVORITE, ListType.FOLDER, ListType.SEARCH -> activity.saveToFile(
                            bitmap,
                            mediaData,
                            metadata,
                            activity.exifInfo)

                    ListType.GALLERY -> activity.saveToDatabase(
                            bitmap,
                            mediaData,
                            metadata,
                            activity.exifInfo)

                    ListType.SHARED_FOLDER -> activity.saveToFolder(
                            bitmap,
                            mediaData,
                            metadata,
                            activity.exifInfo)

                    ListType.HIDDEN_FOLDER -> activity.saveToHiddenFolder(
                            bitmap,
                            mediaData,
                            metadata,
                            activity.exifInfo)

                    else -> {
                        // The error is logged only when the logger allows the ERROR level.
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.error("EditPhotoActivity", "Invalid source type : ${mediaData.mediaType}")
                        }
                    }
                }
            }
        }
    }
}
