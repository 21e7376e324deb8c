/*
 * The UI-thread step for a failed search. If the fragment is still attached, it replaces the
 * contents of the body's parent with an error layout, offset by the thumbnail content offset, and
 * then turns the thumbnail mode off.
 */
package app.filesearch.trash

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.cloud.files.api.TrashResults
import com.skt.prod.cloud.R

class ShowErrorLambda(val owner: LoadFilesLambda, val result: TrashResults.TimedItems) : (OverQuotaFragment) -> Unit {
    override fun invoke(it: OverQuotaFragment) {
        val f = owner.fragment
        if (f.activity != null) {
            f.unregisterFromActivity()
            val errorCode = result.result.code
            val bodyParent = f.bodyContainer.parent as ViewGroup
            // Clearing the parent also removes bodyContainer, so the error view takes the whole
            // body area.
            bodyParent.removeAllViews()
            bodyParent.visibility = View.VISIBLE
            val layoutInflater = f.layoutInflater
            // Inflating with bodyContainer as the parent but not attached gives the view the
            // layout params of that container type; the MarginLayoutParams cast depends on this.
            val errorView =
                    layoutInflater.inflate(R.layout.view_label_image_list_error, f.bodyContainer, false)
            (errorView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
                    f.thumbnailOption.contentOffset
            bodyParent.setBackgroundColor(ContextCompat.getColor(f.baseActivity, R.color.gray_1))
            bodyParent.addView(errorView)
            // The mode is set first so that updateSelectionUi reflects the mode being off.
            f.thumbnailOption.setMode(false)
            f.updateSelectionUi()
        }
    }
}
