package app.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * Frame that holds a content view and a centred progress spinner over it. While the spinner shows
 * the content is hidden; hideAndRun takes the spinner away, shows the content again and then runs
 * the given action.
 */
class ProgressLayout(context: Context) : FrameLayout(context) {

    private val progressView = ProgressBar(context)

    var content: View? = null
        private set

    init {
        addView(progressView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        progressView.visibility = View.GONE
    }

    fun isProgressShowing(): Boolean = progressView.visibility == View.VISIBLE

    /**
     * With hideContent the content is hidden while the spinner shows; otherwise the spinner is
     * drawn over it.
     */
    fun showProgress(hideContent: Boolean) {
        progressView.visibility = View.VISIBLE
        progressView.bringToFront()
        if (hideContent) {
            content?.visibility = View.INVISIBLE
        }
    }

    /**
     * With fadeIn the content fades in over 200 ms; the action runs after the content is shown.
     */
    fun hideAndRun(action: Runnable?, fadeIn: Boolean) {
        progressView.visibility = View.GONE
        val view = content
        if (view != null && view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
            if (fadeIn) {
                view.alpha = 0f
                view.animate().alpha(1f).setDuration(200L).start()
            }
        }
        action?.run()
    }

    companion object {
        /**
         * Puts [content] into a new ProgressLayout, under its spinner, and shows the spinner.
         * The content must not have a parent yet.
         */
        @JvmStatic
        fun wrapAndShow(content: View): ProgressLayout {
            val layout = ProgressLayout(content.context)
            layout.addView(content, 0, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
            layout.content = content
            layout.showProgress(false)
            return layout
        }
    }
}
