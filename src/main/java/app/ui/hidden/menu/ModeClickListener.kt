/*
 * On a debounced click, applies action codes to the page. Code 47 is included only while the page
 * is in multi-select mode.
 */
package app.ui.hidden.menu

import android.view.View
import e.a.a.b.a.support.DebouncedClickListener

class ModeClickListener(selectModePage: SelectModePage) : DebouncedClickListener() {
    val selectModePage: SelectModePage

    init {
        this.selectModePage = selectModePage
    }

    override fun onDebouncedClick(view: View) {
        // Both arrays end in 0; the multi-select array differs only by 47 placed before it.
        this.selectModePage.applyActions(
            if (this.selectModePage.multiSelect) intArrayOf(
                7,
                13,
                47,
                0
            ) else intArrayOf(7, 13, 0)
        )
    }
}
