/*
 * Applies the result of a bitmap decode to the edit activity. It reads the decoded data and an
 * optional replacement bitmap from two shared reference holders, which must be filled before run
 * is called. Valid images larger than 100 px on both sides are shown and stored as the edit
 * source. Images that are too small, and failed decodes, show a toast and finish the activity.
 */
package app.crop.switchmaps

import android.graphics.Bitmap
import android.widget.Toast
import app.animation.BitmapData as ImageData
import app.animation.ScaledBitmapData
import app.toast.CloudToast
import com.skt.prod.cloud.R
import kotlin.jvm.internal.Ref

class ImageLoadRunnable(val owner: LoadBitmapAction, val activityRef: Ref.ObjectRef<ImageData?>, val bitmapRef: Ref.ObjectRef<Bitmap?>) :Runnable {
    override fun run() {
        val data = activityRef.element
        if (data != null && data.isValid()) {
            // Both sides must exceed 100, so a 100x400 image, for example, is rejected.
            if (data.data.width > 100 && data.data
                    .height > 100
            ) {
                if (data is ScaledBitmapData) {
                    owner.activity.exifInfo = data.decodeSource
                }
                // load
                var bitmap: Bitmap = data.data
                val tempBitmap: Bitmap? = bitmapRef.element
                // A replacement bitmap in bitmapRef takes precedence and the decoded one is
                // recycled, so data.data must not be drawn afterwards.
                if (tempBitmap != null) {
                    data.data.recycle()
                    bitmap = tempBitmap
                }
                owner.activity.dismissBlocking(owner.activity)
                owner.activity.photoImageView.setBitmap(bitmap, false, data.rotation)
                owner.activity.photoImageView
                    .setOnChangedDrawableMatrix { owner.activity.markEdited() }
                owner.activity.originalBitmap = bitmap
                owner.activity.editParams = data
            } else {
                // too small image
                CloudToast.showResource(R.string.edit_fail_over_min_size_desc, Toast.LENGTH_SHORT)
                owner.activity.finish()
            }
        } else {
            // Null data is treated as an unknown error; only DECODE_FAIL gets the
            // unsupported-photo message.
            val errorType = data?.errorType ?: ImageData.DecodeError.UNKNOWN
            when (errorType) {
                ImageData.DecodeError.DECODE_FAIL -> CloudToast.showResource(R.string.edit_unsupport_photo_desc, Toast.LENGTH_SHORT)
                else -> CloudToast.showResource(R.string.common_edit_fail_desc, Toast.LENGTH_SHORT)
            }
            owner.activity.finish()
        }
    }
}
