package app.ui.search;

import app.search.StoryPresenter;
import app.search.presenter.SearchResultPresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the search result presenter (SearchResultPresenter) over the repository of its
 * model.
 */
public final class StoryPresenterFactory implements Factory<StoryPresenter> {
    private final Provider<StoryModel> modelProvider;

    public StoryPresenterFactory(Provider<StoryModel> modelProvider) {
        this.modelProvider = modelProvider;
    }

    @Override
    public StoryPresenter get() {
        return provide(modelProvider.get());
    }

    public static StoryPresenter provide(StoryModel model) {
        return Preconditions.checkNotNull(new SearchResultPresenter(model.searchRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}
