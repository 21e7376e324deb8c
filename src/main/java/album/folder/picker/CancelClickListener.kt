/*
 * Wraps a plain callback as a view click handler that ignores the clicked view.
 */
package album.folder.picker

import android.view.View

class CancelClickListener(private val callback: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback()
    }
}
