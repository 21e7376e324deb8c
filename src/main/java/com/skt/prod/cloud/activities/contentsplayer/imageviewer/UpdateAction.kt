/*
 * Deferred viewer action chosen by kind: 0 updates the controls for data, 1 calls openWith, and 2
 * rebuilds the pager and opens the editor, but only while data is the media now shown. Any other
 * kind throws NullPointerException.
 */
package com.skt.prod.cloud.activities.contentsplayer.imageviewer

import com.skt.prod.cloud.model.MediaData

class UpdateAction(
    private val kind: Int,
    private val data: MediaData,
    private val owner: ImageVideoViewerActivity
) :
    Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> run {
                this.owner.updateControls(data)
            }
            1 -> run {
                owner.openWith(data)
            }
            2 -> run R@{
                // 현재 보고 있는 미디어인 경우 페이저를 다시 구성한다.
                if (data == this.owner.getCurrentMediaData()) {
                    owner.viewPager
                        .setAdapter(owner.viewPagerAdapter)
                    owner.viewPagerAdapter.notifyDataSetChanged()
                    owner.editPhoto(data)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
