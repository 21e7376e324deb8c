package app.picker

import app.base.activity.BaseActivity
import com.skt.prod.cloud.activities.picker.AnimateStoryVideoPickerActivity

/**
 * 클래스 `AnimatePickerCallbacks` 는 [AnimateStoryVideoPickerActivity]
 * 의 하위 종속 클래스인 인스턴스 콜백을 나타냅니다.
 */
class AnimatePickerCallbacks(
    val activity: AnimateStoryVideoPickerActivity,
    val callback: () -> Unit
) : BaseActivity.PermissionCallback {

    override fun onGranted() {
        this.callback()
    }

    /**
     * Denying closes the picker, while granting runs the supplied callback.
     */
    override fun onDenied() {
        this.activity.finish()
    }
}
