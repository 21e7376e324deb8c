/*
 * Dagger factory whose get() builds a new SearchInitFragment on each call and hands it a
 * RecentKeywordsPresenter from uploadViewProvider through setPresenter.
 */
package app.search;

public final class ListFragmentFactory implements dagger.internal.Factory {

    public final javax.inject.Provider<RecentKeywordsPresenter> uploadViewProvider;

    public ListFragmentFactory(javax.inject.Provider<RecentKeywordsPresenter> uploadViewProvider) {
        this.uploadViewProvider = uploadViewProvider;
    }

    @Override public Object get() {
        SearchInitFragment instance = new SearchInitFragment();
        instance.setPresenter(uploadViewProvider.get());
        return instance;
    }
}
