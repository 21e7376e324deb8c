/*
 * Function object that ignores the given rectangle and calls markEdited on the activity.
 */
package app.crop.switchmaps

import android.graphics.RectF
import com.skt.prod.cloud.activities.crop.EditPhotoActivity

class ActivityRectCallback(val activity: EditPhotoActivity) : Function1<RectF, Unit> {

    override fun invoke(rectF: RectF) {
        activity.markEdited()
    }
}
