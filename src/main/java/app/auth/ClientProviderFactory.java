/*
 * Dagger factory for the SSO client. Each get delegates to ClientProvider.createClient with no
 * caching, so every call returns a new instance, and checkNotNull rejects a null result.
 */
package app.auth;

import app.util.CloudUtils;
import dagger.internal.Factory;
import sso.auth.SsoAuthApi;

public final class ClientProviderFactory implements Factory<SsoAuthApi> {
    public final ClientProvider provider;

    public ClientProviderFactory(ClientProvider provider) {

        this.provider = provider;
    }

    @Override
    public SsoAuthApi get() {
        return provideClient(this.provider);
    }

    public static SsoAuthApi provideClient(ClientProvider instance) {
        SsoAuthApi client = instance.createClient();
        CloudUtils.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
        return client;
    }
}
