/*
 * Dagger factory that builds a LocationResolver by passing the Application from its provider to
 * the module's createResolver, then checks the result against null before returning it.
 */
package app.cloud.location;

import android.app.Application;

import app.util.CloudUtils;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CacheProvider implements Factory {

    public final AddressResolverFactory module;

    public final Provider<Application> applicationProvider;

    public CacheProvider(AddressResolverFactory module, Provider<Application> application) {
        this.module = module;
        this.applicationProvider = application;
    }

    @Override
    public Object get() {
        LocationResolver resolver = module.createResolver(applicationProvider.get());
        // A null from the module is checked here, so it is caught at injection time instead of
        // being handed to a caller.
        CloudUtils.checkNotNull(resolver, "Cannot return null from a non-@Nullable @Provides method");
        return resolver;
    }

}
