package app.player.controls

/**
 * A video editor whose output may belong in the hidden folder: the back key and the temporary
 * output get their own handling. Both do nothing unless the editor overrides them.
 */
interface HiddenVideoPresenter {
    fun onBackPressed() {
    }

    fun clearTempOutput() {
    }
}
