/*
 * Dialog button listener that closes the edit activity, whichever button is pressed.
 */
package app.crop.switchmaps

import android.content.DialogInterface
import com.skt.prod.cloud.activities.crop.EditPhotoActivity

class FinishOnClickListener(private val activity: EditPhotoActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.finish()
    }
}
