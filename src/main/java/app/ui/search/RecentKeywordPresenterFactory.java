package app.ui.search;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the RecentKeywordPresenter over its model.
 */
public final class RecentKeywordPresenterFactory implements Factory<RecentKeywordPresenter> {
    private final Provider<RecentKeywordModel> modelProvider;

    public RecentKeywordPresenterFactory(Provider<RecentKeywordModel> modelProvider) {
        this.modelProvider = modelProvider;
    }

    @Override
    public RecentKeywordPresenter get() {
        return provide(modelProvider.get());
    }

    public static RecentKeywordPresenter provide(RecentKeywordModel model) {
        return Preconditions.checkNotNull(new RecentKeywordPresenter(model), "Cannot return null from a non-@Nullable @Provides method");
    }
}
