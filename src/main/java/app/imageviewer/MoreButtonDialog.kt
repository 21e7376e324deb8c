/*
 * Builds a title-less dialog with a full-screen, transparent, undimmed window anchored at the top
 * end, and shows the image viewer's more-button layout. It can be cancelled with back or by
 * touching outside.
 */
package app.imageviewer

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import app.util3.CancelableDialog
import com.skt.prod.cloud.R

class MoreButtonDialog(context: Context) : CancelableDialog(context), DialogInterface {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = getWindow()
        window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setDimAmount(0.0f)
            it.getAttributes().gravity = Gravity.TOP or Gravity.END
        }

        setCancelable(true)
        setCanceledOnTouchOutside(true)
        setContentView(R.layout.dialog_image_viewer_more_btn)
        // Tapping anywhere on the root view hides the dialog through DismissOnClickListener rather
        // than dismissing it.
        findViewById<View>(R.id.root).setOnClickListener(DismissOnClickListener(this))
    }
}
