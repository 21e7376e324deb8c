package app.filter;

import a0.c.c;

import app.network.api.ApiClient;

import app.widget.FolderEvents;

import b0.a.a;

/**
 * Each get() resolves both providers and builds a new OverQuotaViewModel. Nothing is cached
 * between calls.
 */
public final class ProviderFactory implements c {
    public final a<ApiClient> mapperProvider;

    public final a<FolderEvents> repositoryProvider;

    public ProviderFactory(
            a<ApiClient> mapperProvider,
                a<FolderEvents> repositoryProvider) {

        this.mapperProvider = mapperProvider;

        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public Object get() {
        return new OverQuotaViewModel(
            mapperProvider.get(), repositoryProvider.get());
    }

}
