/*
 * Builds a dimmed, untitled progress dialog that the user cannot cancel, whose data-bound layout
 * shows the given title. A click on the percent view is forwarded to the caller's listener.
 * bindProgress later attaches a media asset model and a lifecycle owner so the bound progress
 * fields update.
 */
package app.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import app.util3.CancelableDialog
import com.skt.prod.cloud.R
import ui.storage.binding.ProgressDialogBinding as ViewProgressbarDialogBinding

class ProgressDialog(
    context: Context,
    title: String,
    buttonClickListener: View.OnClickListener
) : CancelableDialog(context, R.style.ProgressDialog) {

    private val binding: ViewProgressbarDialogBinding

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = window
        if (window != null) {
            window.setDimAmount(0.4f)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Back presses and touches outside do not close the dialog, so the caller has to
            // dismiss it.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }


        binding = DataBindingUtil.inflate<ViewProgressbarDialogBinding>(LayoutInflater.from(this.context), R.layout.view_progressbar_dialog, null, false)

        setContentView(binding.getRoot())

        this.binding.usageView.text = title
        this.binding.percentView.setOnClickListener(ClickListenerWrapper(buttonClickListener))
    }

    /** Shows model's progress in this dialog, observed while owner is alive. */
    fun bindProgress(model: app.media.asset.MediaAsset, owner: androidx.lifecycle.LifecycleOwner) {
        binding.setViewModel(model)
        binding.setLifecycleOwner(owner)
    }

    companion object {
        /**
         * Builds the dialog and shows it at once. The caller later dismisses or binds the returned
         * instance.
         */
        fun createAndShow(context: Context,
                          title: String,
                          buttonClickListener: View.OnClickListener
            ) : ProgressDialog {
            val dialog = ProgressDialog(context, title, buttonClickListener)
            dialog.show()
            return dialog
        }
    }
}
