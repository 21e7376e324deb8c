/*
 * Forwards each debounced click on menu item 6 to the controller's animateTo with id 6.
 */
package app.cache.actions

import android.view.View
import e.a.a.b.a.support.DebouncedClickListener

class SecondOptionClickListener(val presenter: ActionMenuController) : DebouncedClickListener() {

    override fun onDebouncedClick(v: View) {
        presenter.animateTo(6)
    }

}
