/*
 * Supplies a ShareFolder through CloudFolderModule.createFolderHelper. Each get call asks the
 * ShareResults, FileDao and ServerScanTrigger providers for an instance and passes all three to
 * the module. The result is null-checked and returned as a plain Object.
 */
package app.cloud.folder.inject;

import app.cloud.dao.FileDao;
import app.cloud.serverscan.ServerScanTrigger;
import app.share.api.ShareResults;
import app.sharefolder.ShareFolder;
import app.util.CloudUtils;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CloudFolderHelperFactory implements Factory {
  public final CloudFolderModule module;

  public final Provider<ShareResults> operatorProvider;

  public final Provider<FileDao> fileDaoProvider;

  public final Provider<ServerScanTrigger> loggerProvider;

  public CloudFolderHelperFactory(CloudFolderModule module,
      Provider<ShareResults> operatorProvider,
      Provider<FileDao> fileDaoProvider,
      Provider<ServerScanTrigger> loggerProvider) {
    this.module = module;
    this.operatorProvider = operatorProvider;
    this.fileDaoProvider = fileDaoProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public Object get() {
    // The providers are asked again on every get, so whether the helper's dependencies are shared
    // between calls depends only on how each provider is scoped.
    ShareFolder provided = module.createFolderHelper(operatorProvider.get(),
        fileDaoProvider.get(), loggerProvider.get());
    // A null from the module is caught here, with a message naming the non-null provision rule,
    // rather than being handed to the code that requested the helper.
    CloudUtils.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }
}
