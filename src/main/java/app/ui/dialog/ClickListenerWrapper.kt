/*
 * Wraps a click listener and forwards every click to it unchanged; ProgressDialog uses it for its
 * percent view.
 */
package app.ui.dialog

import android.view.View

class ClickListenerWrapper : View.OnClickListener {

    private val listener: View.OnClickListener

    constructor(listener: View.OnClickListener) {
        this.listener = listener
    }

    override fun onClick(v: View) {
        listener.onClick(v)
    }
}
