/*
 * SelectItemHolder that makes the size view visible as soon as the holder is created.
 */
package app.phonedata.list.holder

import android.view.View

class SelectSizedHolder(itemView: View) : SelectItemHolder(itemView) {
    init {
        sizeView.visibility = View.VISIBLE
    }
}
