/*
 * Static helpers that set an ImageView's image and put a drawable on a TextView's right side,
 * clearing the other three slots.
 */
package app.backup.phone

import android.widget.ImageView
import android.widget.TextView

abstract class ViewBinder {
    companion object {
        fun bindIcon(imageView: ImageView, resId: Int) {
            imageView.setImageResource(resId)
        }

        fun bindEndDrawable(textView: TextView, resId: Int) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0)
        }
    }
}
