package app.filesearch.trash

class RefreshLambda(val owner: OverQuotaFragment.CompletedListLambda) : (OverQuotaFragment) -> Unit {
    override fun invoke(it: OverQuotaFragment) {
        val fragment = owner.parentLambda.fragment
        if (!fragment.viewDestroyed) {
            OverQuotaFragment.getTorvoTroView(fragment).showDateIndicator(owner.timestamp)
            owner.parentLambda.fragment.unregisterFromActivity()
            OverQuotaFragment.reloadBrowser(owner.parentLambda.fragment)
            OverQuotaFragment.onSlotsChanged(owner.parentLambda.fragment)
        }
    }
}
