/*
 * Click listener whose action is fixed by kind at construction; kinds other than 0 and 1 throw
 * NullPointerException on click.
 */
package com.skt.prod.cloud.activities.contentsplayer.imageviewer

import android.view.View
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager

/**
 * 조회 관련 View의 클릭 이벤트를 처리하는 클래스
 */
class ClickHandler(private val kind: Int, private val owner: ImageVideoViewerActivity) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> run {
                (CloudApplication.getInstance().networkService as StatManager).sendEvent(
                    owner.getScreenName(),
                    "playphoto", "tap"
                )
                // The playphoto tap event is always sent first; with no current page view the tap
                // is only logged.
                owner.getCurrentPageView()?.handleTapPlay()

            }
            1 -> run {
                // A null view or a view without a tag is ignored; a tag that is not an Int makes
                // the cast throw.
                val menuId = view?.tag
                if (menuId != null) {
                    owner.onMenuItemClicked((menuId as Int))
                }
            }
            else -> throw NullPointerException()
        }
    }
}
