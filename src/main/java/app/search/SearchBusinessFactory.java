/*
 * Dagger factory that assembles a SearchRepository from three injected providers. Each get() call
 * creates a new repository and sets its search API, recent-keyword DAO and label API fields before
 * returning it.
 */
package app.search;

import e.a.a.a.p.p.label.LabelApi;
import app.cloud.search.model.SearchResponse;
import app.cloud.dao.RecentSearchDAO;

public final class SearchBusinessFactory implements dagger.internal.Factory {

    public final javax.inject.Provider<SearchResponse> searchApiProvider;

    public final javax.inject.Provider<RecentSearchDAO> recentKeywordDaoProvider;

    public final javax.inject.Provider<LabelApi> dataSourceProvider;

    public SearchBusinessFactory(javax.inject.Provider<SearchResponse> searchApiProvider,
            javax.inject.Provider<RecentSearchDAO> recentKeywordDaoProvider,
            javax.inject.Provider<LabelApi> dataSourceProvider) {
        this.searchApiProvider = searchApiProvider;
        this.recentKeywordDaoProvider = recentKeywordDaoProvider;
        this.dataSourceProvider = dataSourceProvider;
    }

    /**
     * Each provider is asked once per call, so each repository gets whatever instances the
     * providers hand out at that moment.
     */
    @Override public Object get() {
        SearchRepository instance = new SearchRepository();
        instance.searchApi = searchApiProvider.get();
        instance.recentSearchKeywordDAO = recentKeywordDaoProvider.get();
        instance.labelApi = dataSourceProvider.get();
        return instance;
    }
}
