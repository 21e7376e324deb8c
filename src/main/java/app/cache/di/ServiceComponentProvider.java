/*
 * Dagger factory that builds a ServiceComponent by passing the Application from its provider to
 * the module's provideImageCache. Each get call asks the module again, and a null result is
 * rejected by CloudUtils.checkNotNull.
 */
package app.cache.di;

import android.app.Application;

import app.util.CloudUtils;

public final class ServiceComponentProvider implements dagger.internal.Factory {
  public final ImageCacheModule module;
  public final javax.inject.Provider<Application> application;
  public ServiceComponentProvider(ImageCacheModule module, javax.inject.Provider<Application> application) {
    this.module = module;
    this.application = application;
  }
  @Override public Object get() {
    ServiceComponent provided = module.provideImageCache(application.get());
    CloudUtils.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }
}
