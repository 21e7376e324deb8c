package app.cache.di;

import android.app.Application;

import app.util.CloudUtils;

public final class ServiceComponentProvider implements a0.c.c {
  public final ImageCacheModule module;
  public final b0.a.a<Application> application;
  public ServiceComponentProvider(ImageCacheModule module, b0.a.a<Application> application) {
    this.module = module;
    this.application = application;
  }
  /**
   * The Application is read from the provider on each call, not at construction. A null component
   * is rejected.
   */
  @Override public Object get() {
    ServiceComponent provided = module.provideImageCache(application.get());
    CloudUtils.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }
}
