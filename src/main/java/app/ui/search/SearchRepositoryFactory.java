package app.ui.search;

import app.cloud.dao.RecentSearchDAO;
import app.cloud.search.model.SearchResponse;
import app.search.SearchBusinessFactory;
import app.search.SearchRepository;
import dagger.internal.Factory;
import e.a.a.a.p.p.label.LabelApi;
import javax.inject.Provider;

/**
 * Factory for the SearchRepository: the search API, the recent search DAO and the label API go in
 * as SearchBusinessFactory sets them, one new repository per get().
 */
public final class SearchRepositoryFactory implements Factory<SearchRepository> {
    private final Provider<SearchResponse> searchApiProvider;
    private final Provider<RecentSearchDAO> searchHistoryDaoProvider;
    private final Provider<LabelApi> labelApiProvider;

    public SearchRepositoryFactory(Provider<SearchResponse> searchApiProvider,
            Provider<RecentSearchDAO> searchHistoryDaoProvider, Provider<LabelApi> labelApiProvider) {
        this.searchApiProvider = searchApiProvider;
        this.searchHistoryDaoProvider = searchHistoryDaoProvider;
        this.labelApiProvider = labelApiProvider;
    }

    @Override
    public SearchRepository get() {
        return (SearchRepository) new SearchBusinessFactory(searchApiProvider, searchHistoryDaoProvider, labelApiProvider).get();
    }
}
