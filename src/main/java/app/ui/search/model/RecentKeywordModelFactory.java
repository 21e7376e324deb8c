package app.ui.search.model;

import app.search.SearchRepository;
import app.ui.search.RecentKeywordModel;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the RecentKeywordModel over the shared search repository.
 */
public final class RecentKeywordModelFactory implements Factory<RecentKeywordModel> {
    private final Provider<SearchRepository> searchRepositoryProvider;

    public RecentKeywordModelFactory(Provider<SearchRepository> searchRepositoryProvider) {
        this.searchRepositoryProvider = searchRepositoryProvider;
    }

    @Override
    public RecentKeywordModel get() {
        return provide(searchRepositoryProvider.get());
    }

    public static RecentKeywordModel provide(SearchRepository searchRepository) {
        return Preconditions.checkNotNull(new RecentKeywordModel(searchRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}
