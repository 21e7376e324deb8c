/*
 * A Dagger factory that builds an OverQuotaPolicyViewModel by passing a freshly provided
 * OverQuotaViewModel to the module's createViewModel; nothing is cached, so each get() call
 * repeats both steps and returns the null-checked result.
 */
package app.overquota;

import app.util.CloudUtils;

public final class CacheFactory implements dagger.internal.Factory
{
    public final OverQuotaPolicyFactory module;
    public final javax.inject.Provider<OverQuotaViewModel> provider;

    public CacheFactory(OverQuotaPolicyFactory module, javax.inject.Provider<OverQuotaViewModel> provider)
    {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public Object get()
    {
        OverQuotaPolicyViewModel viewModel = module.createViewModel(provider.get());
        CloudUtils.checkNotNull(viewModel, "Cannot return null from a non-@Nullable @Provides method");
        return viewModel;
    }
}
