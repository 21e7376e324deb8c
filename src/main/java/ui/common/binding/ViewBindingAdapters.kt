package ui.common.binding

import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * Binding adapters shared by the generated bindings.
 */
class ViewBindingAdapters {
    companion object {
        /**
         * Shows a drawable resource on a view: an ImageView's image, a TextView's end drawable,
         * otherwise the background. 0 clears it.
         */
        @JvmStatic
        fun setDrawableResource(view: View, resId: Int) {
            when (view) {
                is ImageView -> if (resId == 0) view.setImageDrawable(null) else view.setImageResource(resId)
                is TextView -> view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, resId, 0)
                else -> view.setBackgroundResource(resId)
            }
        }
    }
}
