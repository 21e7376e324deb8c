package app.overquota;

import app.network.api.ApiClient;
import app.util.CloudUtils;
import app.widget.FolderEvents;

public final class LoaderFactory implements a0.c.c
{

    public final OverQuotaPolicyFactory module;
    public final b0.a.a<FolderEvents> sourceProvider;
    public final b0.a.a<ApiClient> apiClientProvider;

    public LoaderFactory(OverQuotaPolicyFactory module, b0.a.a<FolderEvents> sourceProvider, b0.a.a<ApiClient> apiClientProvider) {
        this.module = module;
        this.sourceProvider = sourceProvider;
        this.apiClientProvider = apiClientProvider;
    }

    @Override
    public Object get() {
        // The source provider is read before the API client provider, and every get() makes the
        // module build a repository from both.
        OverQuotaPolicyRepository repo = module.createRepository(sourceProvider.get(), apiClientProvider.get());
        CloudUtils.checkNotNull(repo, "Cannot return null from a non-@Nullable @Provides method");
        return repo;
    }
}
