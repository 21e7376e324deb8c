/*
 * Handles a filter pick in the photo editor. It reapplies the chosen filter to the activity's
 * original bitmap, never to an already filtered one, then shows the result and marks the filter as
 * selected in the adapter. Re-picking the current filter does nothing.
 */
package app.crop.switchmaps

import android.graphics.Bitmap
import android.widget.Toast
import app.collage.holder.FilterSelectListener as OnFilterSelectListener
import app.filter2.FilterFactory
import app.toast.CloudToast
import app.util.Utilities
import com.skt.prod.cloud.R
import com.skt.prod.cloud.activities.crop.EditPhotoActivity
import com.skt.prod.cloud.util.filter.EmptyFilter

class FilterSelectListener(val activity: EditPhotoActivity):
OnFilterSelectListener {
    override fun onFilterSelected(filterFactory: FilterFactory) {
        if(filterFactory == activity.filterAdapter.selectedFilter){
            return
        }
        var bitmap: Bitmap? = activity.originalBitmap
        if(bitmap != null){
            // EmptyFilter passes the original bitmap through unfiltered.
            if(filterFactory !is EmptyFilter){
                bitmap = Utilities.applyFilter(bitmap, filterFactory)
            }
            if(bitmap != null){
                activity.photoImageView.setBitmap(bitmap,true, 0)
                activity.filterAdapter.apply {
                    selectedFilter = filterFactory
                    notifyDataSetChanged()
                }

                activity.cropChanged = true

            }

            else{
               // A null filter result leaves the previous image and selection in place and only
               // shows an edit-failure toast.
               CloudToast.showResource(R.string.common_edit_fail_desc, Toast.LENGTH_SHORT)
            }

            activity.updateButtons()

        }
    }
}
