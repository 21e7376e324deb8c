/*
 * Abstract select-mode page that builds one popup with options 1, 48, 6 and 33, each bound to a
 * debounced listener holding this page. Share and story listeners pass defaultModes or
 * alternateModes to applyActions and log a tap under pageCode. The mode listener picks its codes
 * from multiSelect, and the search listener casts the page to the search screen's page type. reset
 * runs updateActions(null), then makes this popup current.
 */
package app.ui.hidden.menu

import app.base.activity.ToolbarBaseActivity
import app.fileoption.PopupMenuView
import com.skt.prod.cloud.model.MediaData
import app.common.CollectionUtil

abstract class SelectModePage(
    activity: ToolbarBaseActivity,
    pageCode: String,
    multiSelect: Boolean
) : MediaMenu(activity, pageCode, true) {
    val mActions: PopupMenuView
    val multiSelect: Boolean
    val pageCode: String

    init {
        this.multiSelect = multiSelect
        this.pageCode = pageCode
        // The options are added before create, so mActions holds all four.
        val builder: PopupMenuView.Builder = PopupMenuView.Builder(host, 0, false)
        builder.addOption(1, ShareClickListener(this))
        builder.addOption(48, StoryClickListener(this))
        builder.addOption(6, SearchClickListener(this))
        builder.addOption(33, ModeClickListener(this))
        this.mActions = builder.create(null)
    }

    /**
     * The enabled state is set before current changes, so the popup shows the updated options.
     */
    override fun reset() {
        this.updateActions(null)
        current = this.mActions
    }

    /**
     * A new array is built on each read; StoryClickListener passes it to applyActions.
     */
    val alternateModes: IntArray
        get() = intArrayOf(49, 51, 50, 0)

    /**
     * A new array is built on each read; ShareClickListener passes it to applyActions.
     */
    internal val defaultModes: IntArray
        get() = intArrayOf(15, 16, 18, 0)

    // Options are enabled only while at least one item is selected.
    override fun updateActions(items: ArrayList<MediaData>?) {
        if (CollectionUtil.isEmpty(items)) {
            this.mActions.setItemEnabled(1, false)
            this.mActions.setItemEnabled(48, false)
            this.mActions.setItemEnabled(6, false)
            this.mActions.setItemEnabled(33, false)
        } else {
            this.mActions.setItemEnabled(1, true)
            this.mActions.setItemEnabled(48, true)
            this.mActions.setItemEnabled(6, true)
            this.mActions.setItemEnabled(33, true)
        }
    }
}
