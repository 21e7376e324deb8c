/*
 * A UI-thread callback that acts only while the fragment's view is not destroyed: it shows the
 * date indicator for the owner's timestamp, then unregisters, reloads the browser and signals that
 * the slots changed.
 */
package app.filesearch.trash

class RefreshLambda(val owner: RefreshOwner) : (OverQuotaFragment) -> Unit {
    override fun invoke(it: OverQuotaFragment) {
        val fragment = owner.parentLambda.fragment
        if (!fragment.viewDestroyed) {
            fragment.torvoTroView.showDateIndicator(owner.timestamp)
            owner.parentLambda.fragment.unregisterFromActivity()
            owner.parentLambda.fragment.reloadBrowser()
            owner.parentLambda.fragment.onSlotsChanged()
        }
    }
}
