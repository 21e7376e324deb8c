package app.ui.hidden.menu

import android.view.View
import com.skt.prod.cloud.activities.search.SearchImageListActivity
import e.a.a.b.a.support.DebouncedClickListener

/**
 * Only valid for SearchImageListActivity.SearchSelectModePage. Any other page makes the click
 * throw ClassCastException.
 */
class SearchClickListener(selectModePage: SelectModePage) : DebouncedClickListener() {
    val selectModePage: SelectModePage

    init {
        this.selectModePage = selectModePage
    }

    override fun onDebouncedClick(view: View) {
        // Only the search screen's page handles option 6; forward it to its activity.
        (this.selectModePage as SearchImageListActivity.SearchSelectModePage).activity.onSelectModeAction(6)
    }
}
