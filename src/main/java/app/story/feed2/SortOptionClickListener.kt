/*
 * Handles a tap on an option in the sort dialog. It dismisses the dialog, maps the tapped view to
 * code 200 or 201 and logs that choice. Only when the order actually changes does it update the
 * fragment's order, the header label and the list presenter, then refresh the list.
 */
package app.story.feed2

import android.view.View
import app.ui.dialog.BottomDimDialog
import com.skt.prod.cloud.R
import com.skt.prod.cloud.application.CloudApplication

internal class SortOptionClickListener(private val fragment: StoryFilterFragment,
                                       private val dialog: BottomDimDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()

        // An unrecognised view id keeps the current order, so the change check below skips
        // everything.
        val sortOption = when (v.id) {
            R.id.shooting_time -> 200.apply {
                CloudApplication.getInstance().statManager.sendEvent(fragment.statScreenName(), "arrange.taken", "tap")
            }

            R.id.created_time -> 201.apply {
                CloudApplication.getInstance().statManager.sendEvent(fragment.statScreenName(), "arrange.created", "tap")
            }

            else -> fragment.sortOrder
        }

        if (fragment.sortOrder != sortOption) {
            fragment.sortOrder = sortOption

            // 200 shows the shooting-time label and 201 the created-time label; other values leave
            // the text unchanged.
            if (fragment.sortOrder == 200) {
                fragment.filterButton.text = fragment.getString(R.string.story_order_shooting)
            } else if (fragment.sortOrder == 201) {
                fragment.filterButton.text = fragment.getString(R.string.story_order_create)
            }

            (fragment.presenter as StoryListPresenter).let {
                it.month = sortOption
                it.refresh()
            }
        }
    }
}
