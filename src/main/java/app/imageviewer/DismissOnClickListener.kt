/*
 * Click handler that hides the given MoreButtonDialog when tapped.
 */
package app.imageviewer

import android.view.View

class DismissOnClickListener(private val dialog: MoreButtonDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.hide()
    }
}
