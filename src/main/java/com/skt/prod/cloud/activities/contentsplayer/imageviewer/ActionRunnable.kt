package com.skt.prod.cloud.activities.contentsplayer.imageviewer

/**
 * 각 이미지 뷰어 기능별 액션들을 수행하는 클래스
 */
class ActionRunnable(private val kind: Int, private val owner: ImageVideoViewerActivity) :
    Function0<Unit> {
    /**
     * Kinds 0 to 7 map to upload, share link, share to club, share file, delete, hide, file picker
     * and favorite. Any other kind throws NullPointerException.
     */
    override fun invoke() {
        when (kind) {
            0 -> run {
                ImageVideoViewerActivity.uploadMediaAction(owner)
            }
            1 -> run {
                ImageVideoViewerActivity.shareLinkAction(owner)
            }
            2 -> run {
                ImageVideoViewerActivity.shareToClubAction(owner)
            }
            3 -> run {
                ImageVideoViewerActivity.shareFileAction(owner)
            }
            4 -> run {
                ImageVideoViewerActivity.deleteMediaAction(owner)
            }
            5 -> run {
                ImageVideoViewerActivity.hideMediaAction(owner)
            }
            6 -> run {
                ImageVideoViewerActivity.openFilePickerAction(owner)
            }
            7 -> run {
                ImageVideoViewerActivity.toggleFavoriteAction(owner)
            }
            else -> throw NullPointerException()
        }
    }
}
