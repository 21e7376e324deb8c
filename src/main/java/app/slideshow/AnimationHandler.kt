/*
 * Maps message codes to presenter calls on the given looper: START waits for the current slide to
 * load and then posts the scroll task, STOP posts a pause-and-stop to the main thread.
 */
package app.slideshow

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * SlideShowViewerPresenter 의 자동 스크롤 시작/중지 요청을 전용 스레드에서 처리한다.
 */
internal class AnimationHandler<V : SlideShowView>(
    private val owner: SlideShowViewerPresenter<V>,
    looper: Looper
) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            SCHEDULE_START -> owner.awaitSlideLoadAndPost()
            SCHEDULE_STOP -> owner.scheduleAutoScroll()
        }
    }

    companion object {
        const val SCHEDULE_START = 0
        const val SCHEDULE_STOP = 1
    }
}
