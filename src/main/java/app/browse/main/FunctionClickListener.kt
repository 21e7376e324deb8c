/*
 * Adapts a Kotlin lambda to View.OnClickListener, passing each clicked view to it.
 */
package app.browse.main

import android.view.View

class FunctionClickListener(
    val callback: (View) -> Unit
) : View.OnClickListener {

    override fun onClick(view: View) {
        callback(view)
    }
}
