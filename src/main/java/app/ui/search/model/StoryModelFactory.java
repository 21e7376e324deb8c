package app.ui.search.model;

import app.search.SearchRepository;
import app.ui.search.StoryModel;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the StoryModel over the shared search repository.
 */
public final class StoryModelFactory implements Factory<StoryModel> {
    private final Provider<SearchRepository> searchRepositoryProvider;

    public StoryModelFactory(Provider<SearchRepository> searchRepositoryProvider) {
        this.searchRepositoryProvider = searchRepositoryProvider;
    }

    @Override
    public StoryModel get() {
        return provide(searchRepositoryProvider.get());
    }

    public static StoryModel provide(SearchRepository searchRepository) {
        return Preconditions.checkNotNull(new StoryModel(searchRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}
