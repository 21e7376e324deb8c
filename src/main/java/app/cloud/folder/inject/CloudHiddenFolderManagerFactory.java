/*
 * Supplies the hidden-folder manager through CloudFolderModule.createHiddenFolderManager. Each get
 * call asks the five providers for the API results, DAO, preferences, scan trigger and quota view
 * model in that order. It passes them to the module and null-checks the result before returning it
 * as a plain Object.
 */
package app.cloud.folder.inject;

import app.files.results.ApiResults;
import app.cloud.dao.FileDao;
import app.cloud.serverscan.ServerScanTrigger;
import image.listener.ImageListener;
import app.overquota.OverQuotaViewModel;
import app.util.CloudUtils;
import app.widget.FolderEvents;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloudHiddenFolderManagerFactory implements Factory {
  public final CloudFolderModule module;

  public final Provider<ApiResults> hiddenRemoteProvider;

  public final Provider<FileDao> fileDaoProvider;

  public final Provider<FolderEvents> preferenceProvider;

  public final Provider<ServerScanTrigger> loggerProvider;

  public final Provider<OverQuotaViewModel> notifierProvider;

  public CloudHiddenFolderManagerFactory(CloudFolderModule module,
      Provider<ApiResults> hiddenRemoteProvider,
      Provider<FileDao> fileDaoProvider,
      Provider<FolderEvents> preferenceProvider,
      Provider<ServerScanTrigger> loggerProvider,
      Provider<OverQuotaViewModel> notifierProvider) {
    this.module = module;
    this.hiddenRemoteProvider = hiddenRemoteProvider;
    this.fileDaoProvider = fileDaoProvider;
    this.preferenceProvider = preferenceProvider;
    this.loggerProvider = loggerProvider;
    this.notifierProvider = notifierProvider;
  }

  @Override
  public Object get() {
    // Unlike CloudFolderManagerFactory, no dependency is wrapped lazily, so every provider is
    // asked for an instance on each call.
    ImageListener provided = module.createHiddenFolderManager(hiddenRemoteProvider.get(),
        fileDaoProvider.get(), preferenceProvider.get(), loggerProvider.get(), notifierProvider.get());
    // A null from the module is caught here, with a message naming the non-null provision rule,
    // before it can reach the code that asked for the manager.
    CloudUtils.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }
}
