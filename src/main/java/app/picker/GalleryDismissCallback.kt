package app.picker

import album.folder.picker.PickerTabsFragment
import app.ui.base.list.BaseFragment.ReadyListener

/**
 * 클래스 [GalleryDismissCallback] 는 준비 완료 시 [PickerTabsFragment] 를 활성화합니다.
 */
class GalleryDismissCallback(val presenter: PickerTabsFragment) : ReadyListener {
    override fun onReady() {
        // The listener is cleared first so this ready callback runs only once for the fragment.
        this.presenter.readyListener = null
        this.presenter.setMenuVisibility(true)
        this.presenter.setUserVisibleHint(true)
    }
}
