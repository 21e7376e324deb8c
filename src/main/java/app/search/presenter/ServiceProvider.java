/*
 * Dagger factory: each get() returns a new SearchInitPresenter built on a SearchRepository fetched
 * from the provider per call.
 */
package app.search.presenter;

import app.search.SearchRepository;

public final class ServiceProvider implements dagger.internal.Factory {
    public final javax.inject.Provider<SearchRepository> provider;

    public ServiceProvider(javax.inject.Provider<SearchRepository> provider) {
        this.provider = provider;
    }

    @Override
    public Object get() {
        return new SearchInitPresenter(provider.get());
    }
}
