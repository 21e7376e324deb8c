package app.filesearch.trash

class ShowBrowserLambda(val owner: LoadFilesLambda) : (OverQuotaFragment) -> Unit {
    override fun invoke(it: OverQuotaFragment) {
        val f = owner.fragment
        if (f.activity != null) {
            f.unregisterFromActivity()
            if (OverQuotaFragment.getSlotLoader(owner.fragment).loadedCount == 0) {
                owner.fragment.showEmptyView()
            } else {
                val browserFragment = owner.fragment
                val dataSource = OverQuotaFragment.getDataSource(browserFragment)
                browserFragment.torvoTroView.setDataSource(dataSource)
                browserFragment.torvoTroView.loadMediaCount()
                browserFragment.torvoTroView.showFooter()
                browserFragment.thumbnailOption.reset()
                browserFragment.selectPage(browserFragment.thumbnailOption.current)
            }
        }
    }
}
