/*
 * Dagger factory: every get() creates a fresh SearchPresenter from a SearchRepository obtained
 * from the provider at that moment.
 */
package app.search.presenter;

import app.search.SearchRepository;

public final class ModelProvider implements dagger.internal.Factory {
    public final javax.inject.Provider<SearchRepository> provider;

    public ModelProvider(javax.inject.Provider<SearchRepository> provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        return new SearchPresenter(provider.get());
    }
}
