/*
 * Dagger-style factory that obtains an ApiClient from its provider, passes it to
 * SyncControllerFactory.create and returns the resulting MediaSyncController, rejecting null.
 */
package app.provider;

import app.network.api.ApiClient;
import app.util.CloudUtils;

public final class ServiceFactory implements dagger.internal.Factory {
    public final SyncControllerFactory service;
	public final javax.inject.Provider<ApiClient> sourceProvider;

  public ServiceFactory(SyncControllerFactory service, javax.inject.Provider<ApiClient> sourceProvider) {
    this.service = service;
    this.sourceProvider = sourceProvider;
  }

  @Override public Object get() {
    // The provider is queried on each get call, so any reuse of the client depends on that
    // provider.
    MediaSyncController controller = service.create(this.sourceProvider.get());
    CloudUtils.checkNotNull(controller, "Cannot return null from a non-@Nullable @Provides method");
    return controller;
  }

}
