package app.imageviewer

/**
 * Starts enabled, not loading, and with no retained state.
 */
class ViewerState {
    private var state : PresenterRetainData? = null
    private var loading : Boolean = false
    private var enabled : Boolean = true

    public fun getState() : PresenterRetainData? {
        return state
    }

    public fun setEnabled(enabled : Boolean) {
        this.enabled = enabled
    }

    /** The presenter state the last viewer instance left, for the next instance to restore. */
    var savedState: PresenterRetainData?
        get() = state
        set(value) { state = value }

    /** Whether the viewer's controls are shown ("enabled"); kept across activity recreation. */
    var controlsVisible: Boolean
        get() = enabled
        set(value) { enabled = value }

    /** Set once the viewer changed media, so that closing it tells the other screens. */
    var isChanged: Boolean = false
}
