package app.ui.widget

import android.content.Context
import android.view.ViewGroup
import z.t.c.i

/**
 * Both overrides return MATCH_PARENT, whatever size the constructor was given.
 */
class DefaultSizeView : i {

    constructor(context: Context, defaultSize: Int) : super(context) {
        this.a_4 = defaultSize
    }

    override fun b(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun c(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
}
