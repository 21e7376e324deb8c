/*
 * Maps a fixed integer kind to one action on the owning ImageVideoViewerActivity, so one Function0
 * type can serve as any no-argument viewer callback. Kinds 0 to 7 each call a single owner method;
 * any other kind throws NullPointerException when invoked.
 */
package com.skt.prod.cloud.activities.contentsplayer.imageviewer

/**
 * 각 이미지 뷰어 기능별 액션들을 수행하는 클래스
 */
class ActionRunnable(private val kind: Int, private val owner: ImageVideoViewerActivity) :
    Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> run {
                owner.uploadMedia()
            }
            1 -> run {
                owner.shareLink()
            }
            2 -> run {
                owner.shareToClub()
            }
            3 -> run {
                owner.shareFile()
            }
            4 -> run {
                owner.deleteMedia()
            }
            5 -> run {
                owner.hideMedia()
            }
            6 -> run {
                owner.unhideMedia()
            }
            7 -> run {
                owner.toggleFavorite()
            }
            else -> throw NullPointerException()
        }
    }
}
