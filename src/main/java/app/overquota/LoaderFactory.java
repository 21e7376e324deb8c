/*
 * A Dagger factory that builds an OverQuotaViewModel through the module's createRepository, taking
 * a FolderEvents and an ApiClient from their providers on every get() call.
 */
package app.overquota;

import app.network.api.ApiClient;
import app.util.CloudUtils;
import app.widget.FolderEvents;

public final class LoaderFactory implements dagger.internal.Factory
{

    public final OverQuotaPolicyFactory module;
    public final javax.inject.Provider<FolderEvents> sourceProvider;
    public final javax.inject.Provider<ApiClient> apiClientProvider;

    public LoaderFactory(OverQuotaPolicyFactory module, javax.inject.Provider<FolderEvents> sourceProvider, javax.inject.Provider<ApiClient> apiClientProvider) {
        this.module = module;
        this.sourceProvider = sourceProvider;
        this.apiClientProvider = apiClientProvider;
    }

    @Override
    public Object get() {
        // The providers are read in this order, folder events first and then the API client, and
        // no instance is kept between calls.
        OverQuotaViewModel repo = module.createRepository(sourceProvider.get(), apiClientProvider.get());
        CloudUtils.checkNotNull(repo, "Cannot return null from a non-@Nullable @Provides method");
        return repo;
    }
}
