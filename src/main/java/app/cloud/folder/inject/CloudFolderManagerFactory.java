/*
 * Supplies a CloudFolderManager through CloudFolderModule.createFolderManager. Each get call
 * resolves the TrashResults, FileDao, FolderEvents, ServerScanTrigger and OverQuotaViewModel
 * providers at once. The AuthManager provider is instead wrapped with DoubleCheck.lazy, so the
 * module receives a deferred handle rather than an instance. The built manager is null-checked
 * before it is returned.
 */
package app.cloud.folder.inject;

import app.auth.AuthManager;
import app.cloud.dao.FileDao;
import app.cloud.files.api.TrashResults;
import app.cloud.serverscan.ServerScanTrigger;
import app.overquota.OverQuotaViewModel;
import app.util.CloudUtils;
import app.widget.FolderEvents;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloudFolderManagerFactory implements Factory {
  public final CloudFolderModule module;

  public final Provider<AuthManager> cacheProvider;

  public final Provider<TrashResults> remoteApiProvider;

  public final Provider<FileDao> fileDaoProvider;

  public final Provider<FolderEvents> preferenceProvider;

  public final Provider<ServerScanTrigger> loggerProvider;

  public final Provider<OverQuotaViewModel> notifierProvider;

  public CloudFolderManagerFactory(CloudFolderModule module,
      Provider<AuthManager> cacheProvider,
      Provider<TrashResults> remoteApiProvider,
      Provider<FileDao> fileDaoProvider,
      Provider<FolderEvents> preferenceProvider,
      Provider<ServerScanTrigger> loggerProvider,
      Provider<OverQuotaViewModel> notifierProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
    this.remoteApiProvider = remoteApiProvider;
    this.fileDaoProvider = fileDaoProvider;
    this.preferenceProvider = preferenceProvider;
    this.loggerProvider = loggerProvider;
    this.notifierProvider = notifierProvider;
  }

  @Override
  public Object get() {
    // DoubleCheck.lazy defers the AuthManager lookup until the Lazy's value is first requested,
    // then keeps that single instance, so building the manager does not force an AuthManager to be
    // created.
    CloudFolderManager provided = module.createFolderManager(DoubleCheck.lazy(cacheProvider),
        remoteApiProvider.get(), fileDaoProvider.get(), preferenceProvider.get(), loggerProvider.get(), notifierProvider.get());
    CloudUtils.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }
}
