package app.picker

import android.view.View
import com.skt.prod.cloud.activities.picker.ExternalGalleryPickerActivity

/**
 * 클래스 [GalleryBackClickListener] 는 클릭 시 액티비티의 뒤로가기 처리를 호출합니다.
 */
class GalleryBackClickListener(val activity: ExternalGalleryPickerActivity) :
    View.OnClickListener {
    /**
     * 선택 이벤트 전달
     * @param view 선택한 타겟 뷰
     */
    override fun onClick(view: View?) {
        // This goes through the activity's normal back handling, the same path as the back key.
        this.activity.onBackPressed()
    }
}
