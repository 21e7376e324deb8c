/*
 * Tracks whether a touch on the seek bar container grabbed the seek button. ACTION_DOWN marks the
 * button pressed when the touch falls inside its bounds, pauses playback and records in
 * resumeOnStart whether the video was playing. Up or cancel restarts playback if it was playing
 * and the player is ready. Every event then goes to the gesture detector, whose onScroll seeks
 * only while the button is pressed.
 */
package app.story.editor

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

internal class SeekRegionTouchListener(private val activity: BaseVideoDurationSelectActivity<*>, private val gestureDetector: GestureDetector)
    : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.actionMasked)
        {
            MotionEvent.ACTION_DOWN  -> {
                // A hit test against the button's x, y, width and height; a touch outside leaves
                // the button unpressed, so the following scroll does not seek.
                activity.seekButton.isPressed = (event.x >= activity.seekButton.x && event.x <= activity.seekButton.x + activity.seekButton.width &&
                        event.y >= activity.seekButton.y && event.y <= activity.seekButton.y + activity.seekButton.height)

                if (activity.seekButton.isPressed) {
                    (activity.action as BaseVideoDurationSelectPresenter<*>).let { presenter ->
                        presenter.player?.let {
                            presenter.resumeOnStart = it.isPlaying()
                            if (presenter.resumeOnStart) {
                                presenter.player?.pausePlayback()
                            }
                        }
                    }
                }
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP    -> {
                if (activity.seekButton.isPressed) {
                    (activity.action as BaseVideoDurationSelectPresenter<*>).let { presenter ->
                        presenter.player?.let {
                            // Playback restarts only when it was running at touch-down and the
                            // presenter reports the player ready.
                            if (presenter.isPlayerReady() && presenter.resumeOnStart) {
                                it.startPlayback()
                            }
                        }
                    }
                }
                // Cleared on every up or cancel, even when the touch never hit the button.
                activity.seekButton.isPressed = false
            }
        }
        gestureDetector.onTouchEvent(event)
        // Always returning true keeps the rest of the gesture coming to this listener.
        return true
    }
}
