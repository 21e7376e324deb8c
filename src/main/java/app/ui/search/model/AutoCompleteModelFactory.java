package app.ui.search.model;

import app.search.SearchRepository;
import app.ui.search.AutoCompleteModel;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the AutoCompleteModel over the shared search repository.
 */
public final class AutoCompleteModelFactory implements Factory<AutoCompleteModel> {
    private final Provider<SearchRepository> searchRepositoryProvider;

    public AutoCompleteModelFactory(Provider<SearchRepository> searchRepositoryProvider) {
        this.searchRepositoryProvider = searchRepositoryProvider;
    }

    @Override
    public AutoCompleteModel get() {
        return provide(searchRepositoryProvider.get());
    }

    public static AutoCompleteModel provide(SearchRepository searchRepository) {
        return Preconditions.checkNotNull(new AutoCompleteModel(searchRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}
