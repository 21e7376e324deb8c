package app.crop.switchmaps

import com.skt.prod.cloud.activities.crop.EditPhotoActivity

class OnLoadedAction(val saveAction: SaveBitmapAction) : (EditPhotoActivity) -> Unit {
    override fun invoke(activity: EditPhotoActivity) {
        // Dismisses the dialog on the save action's activity and ignores the argument.
        saveAction.activity.dismissLoadingDialog()
    }
}
