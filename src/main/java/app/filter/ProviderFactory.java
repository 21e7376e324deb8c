/*
 * Builds a new OverQuotaViewModel on every get(), pulling an ApiClient from mapperProvider and a
 * FolderEvents from repositoryProvider at that moment, passed in that order.
 */
package app.filter;

import dagger.internal.Factory;

import app.network.api.ApiClient;

import app.widget.FolderEvents;

import javax.inject.Provider;

public final class ProviderFactory implements Factory {
    public final Provider<ApiClient> mapperProvider;

    public final Provider<FolderEvents> repositoryProvider;

    public ProviderFactory(
            Provider<ApiClient> mapperProvider,
                Provider<FolderEvents> repositoryProvider) {

        this.mapperProvider = mapperProvider;

        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public Object get() {
        return new OverQuotaViewModel(
            mapperProvider.get(), repositoryProvider.get());
    }

}
