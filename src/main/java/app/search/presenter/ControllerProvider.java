/*
 * Dagger factory: each get() builds a new SearchResultPresenter, fetching a SearchRepository from
 * the injected provider on every call.
 */
package app.search.presenter;

import app.search.SearchRepository;

public final class ControllerProvider implements dagger.internal.Factory {
    public final javax.inject.Provider<SearchRepository> provider;

    public ControllerProvider(javax.inject.Provider<SearchRepository> provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        return new SearchResultPresenter(provider.get());
    }
}
