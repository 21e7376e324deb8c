package app.ui.search;

import app.search.AutoCompletePresenter;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for the AutoCompletePresenter over its model.
 */
public final class AutoCompletePresenterFactory implements Factory<AutoCompletePresenter> {
    private final Provider<AutoCompleteModel> modelProvider;

    public AutoCompletePresenterFactory(Provider<AutoCompleteModel> modelProvider) {
        this.modelProvider = modelProvider;
    }

    @Override
    public AutoCompletePresenter get() {
        return provide(modelProvider.get());
    }

    public static AutoCompletePresenter provide(AutoCompleteModel model) {
        return Preconditions.checkNotNull(new AutoCompletePresenter(model), "Cannot return null from a non-@Nullable @Provides method");
    }
}
