package app.cloud.selection

/**
 * The screen a HiddenTapHandler reports to: its stat screen name, and the selection it hides
 * after a tap on a hidden item.
 */
interface SelectionHost {
    fun getScreenName(): String

    fun hideSelection()
}
