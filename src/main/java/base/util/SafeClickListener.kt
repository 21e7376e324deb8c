package base.util

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores a click coming within [interval] ms of the last one it passed on,
 * so a double tap opens a screen once.
 */
abstract class SafeClickListener(private val interval: Long = 600L) : View.OnClickListener {

    private var lastClickTime = 0L

    abstract fun onSafeClick(view: View)

    final override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < interval) {
            return
        }
        lastClickTime = now
        onSafeClick(v)
    }
}
