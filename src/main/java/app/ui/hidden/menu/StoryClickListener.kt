/*
 * Debounced handler for the story option: it applies the page's alternateModes, then logs a
 * "selectmode.story.main" tap under the page's pageCode through the application's network service
 * cast to StatManager.
 */
package app.ui.hidden.menu

import android.view.View
import com.skt.prod.cloud.application.CloudApplication
import com.skt.prod.lib.stat.StatManager
import e.a.a.b.a.support.DebouncedClickListener

class StoryClickListener(selectModePage: SelectModePage) : DebouncedClickListener() {
    val selectModePage: SelectModePage

    init {
        this.selectModePage = selectModePage
    }

    override fun onDebouncedClick(view: View) {
        this.selectModePage.applyActions(this.selectModePage.alternateModes)
        (CloudApplication.getInstance().getNetworkService() as StatManager).logEvent(
            this.selectModePage.pageCode, "selectmode.story.main", "tap"
        )
    }
}
