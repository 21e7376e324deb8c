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
}
