package com.skt.prod.cloud.activities.contentsplayer.imageviewer

import ui.snackbar.SnackBar

/** 아무 처리도 하지 않는 리스너 */
object NoopPageListener : SnackBar.OnTranslationListener {
    /**
     * Every offset is ignored; the object holds no state.
     */
    override fun onTranslate(x: Int) {
        // Do nothing.
    }
}
