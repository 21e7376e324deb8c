package app.story.viewer.base

import android.view.View

import app.anim.ValueTween

/**
 * Makes the gradation overlay invisible once the fade-out finishes.
 */
class GradationHideListener(
    private val owner: BaseStoryViewerActivity<*>
) : ValueTween.SimpleCallback {

    /**
     * Called after the fade to zero alpha; showLoading makes it visible again.
     */
    override fun onDone() {
        owner.gradationView.visibility = View.INVISIBLE
    }
}
